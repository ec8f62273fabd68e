/*
 * Keeps the on/off history of assets in the positions of a parent asset's structure and serves
 * those records as tree nodes filtered by an as-of date. init captures the stored on and off times
 * in previousOnTime and previousOffTime, and save and delete later use them to find dependent rows
 * still keyed by the old times. When a time is edited, save re-dates the matching asset
 * transactions and empty-position records, moves the asset out of or back into its parent, and
 * switches secondary PMs. installRemove runs a remove and then an install at one transaction date,
 * and sets a flag so that save skips its own time propagation. delete cascades to asset
 * transactions, count offsets and non-serialized rows, and undelete restores all of them.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMboRemote;
import psdi.mbo.Translate;
import psdi.plusa.app.asset.PlusAAssetRemote;
import psdi.plusa.app.asset.PlusAAssetSetRemote;
import psdi.plusa.mbo.RapHierarchicalMbo;
import psdi.plusa.mbo.RapTreeNode;
import psdi.plusa.mbo.RapTreeSet;
import psdi.plusa.util.PlusARap;
import psdi.plusa.util.PlusASAHigher;
import psdi.plusa.util.PlusASAItemStatus;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

// implements tree-based navigation
public class PlusASAOnOff extends RapHierarchicalMbo implements PlusASAOnOffRemote
    {
    /**
     * Cached comma-separated list that holds this node's asset id followed by every descendant
     * asset id active at asofdate. getChildren builds it once and returns it on later calls, and
     * no method of this class clears it.
     */
    private String m_Decendants;

    public PlusASAOnOff(MboSet ms) throws RemoteException
    {
    super(ms);
    }

    /**
     * Both fields are filled only in init, and only from values already stored, before any edit.
     * They stay null for new records and for empty columns, and save and delete treat null as
     * having no earlier dependent row.
     */
    private Date previousOnTime=null;
    private Date previousOffTime=null;
    /**
     * The owner's type decides the default as-of date and whether the superclass init runs. Only
     * MATUSETRANS and ASSET owners reach super.init; nested on/off records and ownerless records
     * skip it.
     */
    public void init() throws MXException
    {
        MboRemote owner = getOwner();

        try {
              long flags = 11L;

            // The server date is stamped first so that every record has an asofdate, even with no
            // owner or an owner of another type. The owner branches below overwrite it.
            setValue("asofdate", MXServer.getMXServer().getDate(), flags);
            if(owner != null)
            {
                // For a MATUSETRANS owner only the superclass init runs, so asofdate keeps the
                // server date.
                if (owner.isBasedOn("MATUSETRANS"))
                  super.init();
                if (owner.isBasedOn("ASSET"))
                {
                    // default For to owner asset date
                    setValue("asofdate", owner.getDate("plusaasofdate"), flags);

                    super.init();
                }
                else if(owner.isBasedOn("PLUSASAONOFF"))
                {
                    // default For to owner asset date
                    setValue("asofdate", owner.getDate("asofdate"), flags);

                    // A record nested under another on/off record gets REQUIRED on ontime.
                    setFieldFlag("ontime", REQUIRED, true);
                }
            }

            //set different rights to some of the fields
            if(isNull("assetid"))
                setFieldFlag(new String[] {"removeasset","removetosite","removetolocation", "followonworktype"}, READONLY, true);

            // Only records read from the database capture previous times, because save compares
            // the edited times against exactly these stored values.
            if (!toBeAdded())
            {
                if (!isNull("offtime"))
                    previousOffTime=getDate("offtime");
                if (!isNull("ontime"))
                    previousOnTime=getDate("ontime");
            }
        }catch(RemoteException e) {
              e.printStackTrace();
              // The remote failure is printed and then replaced by an application error, since
              // init declares only MXException.
              throw new MXApplicationException("system", "remoteexception");
        }
    }

    /**
     * Runs the default add first. Only a record created directly under an asset is tied to that
     * asset's id; records nested under another on/off record keep assetid unset.
     */
    public void add() throws MXException,RemoteException
    {
        super.add();
        MboRemote owner = getOwner();
        //set assetid for top level
        if(owner != null && owner.isBasedOn("ASSET"))
        {
            // NOACCESSCHECK lets the id be written even when assetid is flagged read-only.
            setValue("assetid", owner.getLong("assetid"), NOACCESSCHECK);
        }
    }

    /**
     * Guards modify so that the top asset is asked to create a transaction at most once per
     * object.
     */
    private boolean modified = false;
    /**
     * A record nested under another on/off record looks two owners up. If that grandparent is an
     * asset, it calls setCreateTran on the asset so that an asset transaction follows the edit.
     */
    public void modify() throws MXException, RemoteException
    {
        super.modify();
        if (!modified)
        {
            MboRemote owner = getOwner();
            if(owner != null && owner.isBasedOn("PLUSASAONOFF"))
            {
                // The first owner is the parent on/off record, and its own owner is the asset at
                // the top of the tree.
                owner = owner.getOwner();
                if(owner != null && owner.isBasedOn("ASSET"))
                    ((PlusAAssetRemote) owner).setCreateTran();
            }
        }
        // Set after the check and even when no asset was found, so every later modify call skips
        // the owner walk.
        modified = true;
    }

    /**
     * Only the BUILD relationship changes. When the parent node's build is linear, the clause is
     * narrowed by this record's position, for example "... and position = :position" bound to this
     * record's position value. Every other relationship passes through unchanged.
     */
    public MboSetRemote getMboSet(String name, String objectName, String relationship)
          throws MXException, RemoteException
    {
        if (name != null && name.equals("BUILD") && parentSAOnOff() != null && ((PlusASAOnOff)parentSAOnOff()).isLinear())
            relationship=relationship + " and position = :position";

        return super.getMboSet(name, objectName, relationship);
    }

    /**
     * The superclass writes first, then follow-up runs along one of two paths: a deleted record
     * shifts positions and reopens empties, and an existing record outside installRemove
     * propagates on and off time edits. Records with no owner do nothing more.
     */
    protected void save()
          throws MXException, RemoteException
    {
        super.save(); // Save the changes to the database.

        MboRemote owner = getOwner();
        if (owner == null)
            return;

        // The asset is read through the ASSET relationship and may be null for an empty position.
        PlusAAssetRemote asset = (PlusAAssetRemote) getMboSet("ASSET").moveFirst();

        if (toBeDeleted())
        {
            MboRemote owner2;
            // find the top owner and check whether it is being deleted too
            for (owner2 = this; owner2.getOwner() != null; owner2 = owner2.getOwner());
            // Follow-up is skipped only when the root is an asset that is itself being deleted,
            // since then the whole structure goes with it.
            if (!owner2.isBasedOn("ASSET") || (!owner2.toBeDeleted()))
            {
                Date date = null;
                // The stored off time is preferred and the stored on time is the fallback. For
                // example, a record put on 1 March and never turned off uses 1 March; the same
                // record turned off on 9 April uses 9 April. The same date goes to both position
                // shifting and the empty record.
                if (previousOffTime==null)
                    date = previousOnTime;
                else
                    date = previousOffTime;

                PlusASAHigher.bumpLinearPositions(this, date, -1);
                // Top-level records have no parent position to reopen or detach from.
                if (!isNull("parentassetid"))
                {
                    turnOnPreviousEmpty();
                    // A record deleted while still on (no stored off time) still has its asset
                    // under the parent. The asset is therefore detached, and a new empty record is
                    // created from the chosen date with this record's id.
                    if (previousOffTime==null)
                    {
                        if (asset != null)
                        {
                            coreRemove(asset);
                            asset.createEmptyNextHigher(date, new Long(getLong("plusasaonoffid"))); 
                        }
                    }
                }
            }
        }
        else if (!toBeAdded() && !installRemove)
        {
            // If the times were changed then update the afferent transactions.
            if (isModified("ontime"))
            {
                // Reached only for existing records whose change did not come through
                // installRemove.
                Date newOnTime = getDate("ontime");
                // Finds asset transactions that move this asset into the parent at or after the
                // old on time. Because they are ordered by datemoved, only the earliest is
                // re-dated. For example, with old on time 1 March and transactions on 1 March and
                // 5 April, only the 1 March one moves to the new on time.
                SqlFormat sqf = new SqlFormat(this, "assetid = :assetid and toparent in (select assetnum from asset where assetid = :parentassetid) and datemoved >= :1");
                sqf.setTimestamp(1, previousOnTime);
                MboSetRemote updateSet = getMboSet("$PLUSAASSETTRANS", "ASSETTRANS", sqf.format());
                updateSet.setOrderBy("datemoved");
                updateSet.reset();

                MboRemote assetTrans = updateSet.getMbo(0);
                if (assetTrans != null) {
                    assetTrans.setValue("datemoved", newOnTime, NOACCESSCHECK);
                }

                // Empty-position rows at the same lcn and alc under the same parent that closed at
                // the old on time are moved so that the empty still ends exactly when this record
                // starts.
                sqf = new SqlFormat(this, "assetid is null and parentassetid = :parentassetid and lcn = :lcn and alc = :alc and offtime = :1");
                sqf.setTimestamp(1, previousOnTime);
                updateSet = getMboSet("$PLUSASAONOFF", "PLUSASAONOFF", sqf.format());
                for (MboRemote saOnOff = updateSet.moveFirst(); saOnOff != null; saOnOff = updateSet.moveNext())
                {
                    saOnOff.setValue("offtime", newOnTime, NOACCESSCHECK);
                }
            }

            // The case is chosen by the stored and current off times: a null stored value with a
            // new value means turned off, a stored value now null means turned on, and two
            // different values mean a plain time change.
            if (isModified("offtime"))
            {
                // turned off
                if (previousOffTime==null)
                {
                    //can't move a top asset
                    if (!isNull("parentassetid"))
                    {
                        // remove asset
                        PlusASAHigher saHigher = new PlusASAHigher(getUserInfo());
                        // Records the off event under this record's unique id at the new off time.
                        saHigher.off(getUniqueIDValue(), getDate("offtime"));

                        // The parent number is read before moveAsset changes it. fixAssetTrans
                        // falls back to it when the PARENTASSET relationship finds nothing.
                        String fromParent = asset.getString("parent");
                        asset.getString("newsite");
                        asset.setValue("newparent", fromParent, NOACCESSCHECK);
                        asset.setValueNull("newparent", NOACCESSCHECK);
                        ((PlusAAssetSetRemote) asset.getThisMboSet()).moveAsset();

                        // now just fix up the asset-tran to be remove
                        fixAssetTrans(asset.getString("assetnum"), fromParent);
                        //  secondary pm actions
                        handleSecondaryPMs("assetnum", "OFF-ACTIVATE", "OFF-DEACTIVATE");
                        // Runs last, after the move and the PM changes, so the top asset's
                        // transaction reflects the new structure.
                        createTopAssetTran(asset);
                    }
                }
                // turned on
                else if (isNull("offtime"))
                {
                    // As with turning off, only records with a parent position move the asset.
                    if (!isNull("parentassetid"))
                    {
                        // put back asset
                        asset.getString("newsite");
                        // The asset's new parent is the asset that owns this position, read
                        // through PARENTASSET.
                        asset.setValue("newparent", getMboSet("PARENTASSET").getMbo(0).getString("assetnum"), NOACCESSCHECK);
                        ((PlusAAssetSetRemote) asset.getThisMboSet()).moveAsset();

                        // remove parent empty record
                        SqlFormat sqf = new SqlFormat(this, "assetid is null and parentassetid = :parentassetid and lcn = :lcn and alc = :alc and ontime = :1");
                        // The parent's empty record that opened at the old off time is deleted,
                        // because the asset fills the position again from now on.
                        sqf.setTimestamp(1, previousOffTime);
                        getMboSet("$PLUSASAONOFF", "PLUSASAONOFF", sqf.format()).deleteAll();
                        // remove empty record for self
                        sqf = new SqlFormat(this, "assetid = :assetid and parentassetid is null and ontime = :1");
                        // This clause targets the asset's own top-level empty record (no parent)
                        // that started at the old off time.
                        sqf.setTimestamp(1, previousOffTime);
                        getMboSet("$PLUSASAONOFF_EMPTY", "PLUSASAONOFF", sqf.format()).deleteAll();
                        handleSecondaryPMs("assetnum", "ON-ACTIVATE", "ON-DEACTIVATE");
                        createTopAssetTran(asset);
                    }
                }
                // time change
                else
                {
                    // move the asset-trans and empty records to the new off time
                    Date newOffTime = getDate("offtime");
                    // Transactions that take the asset out of the parent at exactly the old off
                    // time are re-dated. For example, when the off time moves from 10 May to 12
                    // May, the 10 May removal becomes 12 May.
                    SqlFormat sqf = new SqlFormat(this, "assetid = :assetid and fromparent in (select assetnum from asset where assetid = :parentassetid) and datemoved = :1");
                    sqf.setTimestamp(1, previousOffTime);
                    MboSetRemote updateSet = getMboSet("$PLUSAASSETTRANS", "ASSETTRANS", sqf.format());
                    for (MboRemote assetTrans = updateSet.moveFirst(); assetTrans != null; assetTrans = updateSet.moveNext())
                    {
                        assetTrans.setValue("datemoved", newOffTime, NOACCESSCHECK);
                    }

                    // The empty record that opened at the old off time is shifted to open at the
                    // new off time, so no gap or overlap appears.
                    sqf = new SqlFormat(this, "assetid is null and parentassetid = :parentassetid and lcn = :lcn and alc = :alc and ontime = :1");
                    sqf.setTimestamp(1, previousOffTime);
                    updateSet = getMboSet("$PLUSASAONOFF", "PLUSASAONOFF", sqf.format());
                    for (MboRemote saOnOff = updateSet.moveFirst(); saOnOff != null; saOnOff = updateSet.moveNext())
                    {
                        saOnOff.setValue("ontime", newOffTime, NOACCESSCHECK);
                    }
                }
            }
        }
    }

    /**
     * Finds the record at the same parent, lcn and alc that most recently went off at or before
     * this record's on time. If it is an empty position (no asset), its off time is cleared so the
     * empty is open again. The work uses a separate set from MXServer that is saved by its own
     * save call.
     */
    private void turnOnPreviousEmpty()
        throws RemoteException, MXException
    {
        // empty to up
        SqlFormat sqf = new SqlFormat(
          this,
          "parentassetid = :parentassetid and offtime is not null and offtime <= :ontime and lcn = :lcn and alc = :alc");
        MboSetRemote previousEmptySet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", getUserInfo());
        previousEmptySet.setWhere(sqf.format());
        previousEmptySet.setOrderBy("offtime desc");
        previousEmptySet.reset();

        MboRemote previousEmpty = previousEmptySet.getMbo(0);
        // If the latest earlier record holds an asset, nothing is reopened.
        if ((previousEmpty != null) && previousEmpty.isNull("assetid"))
        {
            previousEmpty.setValueNull("offtime");
            previousEmptySet.save();
        }
    }

    /**
     * Sets whose rows delete marked for deletion, so that undelete can restore them. It is
     * replaced on each delete call, so only the latest delete's sets are restored.
     */
    private List deletedSets = new ArrayList();
    public void delete(long accessModifier) throws MXException, RemoteException
    {
               super.delete(accessModifier); // Delete the record
        deletedSets =  new ArrayList();

        // Empty positions have no asset, so their asset transactions are left untouched.
        MboRemote asset =
          getMboSet("$PLUSAASSET", "ASSET", "assetid = :assetid")
          .getMbo(0);

        if (asset != null)
        {
            // Both the removal transaction (keyed on the off time) and the install transaction
            // (keyed on the on time) of this record are deleted.
            deleteAssetTrans("offtime", previousOffTime, "fromparent", asset, accessModifier);
            deleteAssetTrans("ontime", previousOnTime, "toparent", asset, accessModifier);
        }

        // Count offsets and non-serialized rows are keyed by this record's id and follow it with
        // the same access modifier.
        MboSetRemote lfCntOffsetSet = getMboSet("$PLUSALFCNTOFFSET", "PLUSALFCNTOFFSET", "onoffid = :plusasaonoffid");
        lfCntOffsetSet.deleteAll(accessModifier);
        deletedSets.add(lfCntOffsetSet);

        MboSetRemote saNonSerialSet = getMboSet("$PLUSASANONSERIAL_DELETE", "PLUSASANONSERIAL", "onoffid = :plusasaonoffid");
        saNonSerialSet.deleteAll(accessModifier);
        deletedSets.add(saNonSerialSet);
    }

    /**
     * Picks the date that identifies the stored transaction. If the attribute was edited in this
     * session, the stored previous value is used, and if that is null nothing is deleted.
     * Otherwise the current value is used. For example, an on time loaded as 1 March and edited to
     * 3 March still deletes the 1 March transaction.
     */
    private void deleteAssetTrans(String dateAttr,
                                  Date previousDate,
                                  String parentAttr,
                                  MboRemote asset,
                                  long accessModifier)
                                  throws MXException, RemoteException
    {
        Date date = null;
        if (isModified(dateAttr))
        {
            if (previousDate != null)
                date = previousDate;
        }
        else if (!isNull(dateAttr))
            date = getDate(dateAttr);
        if (date != null)
        {
            SqlFormat sqf = new SqlFormat(this,
                                          "assetid = :assetid and " + parentAttr
                                          + " in (select assetnum from asset where assetid = :parentassetid) and datemoved = :1");
            sqf.setTimestamp(1, date);
            // The relationship name carries dateAttr, so the on-time and off-time deletions stay
            // in two distinct sets on the asset.
            MboSetRemote assetTransSet = asset.getMboSet("$PLUSAASSETTRANS_" + dateAttr, "ASSETTRANS", sqf.format());

            assetTransSet.deleteAll(accessModifier);
            deletedSets.add(assetTransSet);
        }
    }

    /**
     * Restores this record through the superclass, then every dependent set that the latest delete
     * marked.
     */
    public void undelete() throws MXException, RemoteException
            {
                super.undelete();
                Iterator iter = deletedSets.iterator();
                while(iter.hasNext())
                    ((MboSetRemote)iter.next()).undeleteAll();
            }

    /**
     * REMOVETOPASSETMETER yields an empty set ("1=2") while either time is unset, so remove-side
     * offsets are computed only for a complete on/off period.
     */
    public MboSetRemote getMboSet(String name) throws MXException, RemoteException
    {
            if (name.equalsIgnoreCase("REMOVETOPASSETMETER") && (isNull("ontime") || isNull("offtime")))
                return getMboSet("$EMPTYASSETMETER", "ASSETMETER", "1=2");
        return super.getMboSet(name);
    }

    /**
     * Install-side meters are stored with ison true and remove-side meters with ison false.
     */
    public void updateOffsetsForCounts()
        throws MXException, RemoteException
    {

       updateOffsetsForCounts("INSTALLTOPASSETMETER", true);
       updateOffsetsForCounts("REMOVETOPASSETMETER", false);
    }

    /**
     * For each meter, an offset row for this record, meter and direction is kept only while the
     * counts differ. Equal counts delete any existing row; otherwise the row is created if missing
     * and given the actual count. For example, a system count of 1200 with an actual count of 1250
     * stores 1250.
     */
    private void updateOffsetsForCounts(String relationship, boolean isOn)
            throws MXException, RemoteException
    {
            MboSetRemote assetMeterSet = getMboSet(relationship);
            for (MboRemote assetMeter = assetMeterSet.moveFirst(); assetMeter != null; assetMeter = assetMeterSet.moveNext())
            {
                String isOnValue = (isOn) ? ":yes" : ":no";
                SqlFormat sqf = new SqlFormat("onoffid = :1 and meterid = :2 and ison = " + isOnValue);
                sqf.setLong(1, getUniqueIDValue());
                sqf.setLong(2, assetMeter.getLong("METER.meterid"));
                MboSetRemote lfCntOffsetSet = assetMeter.getMboSet("$PLUSALFCNTOFFSET", "PLUSALFCNTOFFSET", sqf.format());
                        if (assetMeter.getDouble("plusasystemcount") == assetMeter.getDouble("plusaactualcount"))
                        {
                            lfCntOffsetSet.deleteAll();
                        }
                        else
                        {
                            MboRemote lfCntOffset = lfCntOffsetSet.getMbo(0);
                            if (lfCntOffset == null)
                            {
                                lfCntOffset = lfCntOffsetSet.add();
                                lfCntOffset.setValue("onoffid", getUniqueIDValue(), NOACCESSCHECK);
                                lfCntOffset.setValue("meterid", assetMeter.getLong("METER.meterid"), NOACCESSCHECK);
                                lfCntOffset.setValue("ison", isOn, NOACCESSCHECK);
                            }
                            lfCntOffset.setValue("count", assetMeter.getDouble("plusaactualcount"), NOACCESSCHECK);
                        }
            }

            // The meter set is saved once, after all meters are handled.
            assetMeterSet.save();
    }

    /**
     * Counts children active at asofdate with a direct count query instead of loading them. An on
     * time equal to asofdate counts, but an off time equal to it does not. For example, with
     * asofdate 1 June, a child turned off on 1 June is excluded.
     */
    public int numberOfChildren()
        throws RemoteException, MXException
    {
        // An assetid read as 0 marks an empty position, which returns 0 without querying.
        if (getLong("assetid") == 0)
            return 0; // An empty tree position does not have children.

        SqlFormat sqf =
            new SqlFormat(this,
                          "parentassetid = :assetid and ontime <= :asofdate and (offtime > :asofdate or offtime is null)");

        int total =
            selectCount("select count(*) from plusasaonoff where " + sqf.format());

        return total;
    }

    /**
     * Counts the same children as numberOfChildren, narrowed by QBE. attributes and qbevals are
     * parallel arrays; null or empty values are skipped, and qbevals must be at least as long as
     * attributes.
     */
    public int numberOfChildren(String[] attributes, String[] qbevals)
        throws RemoteException, MXException
    {
        if (getLong("assetid") == 0)
            return 0; // An empty tree position does not have children.

        SqlFormat sqf =
            new SqlFormat(this,
                          "parentassetid = :assetid and ontime <= :asofdate and (offtime > :asofdate or offtime is null)");

        MboSetRemote ms = MXServer.getMXServer().getMboSet("PLUSASAONOFF", getUserInfo());
        // These parameters are what initNode reads back on each child to fill m_Parent.
        RapTreeSet rts = (RapTreeSet)ms;
          rts.initConstruction();
        rts.set("Sub");
        rts.set(this);
        ms.setWhere(sqf.format());
        for(int i=0; i<attributes.length; i++)
        {
            if(qbevals[i] != null && !qbevals[i].equals(""))
                ms.setQbe(attributes[i], qbevals[i]);
        }

        // getCompleteWhere merges the as-of clause with the QBE filters, so the count matches what
        // readChildren would load.
        int total =
            selectCount("select count(*) from plusasaonoff where " + ms.getCompleteWhere());

        return total;
    }

    /**
     * Runs a single count query on a pooled connection and returns the first column of the first
     * row. SQL errors become MXSystemException carrying the error code, and the connection is
     * freed in every case.
     */
    private int selectCount(String selectStatement)
        throws MXException, RemoteException
    {
        Connection con = null;
        int total = 0;
        try {
            con = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
            Statement s = con.createStatement();
            ResultSet rs =
                s.executeQuery(new SqlFormat(getUserInfo(), selectStatement).
                               format());

            rs.next();

            total = rs.getInt(1);
            rs.close();
            s.close();
        } catch (SQLException e) {
            Object[] params = new Object[] { new Integer(e.getErrorCode()).toString() };
            throw new MXSystemException("system", "sql", params, e);
        }
        catch (RemoteException re){
            throw re;
        }
        finally {
            if (con != null)
                getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
        }
        return total;
    }

    /**
     * Set by installRemove when it acts, so that save skips time propagation for changes that
     * installRemove handles itself. Once set, it stays true on this object.
     */
    protected boolean installRemove = false;
    /**
     * Both parts use transactiondate. The remove runs first: it sets and saves the off time,
     * records the off event, detaches the asset, optionally opens a follow-on work order, writes
     * offsets and switches PMs. The install follows, and the top asset transaction is created
     * last.
     */
    public void installRemove() throws RemoteException, MXException
    {
        long flags = 11L;
        Date transactionDate = getDate("transactiondate");
        MboRemote installAsset = null;
        if (!isNull("installasset"))
        {
            installAsset = getMboSet("INSTALLASSET").getMbo(0);
            // The as-of date is set before the parent check because the check's closing branch
            // uses it as the off time of the asset's current placement.
            installAsset.setValue("plusaasofdate", transactionDate, flags);
            // If the check returns false, the method stops before any remove or install.
            if (!checkInstallAssetParent(installAsset))
                return;
            // The install asset is read again because the check may have saved its on/off set.
            installAsset = getMboSet("INSTALLASSET").moveFirst();
        }

        MboRemote asset = getMboSet("ASSET").moveFirst();
        boolean performingRemove = false;

        PlusASAHigher saHigher = new PlusASAHigher(getUserInfo());
        if (!isNull("removeasset") && getBoolean("removeasset"))
        {
            // The flag is set before the save below, so save does not also propagate this off time
            // change.
            installRemove = true;
            performingRemove = true;

            // The off time is saved before the off event and the asset move so that they work from
            // the stored end time.
            setValue("offtime", transactionDate, flags);
            getThisMboSet().save();

            saHigher.off(getUniqueIDValue(), transactionDate);

            coreRemove(asset);

            if (!isNull("followonworktype"))
            {
                // The "1=2" set is empty and serves only to add a new work order for the removed
                // asset's location and asset number with the follow-on work type.
                MboSetRemote woSet = asset.getMboSet("$WORKORDER",  "WORKORDER", "1=2");

                MboRemote wo = woSet.add();
                wo.generateAutoKey();
                wo.setValue("location", asset.getString("location"), flags);
                wo.setValue("assetnum", asset.getString("assetnum"), flags);
                wo.setValue("worktype", getString("followonworktype"), flags);
                woSet.save();
            }

            // Remove-side offsets, stored with ison false.
            createOffsets(false);

            handleSecondaryPMs("assetnum", "OFF-ACTIVATE", "OFF-DEACTIVATE");
        }

        if (installAsset != null)
        {
            installRemove = true;

            MboRemote installSAOnOff = this;

            // The position still holds an asset only when no remove ran and assetid is set. In
            // that case the install works on a clone of the empty position made at
            // transactiondate, and that clone is marked deleted once saHigher.on has used it.
            boolean assetExists = (!performingRemove && !isNull("assetid"));
            if (assetExists)
                installSAOnOff = PlusASAHigher.cloneEmptyInstallPosition(this, transactionDate);

            installAsset.getString("newsite");
            // The installed asset's new parent is the asset that owns this position.
            installAsset.setValue("newparent", getMboSet("PARENTASSET").getMbo(0).getString("assetnum"), NOACCESSCHECK);

            saHigher.on(installSAOnOff, installAsset.getLong("assetid"), transactionDate);

            if (assetExists)
                installSAOnOff.delete(NOACCESSCHECK);

            // Saves this set before moveAsset moves the installed asset.
            getThisMboSet().save();

            ((PlusAAssetSetRemote) installAsset.getThisMboSet()).moveAsset();

            createOffsets(true);
            handleSecondaryPMs("installasset", "ON-ACTIVATE", "ON-DEACTIVATE");
        }

        // Runs even when neither branch ran. A null asset makes createTopAssetTran fall back to
        // the parent asset.
        createTopAssetTran(asset);

    }

    /**
     * Clears the asset's new parent so that it leaves its structure. When a remove-to site is
     * given without a location, the location is cleared. After the move, the latest removal
     * transaction gets the off date.
     */
    private void coreRemove(MboRemote asset)
        throws RemoteException, MXException
    {
        long flags = 11L;
        asset.getString("newsite");
        String fromParent = asset.getString("parent");
        asset.setValue("newparent",fromParent, NOACCESSCHECK);
        asset.setValueNull("newparent", NOACCESSCHECK);
        if (!isNull("removetosite"))
        {
            asset.setValue("newsite", getString("removetosite"), flags);
            if (isNull("removetolocation"))
                asset.setValueNull("newlocation", flags);
        }
        if (!isNull("removetolocation"))
            asset.setValue("newlocation", getString("removetolocation"), flags);

        ((PlusAAssetSetRemote) asset.getThisMboSet()).moveAsset();

        fixAssetTrans(asset.getString("assetnum"), fromParent);
    }

    /**
     * With no asset, the parent asset is used. A transaction is created only when PLUSATOPASSET
     * finds a top asset.
     */
    private void createTopAssetTran(MboRemote asset)
        throws RemoteException, MXException
    {
        if (asset == null)
            asset = getMboSet("PARENTASSET").getMbo(0);

        MboRemote topAsset = asset.getMboSet("PLUSATOPASSET").getMbo(0);

        if (topAsset != null)
            ((PlusAAssetRemote) topAsset).createTran();
    }

    /**
     * Returns true to let the install proceed. It does not ask the user when the install asset's
     * current on/off record has no parent or when the session is not interactive.
     */
    private boolean checkInstallAssetParent(MboRemote installAsset)
        throws RemoteException, MXException
    {
        if (installAsset == null)
            return true;
        MboRemote saOnOff = installAsset.getMboSet("PLUSASAONOFF").getMbo(0);
        if (saOnOff.isNull("parentassetid"))
            return true;

        UserInfo userInfo = getUserInfo();
        if (!userInfo.isInteractive())
            return true;

        // The answer comes from the message framework. -1 raises the question to the user, showing
        // the current parent's asset number; 4 stops the install; 8 ends the current placement;
        // any other value lets it continue.
        int userInput = MXApplicationYesNoCancelException.getUserInput("plusaInstallAssetParent", MXServer.getMXServer(), userInfo);

        switch (userInput)
        {
            case -1:
            {
                throw new MXApplicationYesNoCancelException("plusaInstallAssetParent", "plusaasset", "installAssetParent", new String[]{saOnOff.getMboSet("PARENTASSET").getMbo(0).getString("assetnum")});
            }
            case 4:
            {
                return false;
            }
            case 8:
            {
                // off on install point
                saOnOff.setValue("offtime", installAsset.getDate("plusaasofdate"), 11L);
                saOnOff.getThisMboSet().save();
                return true;
            }
        }

        return true;
    }

    /**
     * Runs only when PLUSAOFFSETS is on. For each top asset meter whose counts differ, the offset
     * row for this record, meter and direction is created if missing and given the actual count.
     * Unlike updateOffsetsForCounts, equal counts leave an existing row in place.
     */
    private void createOffsets(boolean isOn)
        throws RemoteException, MXException
    {
        if (lifeOffsetsEnabled())
        {
            MboSetRemote assetMeterSet = getMboSet("TOPASSETMETER");
            for (MboRemote assetMeter = assetMeterSet.moveFirst(); assetMeter != null; assetMeter = assetMeterSet.moveNext())
            {
                double systemCount = assetMeter.getDouble("plusasystemcount");
                double actualCount = assetMeter.getDouble("plusaactualcount");
                if (systemCount != actualCount)
                {
                    String isOnValue = (isOn) ? ":yes" : ":no";
                    SqlFormat sqf = new SqlFormat(this, "onoffid = :plusasaonoffid and meterid = :1 and ison = " + isOnValue);
                    sqf.setLong(1, assetMeter.getLong("METER.meterid"));
                    MboSetRemote lfCntOffsetSet = assetMeter.getMboSet("$PLUSALFCNTOFFSET", "PLUSALFCNTOFFSET", sqf.format());
                    MboRemote lfCntOffset = lfCntOffsetSet.getMbo(0);
                    if (lfCntOffset == null)
                    {
                        lfCntOffset = lfCntOffsetSet.add();
                        lfCntOffset.setValue("onoffid", getUniqueIDValue(), NOACCESSCHECK);
                        lfCntOffset.setValue("meterid", assetMeter.getLong("METER.meterid"), NOACCESSCHECK);
                        lfCntOffset.setValue("ison", isOn, NOACCESSCHECK);
                    }
                    lfCntOffset.setValue("count", actualCount, NOACCESSCHECK);
                    // Each meter's offset set is saved inside the loop.
                    lfCntOffsetSet.save();
                }
            }
        }


    }

    /**
     * assetAttr names the attribute of this record that binds the PM's asset: "assetnum" for the
     * current asset, or "installasset" for the asset being installed. Activate actions turn on
     * only PMs that are not active, and deactivate actions turn off only active ones.
     */
    private void handleSecondaryPMs(String assetAttr, String activateType, String deactivateType)
        throws RemoteException, MXException
    {
            // activate types apply only to PMs not yet active, deactivate types only to active ones
            Translate tr = getTranslator();

            SqlFormat sqf = new SqlFormat(this, "secondarypmuid in (select pmuid from pm where assetnum = :" + assetAttr +
              " and orgid = :orgid and siteid = :siteid) and actiontype in (:1,:2)");

            // Internal action types are translated to their external values for the query, and the
            // loop translates each row back before comparing.
            sqf.setObject(1, "PLUSASAPMACTION", "ACTIONTYPE", tr.toExternalDefaultValue("PLUSAPMACTIONTYPE", activateType, this));
            sqf.setObject(2, "PLUSASAPMACTION", "ACTIONTYPE", tr.toExternalDefaultValue("PLUSAPMACTIONTYPE", deactivateType, this));

            MboSetRemote saPMActionSet =
            getMboSet("$SECONDARYPM_ASSET", "PLUSASAPMACTION",
            sqf.format());

            for (MboRemote saPMAction = saPMActionSet.moveFirst(); saPMAction != null;
                 saPMAction = saPMActionSet.moveNext())
            {
            StatefulMboRemote pm = (StatefulMboRemote) saPMAction.getMboSet("SECONDARYPM").getMbo(0);
            String actionType = tr.toInternalString("PLUSAPMACTIONTYPE", saPMAction.getString("actiontype"), saPMAction);
            // PMs already in the wanted state are not touched, so no needless status change is
            // made.
            if (actionType.equals(activateType) && !pm.getInternalStatus().equals("ACTIVE"))
            {
                pm.setValue("status", getTranslator().toExternalDefaultValue(pm.getStatusListName(), "ACTIVE", pm), NOACCESSCHECK);
            }
            else if (actionType.equals(deactivateType) && pm.getInternalStatus().equals("ACTIVE"))
            {
                pm.setValue("status", getTranslator().toExternalDefaultValue(pm.getStatusListName(), "INACTIVE", pm), NOACCESSCHECK);
            }
        }

    }

    /**
     * The PARENTASSET number, when found, overrides the passed parent; with no parent at all
     * nothing happens. The latest transaction that moves the asset away from that parent with no
     * new parent gets the off time as its move date, or the server date if the off time is null.
     */
    private void fixAssetTrans(String assetnum, String fromParent)
        throws RemoteException, MXException
    {
        MboRemote parentAsset = getMboSet("PARENTASSET").getMbo(0);
        if (parentAsset != null)
            fromParent = parentAsset.getString("assetnum");

        if (fromParent == null || fromParent.equals(""))
            return;
        // find the latest asset trans away from the parent and set its move date
        SqlFormat sqf = new SqlFormat("assetnum = :1 and fromparent = :2 and toparent is null");
        sqf.setObject(1, "ASSETTRANS", "ASSETNUM", assetnum);
        sqf.setObject(2, "ASSETTRANS", "FROMPARENT", fromParent);
        MboSetRemote assetTransSet = MXServer.getMXServer().getMboSet("ASSETTRANS", getUserInfo());
        assetTransSet.setWhere(sqf.format());
        assetTransSet.setOrderBy("transdate desc");
        assetTransSet.reset();
        MboRemote assetTrans = assetTransSet.getMbo(0);
        if (assetTrans != null) {
            Date dateMoved = (isNull("offtime")) ? MXServer.
                             getMXServer().getDate() : getDate("offtime");
            assetTrans.setValue("datemoved", dateMoved,
                                11L);
        }
        // The transactions are saved in their own set, apart from this record's set.
        assetTransSet.save();
    }

    //////////////////////////////////
    // tree navigation
    //////////////////////////////////

    // implement this method to retrieve the parent node
    public void initNode() throws MXException
    {
        // Only sets built with parameters (as readChildren builds them) supply a parent; otherwise
        // m_Parent is left for setParentIfNull or parentSAOnOff.
        if (((RapTreeSet)getThisMboSet()).params() != null)
            m_Parent = (RapTreeNode)((RapTreeSet)getThisMboSet()).p(1);
    }

    // implement this method to retrieve the set of child nodes
    protected void readChildren() throws MXException, RemoteException
    {
  // A missing asofdate is defaulted to the server date so the as-of filter always binds.
  if(isNull("asofdate"))
      setValue("asofdate", MXServer.getMXServer().getDate(), 11L);

        SqlFormat sqf =
            new SqlFormat(this,
                          "parentassetid = :assetid and ontime <= :asofdate and (offtime > :asofdate or offtime is null)");

        MboSetRemote ms = MXServer.getMXServer().getMboSet("PLUSASAONOFF", getUserInfo());
        RapTreeSet rts = (RapTreeSet)ms;
          rts.initConstruction();
        rts.set("Sub");
        rts.set(this);
        ms.setWhere(sqf.format());
        // Children are ordered by lcn, alc, then position so that the tree lists positions in
        // structure order.
        ms.setOrderBy("lcn, alc, position");
        ms.reset();
        // Joins this record's transaction and owner so that edits to children are saved together
        // with this set.
        ms.setMXTransaction(getThisMboSet().getMXTransaction());
        ms.setOwner(getOwner());
        m_Children = (RapTreeSet)ms;
    }

    // implement this method to set the parent node if it was not established by the parameters
    public void setParentIfNull(RapTreeNode parent)
    {
        // An existing parent is never replaced.
        if (m_Parent == null)
            m_Parent = parent;
    }

      /**
       * Same children as readChildren, but sorted and filtered. sortField must be non-null, and "
       * desc" is appended when sortAsc is false.
       */
      public void readChildren(String[] attributes,String[] qbevals,String sortField,boolean sortAsc)
          throws MXException, RemoteException
      {
          if(isNull("asofdate"))
            setValue("asofdate", MXServer.getMXServer().getDate(), 11L);

          SqlFormat sqf =
              new SqlFormat(this,
                            "parentassetid = :assetid and ontime <= :asofdate and (offtime > :asofdate or offtime is null)");

          MboSetRemote ms = MXServer.getMXServer().getMboSet("PLUSASAONOFF", getUserInfo());
          RapTreeSet rts = (RapTreeSet)ms;
            rts.initConstruction();
          rts.set("Sub");
          rts.set(this);
          ms.setWhere(sqf.format());
          ms.setOrderBy(sortField + (sortAsc ? "" : " desc"));
          for(int i=0; i<attributes.length; i++)
          {
              if(qbevals[i] != null && !qbevals[i].equals(""))
                  ms.setQbe(attributes[i], qbevals[i]);
          }

          ms.reset();
          ms.setMXTransaction(getThisMboSet().getMXTransaction());
          ms.setOwner(getOwner());
          m_Children = (RapTreeSet)ms;
      }


      /**
       * Builds one fixed-width line: label (6), position (10) and name (30), then either an Empty
       * marker or asset number (12), quantity or serial (16) and catalog item (30). The node color
       * is set along the way. Records not yet saved give an empty string, and errors are printed,
       * leaving the line built so far.
       */
      public String displayLine()
      {
          StringBuffer line = new StringBuffer("");
          if (!toBeAdded())
          {
              try {
                  if (isNull("asofdate"))
                      setValue("asofdate", MXServer.getMXServer().getDate(),
                               11L);

                  if (!isNull("label"))
                      line.append(PlusARap.RPad(getString("label"), 6) + " ");
                  else
                      line.append(PlusARap.RPad("-", 6) + " ");

                  if (!isNull("position"))
                      line.append(PlusARap.RPad(getString("position"), 10) +
                                  " ");
                  else
                      line.append(PlusARap.RPad("-", 10) + " ");

                  if (!isNull("name"))
                      line.append(PlusARap.RPad(getString("name"), 30) + " ");
                  else
                      line.append(PlusARap.RPad("-", 30) + " ");

                  if (isNull("assetid"))
                  {
                      // An empty position takes its color from the latest current mapping of the
                      // parent at this lcn that is active at asofdate. Codes other than SEI, SED
                      // and SMM, and a missing mapping, all use SEO.
                      line.append(">>>>>>>>>> Empty <<<<<<<<<<");
                      // get color
                      MboSetRemote anBDIMappingSet =
                          getMboSet("$PLUSANBDIMAPPING", "PLUSANBDIMAPPING",
                                    "assetid = :parentassetid and currentconfig = :yes and lcn = :lcn and activetime <= :asofdate and (inactivetime > :asofdate or inactivetime is null)");
                      anBDIMappingSet.setOrderBy("activetime desc");
                      anBDIMappingSet.reset();

                      MboRemote anBDIMapping = anBDIMappingSet.getMbo(0);
                      if (anBDIMapping != null)
                      {
                          String mapCode = anBDIMapping.getString("map");
                          if (!mapCode.equals("SEI") &&
                              !mapCode.equals("SED") &&
                              !mapCode.equals("SMM"))
                              mapCode = "SEO";
                          setColor(PlusASAItemStatus.
                                   getColor(getBoolean("nonserialized"), mapCode));
                      }
                      else
                          setColor(PlusASAItemStatus.
                                   getColor(getBoolean("nonserialized"), "SEO"));
                  }
                  else
                  {
                      MboRemote asset =
                          getMboSet("$ASSET", "ASSET", "assetid = :assetid").
                          getMbo(0);
                      if (asset != null)
                          line.append(PlusARap.RPad(asset.getString("assetnum"),
                                                    12) + " ");
                      else
                          line.append(PlusARap.RPad("-", 12) + " ");

                      if (getBoolean("nonserialized"))
                      {
                          // get quantity
                          double qty = getMboSet("$NONSERIALIZEDQTY",
                                                 "PLUSASANONSERIAL",
                                                 "onoffid = :plusasaonoffid and transtime <= :asofdate").
                              sum("quantity");
                          line.append(PlusARap.RPad(">> Qty:" + qty + " <<",
                                                    16) + " ");
                      }
                      else
                      {
                          // get serial number
                          MboSetRemote saAssetSNSet =
                              getMboSet("$PLUSASAASSETSN", "PLUSASAASSETSN",
                                        "assetid = :assetid and transtime <= :asofdate");
                          saAssetSNSet.setOrderBy("transtime desc");
                          saAssetSNSet.reset();

                          MboRemote saAssetSN = saAssetSNSet.getMbo(0);
                          if (saAssetSN == null)
                          {
                              saAssetSNSet =
                                  getMboSet("$PLUSASAASSETSNF", "PLUSASAASSETSN",
                                            "assetid = :assetid");
                              saAssetSNSet.setOrderBy("transtime");
                              saAssetSNSet.reset();
                              saAssetSN = saAssetSNSet.getMbo(0);
                          }
                          if (saAssetSN != null && !saAssetSN.isNull("serial"))
                              line.append(PlusARap.RPad(saAssetSN.getString("serial"), 16) +
                                          " ");
                          else
                              line.append(PlusARap.RPad("-", 16) + " ");
                      }

                      // The catalog lookup uses the same fallback: latest at asofdate, else
                      // earliest ever.
                      MboSetRemote saAssetCatSet =
                          getMboSet("$PLUSASAASSETCAT", "PLUSASAASSETCAT",
                                    "assetid = :assetid and transtime <= :asofdate");
                      saAssetCatSet.setOrderBy("transtime desc");
                      saAssetCatSet.reset();

                      MboRemote saAssetCat = saAssetCatSet.getMbo(0);
                      if (saAssetCat == null)
                      {
                          saAssetCatSet =
                              getMboSet("$PLUSASAASSETCATF", "PLUSASAASSETCAT",
                                        "assetid = :assetid");
                          saAssetCatSet.setOrderBy("transtime");
                          saAssetCatSet.reset();
                          saAssetCat = saAssetCatSet.getMbo(0);
                      }
                      if (saAssetCat != null)
                      {

                          MboRemote caCat =
                              saAssetCat.getMboSet("$PLUSACACAT", "PLUSACACAT",
                                                    "plusacacatid = :catid").
                              getMbo(0);
                          if (caCat != null)
                              line.append(PlusARap.RPad(caCat.getString("item"), 30) +
                                          " ");
                          else
                              line.append(PlusARap.RPad("-", 30) + " ");
                      }
                      else
                          line.append(PlusARap.RPad("-", 30) + " ");

                      // get to status
                      MboSetRemote anBDIStatusSet =
                          getMboSet("$PLUSAANBDISTATUS", "PLUSAANBDISTATUS",
                                    "assetid = :assetid and currentconfig = :yes and statusedtime <= :asofdate");
                      anBDIStatusSet.setOrderBy("statusedtime desc");
                      anBDIStatusSet.reset();

                      // With no status row, the node color is left unchanged.
                      MboRemote anBDIStatus = anBDIStatusSet.getMbo(0);
                      if(anBDIStatus != null)
                         setColor(PlusASAItemStatus.
                                  getColor(getBoolean("nonserialized"),
                                           anBDIStatus.getString("status")));
                  }
              } catch (RemoteException e)
              {
                  e.printStackTrace();
              } catch (MXException e)
              {
                  e.printStackTrace();
              }
          }

          return line.toString();
      }


      /**
       * Returns the icon of the first item of this node's build, or null when there is no build,
       * no item, no icon or an error.
       */
      public String displayImage()
      {
          try {
              if (isNull("buildid"))
                  return null; // not one of our nodes

              MboRemote cmBuild = getMboSet("$PLUSACMBUILD", "PLUSACMBUILD",
                                            "plusacmbuildid = :buildid").
                  getMbo(0);
              if (cmBuild == null)
                  return null;

              MboRemote cmBuildItem =
                  cmBuild.getMboSet("PLUSACMBUILDITEM").getMbo(0);
              if (cmBuildItem == null || cmBuildItem.isNull("icon"))
                  return null;

              return cmBuildItem.getString("icon");
          } catch (RemoteException e)
          {
              e.printStackTrace();
          } catch (MXException e)
          {
              e.printStackTrace();
          }
          return null;
      }
          ////////////////////////////////////////////


      public String getChildren()
       throws RemoteException, MXException
      {
          // Returns the cached list when present. Otherwise it builds this asset's id plus every
          // descendant active at asofdate, depth first. For example, asset 100 with children 101
          // and 102, where 101 has child 105, gives "100,101,105,102".
          if (isNull("assetid"))
              return null; // An empty tree position does not have children.
          if (m_Decendants != null)
              return m_Decendants;


          Connection con = null;
          try {
              // as of date
            if(isNull("asofdate"))
                setValue("asofdate", MXServer.getMXServer().getDate(), 11L);

              SqlFormat sqf =
                  new SqlFormat(this,
                                "ontime <= :asofdate and (offtime > :asofdate or offtime is null)");

              con = getMboServer().
                  getDBConnection(getUserInfo().getConnectionKey());
              m_Decendants =
                      getChildren(sqf.format(), con, new StringBuffer(new StringBuffer().append("").append(getLong("assetid")).toString()), getLong("assetid")).toString();
              return m_Decendants;
          } catch (SQLException e)
              {
                  // SQL errors are logged and rethrown with this record's identifier, and the
                  // connection is freed in the finally block.
                  if (getSqlLogger().isErrorEnabled())
                      getSqlLogger().error(e);
                  Object[] params =
                      new Object[]{new Integer(e.getErrorCode()).toString(),
                      getRecordIdentifer()};
                  throw new MXSystemException("system", "sqlWithIdentifier",
                                              params, e);
              }
          finally {
              if (con != null)
                  getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
          }
          }

          /**
           * Each call opens a statement for one parent and recurses into each child before reading
           * the next row, so as many statements are open at once as the tree is deep. Rows without
           * an asset are skipped, since empty positions have no children.
           */
          private StringBuffer getChildren(String where, Connection con, StringBuffer children, long child)
              throws RemoteException, MXException, SQLException
          {
              PreparedStatement pstmt =
              con.prepareStatement("select assetid from plusasaonoff where parentassetid = " + child + " and assetid is not null and " + where);

                ResultSet rs = pstmt.executeQuery();

                while (rs.next())
                {
                    child = rs.getLong(1);
                    children.append("," + child);
                    getChildren(where, con, children, child);
                }

        rs.close();
        pstmt.close();
        return children;
    }

    /**
     * Walks up parent nodes until it reaches a record flagged isenditem, which may be this record;
     * it returns null if the top is passed without one.
     */
    public MboRemote eiSAOnOff() throws RemoteException, MXException
    {
        if (getBoolean("isenditem"))
            return this;

        MboRemote m_parentNode = parentSAOnOff();
        if (m_parentNode == null)
            return null;

        return ((PlusASAOnOffRemote)m_parentNode).eiSAOnOff();
    }

    /**
     * Uses m_Parent when known. Otherwise it loads the record whose assetid is this record's
     * parent asset and that is active at asofdate, caches the first row and returns it, or null
     * when none matches.
     */
    public MboRemote parentSAOnOff() throws RemoteException, MXException
    {
        if (m_Parent != null)
            return (MboRemote)m_Parent;

        if (isNull("parentassetid"))
            return null; // A top level node

        SqlFormat sqf =
            new SqlFormat(this,
                          "assetid = :parentassetid and " +
                          "ontime <= :asofdate and (offtime is null or offtime > :asofdate)");

        MboSetRemote ms =
            MXServer.getMXServer().getMboSet("PLUSASAONOFF", getUserInfo());
        ms.setWhere(sqf.format());
        ms.reset();
        ms.getMbo(0);
        m_Parent = (RapTreeNode)ms.getMbo(0);

        return (MboRemote)m_Parent;
    }

    /**
     * The end item above this record's own end item, found by stepping to the end item's parent
     * and searching upward again.
     */
    public MboRemote nhEISAOnOff() throws RemoteException, MXException
    {
        MboRemote sys = eiSAOnOff();
        if (sys == null)
            return null;
        MboRemote p = ((PlusASAOnOffRemote)sys).parentSAOnOff();
        if (p == null)
            return null;
        return ((PlusASAOnOffRemote)p).eiSAOnOff();
    }

    /**
     * Looks under this record's end item for the build whose model is the parent node's model, at
     * this record's lcn and alc.
     */
    public MboRemote eiInstallPointBuild() throws RemoteException, MXException
    {
        MboRemote sys = eiSAOnOff();
        if (sys == null)
            return null;

        MboRemote p = parentSAOnOff();
        if (p == null)
            return null;

        SqlFormat sqf =
        new SqlFormat(this, "modelid = :1 and lcn = :lcn and alc = :alc");
        sqf.setLong(1, p.getLong("modelid"));

        MboRemote cmBuild = sys.getMboSet("$PLUSACMBUILD_INSTALLPOINT", "PLUSACMBUILD", sqf.format()).getMbo(0);
        return cmBuild;
    }

    /**
     * Loaded once by getRelatedBuild. Because a null result is never cached as found, the lookup
     * repeats while no build matches.
     */
    private MboRemote relatedBuild = null;

    /**
     * A build with any linear expression makes the node linear; a node with no build is never
     * linear.
     */
    public boolean isLinear() throws RemoteException, MXException
    {
        if (getRelatedBuild() == null)
            return false;
        else
            return !relatedBuild.isNull("linearexpression");
    }

      public boolean isNonSerialized() throws RemoteException, MXException
      {
          if (getRelatedBuild() == null)
              return false;
          else
              return  relatedBuild.getBoolean("NonSerialized");
      }

    /**
     * Loads only when buildid is set and non-zero. After a build is found, later changes to
     * buildid do not reload it.
     */
    public MboRemote getRelatedBuild() throws RemoteException, MXException
    {
        if (relatedBuild == null && !isNull("buildid") && getLong("buildid") != 0)
        {
            relatedBuild = getMboSet("$PLUSACMBUILD", "PLUSACMBUILD", "plusacmbuildid = :buildid").getMbo(0);
        }
        return relatedBuild;
    }

    public boolean lifeOffsetsEnabled()
        throws RemoteException, MXException
    {
        // The PLUSAOFFSETS setting is read at the org or site level that getOrgSiteForMaxvar
        // chooses for this record.
        return getMboServer().getMaxVar().getBoolean("PLUSAOFFSETS", getOrgSiteForMaxvar("PLUSAOFFSETS"));
    }
}
