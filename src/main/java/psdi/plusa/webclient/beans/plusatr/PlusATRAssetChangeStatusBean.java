package psdi.plusa.webclient.beans.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * Change status bean for the transferred asset.
 */
public class PlusATRAssetChangeStatusBean extends DataBean
{

	public PlusATRAssetChangeStatusBean()
	{
	}
	
	/**
	 * Rejects the status change when the owner asset has a work order.
	 */
	@Override
	protected void initialize() throws MXException, RemoteException 
	{
		super.initialize();
		// The set's owner is the transferred asset being changed.
		MboRemote trAsset = this.getMboSet().getOwner();
		
		//Validar que sea un Activo sin WO...
		if (!trAsset.isNull("workorderid"))
		{
			throw new MXApplicationException("plusatr", "trAssetStatus");
		}
	}
}
