/*
 * Server-side service that answers lookups over on/off, build and revision records through sets
 * opened with the caller's UserInfo. The descendant search keeps its growing ID list in one
 * instance field shared between a public method and its private helper, which is why that method
 * is synchronized. The other lookups are single queries, except that one of them creates and saves
 * records when its target is absent.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusASAService extends AppService implements PlusASAServiceRemote
{
    /**
     * This is instance state shared across calls, so getChildren is synchronized to keep concurrent
     * calls on one service from overwriting each other's list.
     */
    private String children;

    public PlusASAService() throws RemoteException
    {
    }

    public PlusASAService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }
    
    /**
     * Starts the list with assetID and calls addChildren until a pass finds nothing. For example,
     * asset 10 with children 20 and 30, and 40 under 20, gives 10,20,30 and then 10,20,30,40, and
     * the third pass ends the loop.
     */
    public synchronized String getChildren(long assetID, Date date, UserInfo userInfo) throws RemoteException, MXException
    {
        children = "" + assetID;
        while (addChildren(date, userInfo)) {}
        return children;
    }
    
    private boolean addChildren(Date date, UserInfo userInfo) throws RemoteException, MXException
    {
        // The not-in clause keeps IDs already listed out, so each pass that returns true adds at
        // least one new ID; the ontime and offtime bounds both include date itself.
        SqlFormat sqf = new SqlFormat("parentassetid in (" + children + ") "
            + "and assetid is not null "
            + "and assetid not in (" + children + ") "
            + "and ontime <= :1 "
            + "and (offtime is null or offtime >= :2)");
        sqf.setTimestamp(1, date);
        sqf.setTimestamp(2, date);
        MboSetRemote saOnOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
        saOnOffSet.setWhere(sqf.format());
        saOnOffSet.reset();
        
        boolean addedChild = false;
        for (MboRemote saOnOff = saOnOffSet.moveFirst(); saOnOff != null; saOnOff = saOnOffSet.moveNext())
        {
            addedChild = true;
            children += "," + saOnOff.getLong("assetid");
        }
        
        return addedChild;
    }

    /**
     * Prefers a record active at asOfDateTime, where offtime must be strictly later, unlike the
     * inclusive check in addChildren.
     */
    public MboRemote getSAOnOff(UserInfo userInfo, long assetID, Date asOfDateTime) throws RemoteException, MXException
    {
        SqlFormat sqf = new SqlFormat("assetid = :1 and ontime <= :2 and (offtime is null or offtime > :3)");
        sqf.setLong(1, assetID);
        sqf.setTimestamp(2, asOfDateTime);
        sqf.setTimestamp(3, asOfDateTime);

        MboSetRemote saOnOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
        saOnOffSet.setWhere(sqf.format());
        saOnOffSet.reset();

        if (saOnOffSet.getMbo(0) == null)
        {
            // Fall back to any on/off record of the asset, regardless of time.
            sqf = new SqlFormat("assetid = :1");
            sqf.setLong(1, assetID);
            saOnOffSet.setWhere(sqf.format());
            saOnOffSet.reset();
    
            if (saOnOffSet.getMbo(0) == null)
            {                
                // Reached only when the asset has no on/off record at all.
                throw new MXApplicationException("plusautil", "plusASAOnOffNotFound");
            }
        }
        
        // No order is set, so when several rows match, the query decides which one comes first.
        return saOnOffSet.getMbo(0);
    }

    /**
     * Returns the first build of the build item named UNKNOWN. If no such item exists, or it has
     * no build, a new item with one build and label UNK is created and saved.
     */
    public long getOrCreateUnknownBuildID(UserInfo userInfo) throws RemoteException, MXException
    {
        SqlFormat sqf = new SqlFormat("name = :1");
        sqf.setObject(1, "PLUSACMBUILDITEM", "NAME", "UNKNOWN");
        MboSetRemote cmBuildItemSet = MXServer.getMXServer().getMboSet("PLUSACMBUILDITEM", userInfo);
        cmBuildItemSet.setWhere(sqf.format());
        cmBuildItemSet.reset();
        
        MboRemote cmBuildItem = cmBuildItemSet.getMbo(0);
        if (cmBuildItem != null)
        {
            MboRemote cmBuild = cmBuildItem.getMboSet("$PLUSACMBUILD", "PLUSACMBUILD", "builditemid = :plusacmbuilditemid").getMbo(0);
            if (cmBuild != null)
            {
                return cmBuild.getUniqueIDValue();
            }
        }
        
        final long flags = 11L;
        cmBuildItem = cmBuildItemSet.add();
        cmBuildItem.setValue("name", "UNKNOWN", flags);
        MboRemote cmBuild = cmBuildItem.getMboSet("$PLUSACMBUILD", "PLUSACMBUILD", "builditemid = :plusacmbuilditemid").add();
        cmBuild.setValue("lcn", "0", flags);
        // Stores the external value mapped to internal value S of the PLUSACMINDICATOR domain.
        cmBuild.setValue("indicator", MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("PLUSACMINDICATOR", "S", null, null), flags);
        cmBuild.setValue("indenture", 2, flags);
        cmBuild.setValue("builditemid", cmBuildItem.getUniqueIDValue(), flags);
        cmBuild.setValue("builditem", cmBuildItem.getString("name"), flags);
        cmBuild.setValue("modelid", 0, flags);
        // Reuses the label row if the relationship already has one; otherwise adds one.
        MboRemote cmLabel = cmBuildItem.getMboSet("PLUSACMLABEL").getMbo(0);
        if (cmLabel == null)
            cmLabel = cmBuildItem.getMboSet("PLUSACMLABEL").add();
        cmLabel.setValue("label", "UNK", flags);
        // Saving the item set also saves the build and label added through its relationships, so
        // the returned ID refers to a stored build.
        cmBuildItemSet.save();
        
        return cmBuild.getUniqueIDValue();
    }

    /**
     * Returns the build's non-draft, auto-upgrade revision that is active now, highest revision
     * first, or null when none matches; a null activedate or inactivedate leaves that side
     * unbounded.
     */
    public MboRemote getRevision(long buildID, UserInfo userInfo) throws RemoteException, MXException
    {
        final Date now = getMXServer().getDate();
        SqlFormat sqf = new SqlFormat("draft = :no and autoupgrade = :yes and (activedate is null or activedate <= :1) and (inactivedate is null or inactivedate > :2) and buildid = :3");
		sqf.setTimestamp(1, now);
		sqf.setTimestamp(2, now);
		sqf.setLong(3, buildID);
        MboSetRemote cmRevisionSet = getMXServer().getMboSet("PLUSACMREVISION", userInfo);
        cmRevisionSet.setWhere(sqf.format());
        cmRevisionSet.setOrderBy("revision desc");
        cmRevisionSet.reset();
        
        return cmRevisionSet.getMbo(0);
    }

}
