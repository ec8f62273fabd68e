/*
 * Backs a dialog that detaches selected work orders from the work package named by the current
 * work order's plusareferenceid. initialize finds the package's top work order and fills in the
 * dialog record. execute first checks that the "plusaremovewopkg_table" bean has selected rows. It
 * then asks an interactive user to confirm and calls removeWOsFromPkg, which clears the package
 * references on each selected work order and saves. execute skips the removal unless initialize
 * has set topWO.
 */
package psdi.plusa.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

public class PlusARemoveWOPkgBean extends DataBean
{
    /**
     * Top work order of the package, set by initialize; while it is null, execute goes straight to
     * the success message.
     */
    protected MboRemote topWO = null;

    public PlusARemoveWOPkgBean() {}

    protected void initialize() throws MXException, RemoteException
    {
        super.initialize();

        MboRemote origWO = app.getAppBean().getMbo();
        // A work order with no asset, or no app record at all, ends the dialog with
        // noAssetForWOPkg.
        if(origWO != null && !origWO.isNull("assetnum"))
        {
            // The package head is the work order whose wonum equals this record's plusareferenceid
            // in the same site; getMbo(0) on an empty set gives null, which raises noTopWOPkg.
            topWO = origWO.getMboSet("$topWO", "WORKORDER", "wonum = :plusareferenceid and siteid = :siteid").getMbo(0);
            if(topWO == null)
                throw new MXApplicationException("plusawo", "noTopWOPkg");
            else
            {
                // The dialog record shows the current work order, site and asset, with the head's
                // wonum as the package number.
                MboRemote woPkg = getMbo();
                woPkg.setValue("wonum", origWO.getString("wonum"));
                woPkg.setValue("siteid", origWO.getString("siteid"));
                woPkg.setValue("assetnum", origWO.getString("assetnum"));
                woPkg.setValue("wopkgnum", topWO.getString("wonum"));
            }
        }
        else
            throw new MXApplicationException("plusawo", "noAssetForWOPkg");
    }

    public synchronized int execute()
        throws MXException, RemoteException
    {
        MboRemote origWO = null;

        // An empty table fails here before any other check, whether or not topWO was found.
        if(app.getDataBean("plusaremovewopkg_table").getMboSet().isEmpty())
            throw new MXApplicationException("plusawo", "noLFEventForWOPkg");

        if(topWO != null)
        {
            origWO = app.getAppBean().getMbo();
            DataBean lfEventsTable = app.getDataBean("plusaremovewopkg_table");
            MboSetRemote lfEvents = lfEventsTable.getMboSet();

            if(lfEvents.getSelection().size() <= 0)
                throw new MXApplicationException("plusawo", "emptySelWOPkg");
            UserInfo userInfo = origWO.getUserInfo();
            if(userInfo.isInteractive())
            {
                // On the first pass getUserInput returns -1, and the thrown yes/no/cancel
                // exception asks the removeWOsFromPkg question. The answer arrives as another code
                // on the next call: 4 cancels with pkgWOsRemovalCancelled, 2 runs the removal, and
                // any other code falls through to the message.
                int userInput = MXApplicationYesNoCancelException.getUserInput("plusARemoveWOPkg", MXServer.getMXServer(), userInfo);
                switch(userInput)
                {
                case -1:
                    throw new MXApplicationYesNoCancelException("plusARemoveWOPkg", "plusawo", "removeWOsFromPkg");

                case 4:
                    throw new MXApplicationException("plusawo", "pkgWOsRemovalCancelled");

                case 2:
                    removeWOsFromPkg(origWO, lfEvents);
                    break;
                }
            }
        }
        Utility.showMessageBox(sessionContext.getCurrentEvent(), "plusawo", "woRemovedFromPkg", null);
        return 1;
    }

    /**
     * Clears the package links on every selected row's work order. The current work order is not
     * loaded again; it is only marked with addOrigWO and changed after the loop on the app bean's
     * own record, so that record's later save carries the change.
     */
    private void removeWOsFromPkg(MboRemote origWO, MboSetRemote lfEvents)
        throws MXException, RemoteException
    {
        boolean addOrigWO = false;
        int count = 0;
      for(MboRemote lfEvent = lfEvents.moveFirst(); lfEvent != null; lfEvent = lfEvents.moveNext())
        if(lfEvent.isSelected())
        {
            count++;
            MboRemote wo = null;
            // Other work orders are fetched per row; the set name includes count, so each selected
            // row gets its own set, e.g. $workorder1, $workorder2.
            if(!lfEvent.getString("workorderid").equals(origWO.getString("workorderid")))
            {
                // Get the selected WO
                MboSetRemote woSet = lfEvent.getMboSet("$workorder" + count, "WORKORDER", "workorderid = :workorderid");
                if(!woSet.isEmpty())
                    wo = woSet.getMbo(0);
                // A row whose work order no longer exists is skipped without error.
                if(wo == null)
                    continue;
                // parent is cleared only when it points at the package head, so a work order under
                // some other parent keeps it.
                if(wo.getString("plusareferenceid").equals(wo.getString("parent")))
                    wo.setValueNull("parent");
                wo.setValueNull("plusareference");
                wo.setValueNull("plusareferenceid");
            } else
            {
                addOrigWO = true;
            }
        }
        if(addOrigWO)
        {
        	
            if(origWO.getString("plusareferenceid").equals(origWO.getString("parent")))
                origWO.setValueNull("parent");
            origWO.setValueNull("plusareference");
            origWO.setValueNull("plusareferenceid");
        }
        // The child sets created above hang off lfEvents, so saving it writes those work orders;
        // the app bean save then writes the current one.
        lfEvents.save();
        app.getAppBean().save();
    }
}
