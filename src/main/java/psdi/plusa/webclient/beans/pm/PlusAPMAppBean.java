package psdi.plusa.webclient.beans.pm;

import java.rmi.RemoteException;

import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.beans.pm.PMAppBean;

/**
 * Class for PM application
 * 
 */
public class PlusAPMAppBean extends PMAppBean
{
	public PlusAPMAppBean()
	{
	}

	// Valida que el PM tenga activo para poder guardar.
	public synchronized void save() throws MXException
	{
		try
		{
			// The save is refused with plusapm/assetnumRequired while the PM has no asset. The
			// parent save runs only after this check.
			if (getMbo().isNull("assetnum"))
			{
				throw new MXApplicationException("plusapm", "assetnumRequired");
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}

		super.save();
	}

}
