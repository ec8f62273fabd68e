/*
 * Work order record that uses PlusAWOStatusHandler for status changes. Before each save, it keeps
 * PLUSALFEVENT rows in step with the asset. The sync applies only when the work order has no pmnum
 * and is not a task; other work orders save without touching events.
 */
package psdi.plusa.app.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WO;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatusHandler;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusAWO extends WO implements PlusAWORemote
{

    
    public PlusAWO(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
     @Override
    protected StatusHandler getStatusHandler()
    {
        return new PlusAWOStatusHandler(this);
    }
     @Override
    protected void save() throws MXException, RemoteException
    {
    	// Events are fetched once by workorderid and then deleted, created or updated below,
    	// before the base save.
    	MboSetRemote lfEventSet = getMboSet("$PLUSALFEVENT", "PLUSALFEVENT", "workorderid = :workorderid");
    	if(isNull("pmnum") && getBoolean("istask") == false){
    		// With no asset, or an asset lacking plusacatid, the work order should have no events,
    		// so any existing ones are deleted.
    		if( ( isNull("assetnum") ) || isNull("asset.plusacatid")){
    			if(!lfEventSet.isEmpty()){
    				lfEventSet.deleteAll(NOACCESSCHECK);
    			}
    		}
    		else {
    			// Exactly one event is created when none exist. Its activedate is reportdate if
    			// set, otherwise the current server date.
    			if(lfEventSet.isEmpty())
    			{
    				MboRemote lfEvent = lfEventSet.add();
    				lfEvent.setValue("assetid", getLong("asset.assetid"), 11L);
    				lfEvent.setValue("workorderid", getLong("workorderid"), 11L);
    				lfEvent.setValue("activedatereviewed", true, 11L);

    				if (!isNull("reportdate"))
    					lfEvent.setValue("activedate", getDate("reportdate"), 11L);
    				else
    					lfEvent.setValue("activedate", MXServer.getMXServer().getDate(), 11L);
    			}
    			else{
    				// On an asset change, only the first event gets the new assetid; any further
    				// rows keep the old one.
    				if(getMboValue("assetnum").isModified())
    				{
    					MboRemote lfEvent = null;
    					if ((lfEvent = lfEventSet.getMbo(0)) != null)
    						lfEvent.setValue("assetid", getLong("asset.assetid"), 11L);
    				}
    			}
    			// A work order marked for deletion takes its events with it, but only in this
    			// asset branch.
    			if(this.toBeDeleted())
    				lfEventSet.deleteAll(NOACCESSCHECK);
    		}
    	}
    	// Runs last in every path, so event changes are made before the work order itself is
    	// saved.
    	super.save();
    }
}
