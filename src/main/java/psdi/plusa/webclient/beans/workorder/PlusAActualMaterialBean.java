package psdi.plusa.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.beans.workorder.ActualMaterialBean;

/**
 * The Class PlusAActualMaterialBean.
 */
public class PlusAActualMaterialBean extends ActualMaterialBean
{

	/**
	 * Instantiates a new plus a actual material bean.
	 */
	public PlusAActualMaterialBean()
	{
	}

	/**
	 * Lanza mensaje si no tiene Activo de Mantenimiento al insertar un Nuevo
	 * Item, o si el activo existe pero no tiene relacion con el Material.
	 * 
	 * @return the int
	 * @throws MXException
	 *             the mX exception
	 * @throws RemoteException
	 *             the remote exception
	 */
	public int plusainsre1() throws MXException, RemoteException
	{
		// Returns 2 only when a current row exists, its ROTATINGASSET relationship has a first
		// row, and that row has plusacatid. An empty relationship and a missing plusacatid give
		// the same message.
		if (getMbo() == null)
		{
			throw new MXApplicationException("plusawo", "noMaterialForWO");
		}
		MboSetRemote asset = getMbo().getMboSet("ROTATINGASSET");

		if (asset.isEmpty())
		{
			throw new MXApplicationException("plusawo", "noCMAssetForMat");
		}

		// Only the first related asset is checked.
		MboRemote assetMbo = asset.getMbo(0);
		if (assetMbo.isNull("plusacatid"))
		{
			throw new MXApplicationException("plusawo", "noCMAssetForMat");
		}

		return 2;
	}

}
