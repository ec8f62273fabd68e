/*
 * Meter record of a sub asset; adding one requires an owner and links it to an owning sub by that
 * sub's unique id.
 */
package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusANewSubMeter extends Mbo implements PlusANewSubMeterRemote
{
	/**
	 * Creates a new PlusANewSubMeter object
	 */
	public PlusANewSubMeter (MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
   * Links the new meter to its owning sub.
   */
  public void add() throws MXException, RemoteException
  {
    if(getOwner() == null)
    {
      throw new MXApplicationException("plusanewas", "subassetnotfound");
    }
    super.add();
    
    MboRemote newSub = getOwner();
    if(newSub.isBasedOn(PlusANewSubSetRemote.PLUSANEWSUB))
    {
      // Owners of another object type get no newsubid, though the add still succeeds.
      setValue("newsubid", newSub.getUniqueIDValue(), MboConstants.NOACCESSCHECK);
    }
  }

}
