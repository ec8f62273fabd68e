package psdi.plusa.util;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Boolean flags stored in PLUSACMFLAG, one per entity, key and flag type.
 */
public class PlusACMBooleanFlag
{
	/**
	 * A missing row and a row holding false both read as false.
	 */
	public static boolean GetFlag(UserInfo userInfo, String sEntity, String sKey, String sFlagType)
	throws RemoteException, MXException
	{
		// If a key hasn't been set, then return false, since it can't be true
		if (sKey==null) return false;
		// Check to see if a record for this entity and key exists
		MboSetRemote cmFlagSet = MXServer.getMXServer().getMboSet("PLUSACMFLAG", userInfo);
		try
		{
		// Values are bound against the PLUSACMFLAG attributes, so quoting follows each attribute's
		// type.
		SqlFormat sqf = new SqlFormat("foreignentity = :1 and foreignkey = :2 and flagtype = :3");
			sqf.setObject(1, "PLUSACMFLAG", "foreignentity", sEntity);
		sqf.setObject(2, "PLUSACMFLAG", "foreignkey", sKey);
		sqf.setObject(3, "PLUSACMFLAG", "flagtype", sFlagType);
		cmFlagSet.setWhere(sqf.format());
		cmFlagSet.reset();		// Reset fetches data
		MboRemote cmFlag = cmFlagSet.getMbo(0);
		return (cmFlag!=null && cmFlag.getBoolean("flag"));
		}
		finally
		{
			cmFlagSet.close();
		}
	}
	
	/**
	 * Updates the flag if the row exists, otherwise creates it. A null key returns without doing
	 * anything.
	 */
	public static void SetFlag(UserInfo userInfo, String sEntity, String sKey, String sFlagType, boolean bValue)
	throws RemoteException, MXException
	{
		// If a key hasn't been set, then return, since we can't set a flag without a key
		if (sKey==null) return;
		// Check to see if a record for this entity and key exists
		MboSetRemote cmFlagSet = MXServer.getMXServer().getMboSet("PLUSACMFLAG", userInfo);
		try
		{
		SqlFormat sqf = new SqlFormat("foreignentity = :1 and foreignkey = :2 and flagtype = :3");
		sqf.setObject(1, "PLUSACMFLAG", "foreignentity", sEntity);
		sqf.setObject(2, "PLUSACMFLAG", "foreignkey", sKey);
		sqf.setObject(3, "PLUSACMFLAG", "flagtype", sFlagType);
		cmFlagSet.setWhere(sqf.format());
		cmFlagSet.reset();		// Reset fetches data
		// If duplicate rows match, only the first one is updated.
		MboRemote cmFlag = cmFlagSet.getMbo(0);
		if (cmFlag==null)
		{
			cmFlag = cmFlagSet.add();
			cmFlag.setValue("foreignentity", sEntity, 11L);
			cmFlag.setValue("foreignkey", sKey, 11L);
			cmFlag.setValue("flagtype", sFlagType, 11L);
		}
		cmFlag.setValue("flag", bValue, 11L);
		// Save
		cmFlagSet.save();
		}
		finally
		{
			cmFlagSet.close();
		}
	}
}
