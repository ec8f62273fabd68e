/*
 * Turns the selected records of this ticket set into work orders, walking the set by index and
 * skipping records that are not selected. createWOForLogProb makes one standalone work order per
 * selected record. createWOTasksForLogProb opens a parent work order whenever the trip number
 * differs from the previous selected record's, and adds every selected record as a task under the
 * current parent. Both methods read their section labels from the "plusalogs" message group and
 * build a short description and a multi-section long description. Both link each work order back
 * through origrecordid and origrecordclass, copy the work order number, status and status date
 * onto the source record, and save the shared WORKORDER set after each record. getValueDescription
 * supplies the value-list descriptions used in the long descriptions.
 */
package psdi.plusa.app.ticket;

import java.rmi.RemoteException;

import psdi.app.ticket.TicketSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.Resolver;

/**
 * Ticket set whose records are PlusACM instances; it also carries the work order creation methods
 * of PlusACMSetRemote.
 */
public class PlusACMSet extends TicketSet
    implements PlusACMSetRemote
{

    public PlusACMSet(MboServerInterface ms)
        throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Every record this set loads is built as a PlusACM, so the records that getMbo returns in the
     * methods below are of that type.
     */
    protected Mbo getMboInstance(MboSet ms)
        throws MXException, RemoteException
    {
        return new PlusACM(ms);
    }

    /**
     * Grouping depends on the order of the set: selected records that share a trip number fall
     * under one parent only if no selected record with another trip number comes between them,
     * since only the previous trip number is remembered.
     */
    public void createWOTasksForLogProb() throws MXException, RemoteException
    {
        MboRemote logProblemRemote = null;
        MXServer mxserver = MXServer.getMXServer();
        UserInfo userInfo = getUserInfo();
        // counter indexes every record in the set, selected or not; taskCounter numbers tasks
        // within the current parent and restarts at 10 for each new parent.
        int counter = 0;
        int taskCounter = 10;
        // One WORKORDER set serves the whole run; parents and tasks are added to it and saved one
        // by one, so each is stored before the next record is read.
        MboSetRemote woSet = mxserver.getMboSet("WORKORDER", userInfo);
        String workOrder = null;
        // tempTripNum holds the trip number of the most recently created parent; workOrder holds
        // that parent's wonum for the tasks that follow.
        String tempTripNum = "";
        String tripNum = "";
        String logId = "";
        String appName = "";
        Resolver messageres = Resolver.getResolver();
        // The labels are resolved once, before the loop, and prefix the sections of every long
        // description built below.
        String workorderTextForLongDesc = messageres.getMessage("plusalogs", "workorderTextForLongDesc").getMessage();
        String tripTextForLongDesc = messageres.getMessage("plusalogs", "tripTextForLongDesc").getMessage();
        String compText = messageres.getMessage("plusalogs", "compText").getMessage();
        String drivercommentTextForLongDesc = messageres.getMessage("plusalogs", "drivercommentTextForLongDesc").getMessage();
        String mechrecTextForLongDesc = messageres.getMessage("plusalogs", "mechrecTextForLongDesc").getMessage();
        String mechcommTextForLongDesc = messageres.getMessage("plusalogs", "mechcommTextForLongDesc").getMessage();
        String driverCompTextForLongDesc = messageres.getMessage("plusalogs", "driverCompTextForLongDesc").getMessage();
        // Uses the platform line separator; each long-description section ends with two of them,
        // which leaves a blank line between sections.
        String newline = System.getProperty("line.separator");
        // The loop stops when getMbo returns null, which happens once counter passes the last
        // record of the set.
        while((logProblemRemote = getMbo(counter)) != null) 
        {
            // The log id comes from the first record of the PLUSALOGENTRY relationship of each log
            // problem.
            logId = logProblemRemote.getMboSet("PLUSALOGENTRY").getMbo(0).getString("logid");
            appName = logProblemRemote.getThisMboSet().getApp();
            if(appName != null)
            {
                MboSetRemote msb = MXServer.getMXServer().getMboSet("MAXAPPS", getUserInfo());
                msb.setQbe("APP", appName);
                msb.reset();
            }
            // The index must still advance for an unselected record; otherwise the same index
            // would be read again on every pass.
            if(!logProblemRemote.isSelected())
            {
                counter++;
                continue;
            }
            tripNum = logProblemRemote.getString("plusatripnum");
            // A new trip number starts a new parent work order; its log problems become tasks
            if(!tripNum.equals(tempTripNum))
            {
                // The parent gets the site, organisation, asset and location of the record that
                // opened it; later tasks under it take these values from their own records.
                MboRemote wo = woSet.add();
                wo.setValue("siteid", logProblemRemote.getString("siteid"), 3L);
                wo.setValue("orgid", logProblemRemote.getString("orgid"), 3L);
                // "$asset" is an ad hoc relationship that binds :assetnum from the log problem;
                // the asset's location is copied, or the location is cleared when no asset
                // matches.
                MboRemote asset = logProblemRemote.getMboSet("$asset", "ASSET", "assetnum = :assetnum").getMbo(0);
                if(asset != null)
                    wo.setValue("location", asset.getString("location"), 3L);
                else
                    wo.setValueNull("location");
                wo.setValue("assetnum", logProblemRemote.getString("assetnum"), 3L);
                StringBuffer description = new StringBuffer();
                String maintComm = logProblemRemote.getString("plusamechcomments");
                // Builds "Log: <logid> Trip: <trip>" and appends " Description: <mechanic
                // comments>" only when those comments are non-null and non-empty; for example, log
                // L1, trip 7 and comments "brake noise" give "Log: L1 Trip: 7 Description: brake
                // noise".
                description.append((new StringBuffer(String.valueOf(String.valueOf((new StringBuffer("Log: ")).append(logId).append(" Trip: ").append(logProblemRemote.getString("plusatripnum")).append(logProblemRemote.isNull("plusamechcomments") || maintComm.length() == 0 ? "" : ((Object) ((new StringBuffer(" Description: ")).append(maintComm)))))))).toString());
                // The long description is written in a fixed order: log id, trip, component,
                // driver comments, mechanic recommendation code with its value description, driver
                // complaint code with its description, then mechanic comments.
                StringBuffer longDescription = new StringBuffer();
                longDescription.append((new StringBuffer(String.valueOf(workorderTextForLongDesc))).append(" ").toString());
                longDescription.append(logId);
                longDescription.append(newline);
                longDescription.append(newline);
                longDescription.append((new StringBuffer(String.valueOf(tripTextForLongDesc))).append(" ").toString());
                longDescription.append(tripNum);
                longDescription.append(newline);
                longDescription.append(newline);
                longDescription.append((new StringBuffer(String.valueOf(compText))).append(" ").toString());
                longDescription.append(logProblemRemote.getString("plusacomponent"));
                longDescription.append(newline);
                longDescription.append(newline);
                longDescription.append(drivercommentTextForLongDesc);
                longDescription.append(newline);
                longDescription.append(logProblemRemote.getString("plusaopcomments"));
                longDescription.append(newline);
                longDescription.append(newline);
                longDescription.append(mechrecTextForLongDesc);
                longDescription.append(newline);
                longDescription.append(logProblemRemote.getString("plusamaintrecom"));
                longDescription.append(" ");
                longDescription.append(getValueDescription(logProblemRemote, "plusamaintrecom"));
                longDescription.append(newline);
                longDescription.append(newline);
                longDescription.append(driverCompTextForLongDesc);
                longDescription.append(newline);
                longDescription.append(logProblemRemote.getString("plusaproblem"));
                longDescription.append(" ");
                longDescription.append(getValueDescription(logProblemRemote, "plusaproblem"));
                longDescription.append(newline);
                longDescription.append(newline);
                longDescription.append(mechcommTextForLongDesc);
                longDescription.append(newline);
                longDescription.append(logProblemRemote.getString("plusamechcomments"));
                // The wonum is read from the newly added record before saving and is kept in
                // workOrder, so every task created for this trip number points its parent at it.
                workOrder = wo.getString("wonum");
                wo.setValue("description", description.toString(), 3L);
                wo.setValue("description_longdescription", longDescription.toString(), 3L);
                wo.setValue("origrecordid", logProblemRemote.getString("ticketid"), 3L);
                wo.setValue("origrecordclass", "PLUSACM", 3L);
                woSet.save();
                description = null;
                longDescription = null;
                // Remembering the trip number stops the next selected record with the same trip
                // from opening another parent, and the task numbers restart for this parent.
                tempTripNum = tripNum;
                taskCounter = 10;
            }
            // A task is added for every selected record, including the one that has just opened
            // the parent.
            MboRemote woTask = woSet.add();
            StringBuffer description = new StringBuffer();
            // The task description is "<logid>-<trip>:<mechanic comments>" with no check for empty
            // comments, so log L1 on trip 7 without comments gives "L1-7:".
            description.append((new StringBuffer(String.valueOf(String.valueOf((new StringBuffer(String.valueOf(String.valueOf(logId)))).append("-").append(logProblemRemote.getString("plusatripnum")).append(":").append(logProblemRemote.getString("plusamechcomments")))))).toString());
            StringBuffer longDescription = new StringBuffer();
            longDescription.append((new StringBuffer(String.valueOf(workorderTextForLongDesc))).append(" ").toString());
            longDescription.append(logId);
            longDescription.append(newline);
            longDescription.append(newline);
            longDescription.append((new StringBuffer(String.valueOf(tripTextForLongDesc))).append(" ").toString());
            longDescription.append(tripNum);
            longDescription.append(newline);
            longDescription.append(newline);
            longDescription.append((new StringBuffer(String.valueOf(compText))).append(" ").toString());
            longDescription.append(logProblemRemote.getString("plusacomponent"));
            longDescription.append(newline);
            longDescription.append(newline);
            longDescription.append(drivercommentTextForLongDesc);
            longDescription.append(newline);
            longDescription.append(logProblemRemote.getString("plusaopcomments"));
            longDescription.append(newline);
            longDescription.append(newline);
            longDescription.append(mechrecTextForLongDesc);
            longDescription.append(newline);
            longDescription.append(logProblemRemote.getString("plusamaintrecom"));
            longDescription.append(" ");
            longDescription.append(getValueDescription(logProblemRemote, "plusamaintrecom"));
            longDescription.append(newline);
            longDescription.append(newline);
            longDescription.append(driverCompTextForLongDesc);
            longDescription.append(newline);
            longDescription.append(logProblemRemote.getString("plusaproblem"));
            longDescription.append(" ");
            longDescription.append(getValueDescription(logProblemRemote, "plusaproblem"));
            longDescription.append(newline);
            longDescription.append(newline);
            longDescription.append(mechcommTextForLongDesc);
            longDescription.append(newline);
            longDescription.append(logProblemRemote.getString("plusamechcomments"));
            woTask.setValue("siteid", logProblemRemote.getString("siteid"), 3L);
            woTask.setValue("orgid", logProblemRemote.getString("orgid"), 3L);
            MboRemote asset = logProblemRemote.getMboSet("$asset", "ASSET", "assetnum = :assetnum").getMbo(0);
            if(asset != null)
                woTask.setValue("location", asset.getString("location"), 3L);
            else
                woTask.setValueNull("location");
            woTask.setValue("assetnum", logProblemRemote.getString("assetnum"), 3L);
            // Each task is marked as a task of the current parent and numbered by taskCounter;
            // three selected records on trip 7 become tasks 10, 20 and 30 of one parent, and a
            // fourth on trip 8 opens a new parent and becomes its task 10.
            woTask.setValue("istask", true, 3L);
            woTask.setValue("parent", workOrder, 3L);
            woTask.setValue("taskid", taskCounter, 3L);
            // In this method only the tasks get work type LOG; the parent is created without a
            // work type.
            woTask.setValue("worktype", "LOG", 3L);
            woTask.setValue("description", description.toString(), 3L);
            woTask.setValue("description_longdescription", longDescription.toString(), 3L);
            woTask.setValue("origrecordid", logProblemRemote.getString("ticketid"), 3L);
            woTask.setValue("origrecordclass", "PLUSACM", 3L);
            // The log problem records the parent's wonum, but the status and status date are taken
            // from its own task.
            logProblemRemote.setValue("plusawonum", workOrder, 3L);
            logProblemRemote.setValue("plusawostatus", woTask.getString("status"), 3L);
            logProblemRemote.setValue("statusdate", woTask.getDate("statusdate"), 3L);
            woSet.save();
            description = null;
            longDescription = null;
            // The next task under the same parent gets the next number, ten higher.
            taskCounter += 10;
            counter++;
        }
    }

    /**
     * Makes one work order per selected record, with no parent or task structure; it uses the same
     * labels, descriptions and back-links as the task version.
     */
    public void createWOForLogProb() throws MXException, RemoteException
    {
        MboRemote logProblemRemote = null;
        MXServer mxserver = MXServer.getMXServer();
        UserInfo userInfo = getUserInfo();
        int counter = 0;
        MboSetRemote woSet = mxserver.getMboSet("WORKORDER", userInfo);
        String logId = "";
        String appName = "";
        Resolver messageres = Resolver.getResolver();
        String workorderTextForLongDesc = messageres.getMessage("plusalogs", "workorderTextForLongDesc").getMessage();
        String tripTextForLongDesc = messageres.getMessage("plusalogs", "tripTextForLongDesc").getMessage();
        String compText = messageres.getMessage("plusalogs", "compText").getMessage();
        String drivercommentTextForLongDesc = messageres.getMessage("plusalogs", "drivercommentTextForLongDesc").getMessage();
        String mechrecTextForLongDesc = messageres.getMessage("plusalogs", "mechrecTextForLongDesc").getMessage();
        String mechcommTextForLongDesc = messageres.getMessage("plusalogs", "mechcommTextForLongDesc").getMessage();
        String driverCompTextForLongDesc = messageres.getMessage("plusalogs", "driverCompTextForLongDesc").getMessage();
        String newline = System.getProperty("line.separator");
        while((logProblemRemote = getMbo(counter)) != null) 
        {
            logId = logProblemRemote.getMboSet("PLUSALOGENTRY").getMbo(0).getString("logid");
            appName = logProblemRemote.getThisMboSet().getApp();
            if(appName != null)
            {
                MboSetRemote msb = MXServer.getMXServer().getMboSet("MAXAPPS", getUserInfo());
                msb.setQbe("APP", appName);
                msb.reset();
            }
            if(!logProblemRemote.isSelected())
            {
                counter++;
                continue;
            }
            // A new work order is added for each selected record, so records on the same trip
            // number still get separate work orders here.
            MboRemote wo = woSet.add();
            wo.setValue("siteid", logProblemRemote.getString("siteid"), 3L);
            wo.setValue("orgid", logProblemRemote.getString("orgid"), 3L);
            MboRemote asset = logProblemRemote.getMboSet("$asset", "ASSET", "assetnum = :assetnum").getMbo(0);
            if(asset != null)
                wo.setValue("location", asset.getString("location"), 3L);
            else
                wo.setValueNull("location");
            wo.setValue("assetnum", logProblemRemote.getString("assetnum"), 3L);
            // Here the work order itself carries work type LOG, since there are no tasks.
            wo.setValue("worktype", "LOG", 3L);
            StringBuffer description = new StringBuffer();
            String maintComm = logProblemRemote.getString("plusamechcomments");
            // Same short description as a parent in the task method: "Log: <logid> Trip: <trip>",
            // plus " Description: <mechanic comments>" only when they are present.
            description.append((new StringBuffer(String.valueOf(String.valueOf((new StringBuffer("Log: ")).append(logId).append(" Trip: ").append(logProblemRemote.getString("plusatripnum")).append(logProblemRemote.isNull("plusamechcomments") || maintComm.length() == 0 ? "" : ((Object) ((new StringBuffer(" Description: ")).append(maintComm)))))))).toString());
            StringBuffer longDescription = new StringBuffer();
            longDescription.append((new StringBuffer(String.valueOf(workorderTextForLongDesc))).append(" ").toString());
            longDescription.append(logId);
            longDescription.append(newline);
            longDescription.append(newline);
            longDescription.append((new StringBuffer(String.valueOf(tripTextForLongDesc))).append(" ").toString());
            longDescription.append(logProblemRemote.getString("plusatripnum"));
            longDescription.append(newline);
            longDescription.append(newline);
            longDescription.append((new StringBuffer(String.valueOf(compText))).append(" ").toString());
            longDescription.append(logProblemRemote.getString("plusacomponent"));
            longDescription.append(newline);
            longDescription.append(newline);
            longDescription.append(drivercommentTextForLongDesc);
            longDescription.append(newline);
            longDescription.append(logProblemRemote.getString("plusaopcomments"));
            longDescription.append(newline);
            longDescription.append(newline);
            longDescription.append(mechrecTextForLongDesc);
            longDescription.append(newline);
            longDescription.append(logProblemRemote.getString("plusamaintrecom"));
            longDescription.append(" ");
            longDescription.append(getValueDescription(logProblemRemote, "plusamaintrecom"));
            longDescription.append(newline);
            longDescription.append(newline);
            longDescription.append(driverCompTextForLongDesc);
            longDescription.append(newline);
            longDescription.append(logProblemRemote.getString("plusaproblem"));
            longDescription.append(" ");
            longDescription.append(getValueDescription(logProblemRemote, "plusaproblem"));
            longDescription.append(newline);
            longDescription.append(newline);
            longDescription.append(mechcommTextForLongDesc);
            longDescription.append(newline);
            longDescription.append(logProblemRemote.getString("plusamechcomments"));
            wo.setValue("description", description.toString(), 3L);
            wo.setValue("description_longdescription", longDescription.toString(), 3L);
            wo.setValue("origrecordid", logProblemRemote.getString("ticketid"), 3L);
            wo.setValue("origrecordclass", "PLUSACM", 3L);
            // The number, status and status date are read from the new work order before it is
            // saved and are written onto the log problem.
            logProblemRemote.setValue("plusawonum", wo.getString("wonum"), 3L);
            logProblemRemote.setValue("plusawostatus", wo.getString("status"), 3L);
            logProblemRemote.setValue("statusdate", wo.getDate("statusdate"), 3L);
            woSet.save();
            description = null;
            longDescription = null;
            counter++;
        }
    }

    // Looks up the description of the attribute's current value in its value list
    private String getValueDescription(MboRemote mboRemote, String valueList)
        throws MXException, RemoteException
    {
        String valueCode = mboRemote.getString(valueList);
        String valueDescription = "";
        // getList returns the records of the attribute's value list; when it returns null, the
        // empty default is returned.
        MboSetRemote mboSet = mboRemote.getList(valueList);
        if(mboSet != null)
        {
            // The scan runs from the last entry to the first and keeps overwriting on a
            // case-insensitive match, so when several entries match, the one nearest the start of
            // the list wins; with no match the result stays "".
            for(int i = mboSet.count() - 1; i >= 0; i--)
                if(mboSet.getMbo(i).getString("value").equalsIgnoreCase(valueCode))
                    valueDescription = mboSet.getMbo(i).getString("description");

        }
        return valueDescription;
    }

}
