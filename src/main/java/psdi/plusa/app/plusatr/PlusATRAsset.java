package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.util.MXException;

/**
 * An asset that a technical requirement applies to (object PLUSATRASSET), with its compliance
 * status.
 */
public class PlusATRAsset extends StatefulMbo implements PlusATRAssetRemote
{
	public PlusATRAsset(MboSet ms)
	throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * getStatusHandler()
	 * returns the status handler for this Business Object
	 */
	protected StatusHandler getStatusHandler()
	{
		// A new handler on each call, bound to this asset.
		return (new PlusATRAssetStatusHandler(this));
	}

	/**
	 * Returns the status history set
	 */
	protected MboSetRemote getStatusHistory()
	throws MXException, RemoteException
	{
		// Status changes are kept in the set named by PLUSATRASSETSTAT.
		return getMboSet(PlusATRAssetSetRemote.PLUSATRASSETSTAT);
	}

	/**
	 * Returns the name of the status value list
	 */
	public String getStatusListName()
	{
		// Compliance statuses must be values of the PLUSATRASSETSTATUS list.
		return ("PLUSATRASSETSTATUS");
	}
}
