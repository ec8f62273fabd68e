/*
 * Non-persistent set whose records are PlusACreateWOPkg. It also exposes four public name
 * constants for events and their children, each in a plain and an include-asset form.
 */
package psdi.plusa.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

public class PlusACreateWOPkgSet extends NonPersistentMboSet implements PlusACreateWOPkgSetRemote
{

	public static String PLUSALFEVENT = "PLUSALFEVENT";			
	public static String PLUSALFEVENTCHILDREN = "PLUSALFEVENTCHILDREN";	
	/**
	 * Each include-asset name is its plain name with a trailing 2.
	 */
	public static String PLUSALFEVENT_INCLUDE_ASSET = "PLUSALFEVENT2";	
	public static String PLUSALFEVENTCHILDREN_INCLUDE_ASSET = "PLUSALFEVENTCHILDREN2";
	
	public PlusACreateWOPkgSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}
	
	/**
	 * Each record added to this set is a PlusACreateWOPkg.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
    	return new PlusACreateWOPkg(ms);
    }

}
