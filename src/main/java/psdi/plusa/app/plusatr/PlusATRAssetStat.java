package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The Mbo class.  This contains methods that are used by
 * the PlusATRAssetStat application.
 */
public class PlusATRAssetStat extends Mbo implements PlusATRAssetStatRemote
{
	/**
	 * Standard Constructor
	 * @param ms MboSet
	 * @exception RemoteException
	 */
	public PlusATRAssetStat(MboSet ms) throws RemoteException
	{
		// Flag 7 makes each history row read-only once it is created.
		super(ms);
		// Status history records are read-only
		setFlag(READONLY,true);
	}
	
	/**
	 * Method that is invoked when an Mbo is created.
	 * Parent PlusATRAsset Mbo is referenced and values
	 * from parent are copied into the newly created MBO.
	 * @exception RemoteException
	 * @exception MXException
	 */
	public void add() throws MXException, RemoteException
	{
		// Fields are copied only when the owner is a TR asset; under any other owner a new row
		// gets none of them.
		MboRemote owner = getOwner();
		if(owner instanceof PlusATRAssetRemote)
		{
			// Captures the asset's id and current status at the moment the history row is added.
			setValue("plusatrassetid", owner.getLong("plusatrassetid"),NOACCESSCHECK);
			setValue("status", owner.getString("status"), NOACCESSCHECK);
			setValue("changeby", getUserInfo().getUserName(), NOACCESSCHECK);
		}
	}

	/**
	 * Standard modify method.
	 * @exception MXException
	 * @exception RemoteException
	 */
	public void modify() throws MXException, RemoteException
	{	
		// Every change stamps the current server date and user, so history shows who last touched
		// the row.
		super.modify();
	
		// Set change date and user
		setValue("changedate", MXServer.getMXServer().getDate(), NOACCESSCHECK);
		setValue("changeby", getUserInfo().getUserName(), NOACCESSCHECK);
	}
}
