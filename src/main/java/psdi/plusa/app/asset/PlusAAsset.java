/*
 * Extends the base asset record with configuration tracking. On each load it locks the
 * configuration fields, recomputes the end-item flag with a direct query, and colors the row from
 * the latest status record. When a new or re-categorized asset is saved, it seeds on/off,
 * configuration, registration, category and serial history rows from a matching build found by
 * findBuild. Deleting the asset removes its related history sets before the base delete. The
 * update methods pick the newest history row by transtime and copy its values back onto the asset.
 * createTran and createEmptyNextHigher write their own record sets and save them at once,
 * separately from the asset's save.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import psdi.app.asset.Asset;
import psdi.app.common.MboSetEnumeration;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.plusa.app.plusasa.PlusASAOnOffRemote;
import psdi.plusa.app.plusasa.PlusASAServiceRemote;
import psdi.plusa.util.PlusACMLabelUtil;
import psdi.plusa.util.PlusACMSerial;
import psdi.plusa.util.PlusASAItemStatus;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class PlusAAsset extends Asset implements PlusAAssetRemote
{
    /**
     * Set to true by setModelInitialized and back to false only in init(); this class reads it
     * only through isModelInitialized, and treeLoaded and checkMeters follow the same pattern with
     * their own setters.
     */
    private boolean modelInitialized;
    private boolean treeLoaded;
    /**
     * True only while save() runs, including during super.save(); the finally block in save()
     * clears it even when an exception is thrown, so duringSave() reports save-time work to code
     * called from within the save.
     */
    private boolean duringSave;
    private boolean checkMeters;

    public PlusAAsset(MboSet ms)
        throws MXException, RemoteException
    {
        super(ms);
    }

    public boolean isModelInitialized()
    {
        return modelInitialized;
    }

    public void setModelInitialized()
    {
        modelInitialized = true;
    }

    public boolean isTreeLoaded()
        throws RemoteException
    {
        return treeLoaded;
    }

    public void setTreeLoaded()
        throws RemoteException
    {
        treeLoaded = true;
    }

    public boolean duringSave()
        throws RemoteException
    {
        return duringSave;
    }

    public boolean checkMeters()
        throws RemoteException
    {
        return checkMeters;
    }

    public void setCheckMeters()
        throws RemoteException
    {
        checkMeters = true;
    }

    /**
     * Resets all four flags right after the base init, so flags set by callers before a reload do
     * not carry over to the reloaded record.
     */
    public void init()
        throws MXException
    {
        super.init();

        modelInitialized = false;
        treeLoaded = false;
        duringSave = false;
        checkMeters = false;

        // READONLY is applied to these fields on every load, so any later change to them must
        // happen after init() or it is undone on the next load.
        setFieldFlag(new String[] { "plusareg", "plusanpreg",
                                    "plusamodel", "plusavariation",
                                    "plusarevision" }, MboConstants.READONLY, true);

        // The "plusanplocation" field follows the same read-only behavior as the "location" field
        setFieldFlag("plusanplocation", MboConstants.READONLY, getMboValue("location").isFlagSet(MboConstants.READONLY));


        // Make sure the plusaisenditem is up-to-date
        try
        {
            // Runs before the owner check, so the end-item flag is refreshed for owned and unowned
            // assets alike; refreshIsEndItem does nothing when plusacatid is null.
            refreshIsEndItem();

            // Because of this return, the serial-number lock and the row coloring below run only
            // for assets loaded without an owner.
            if (getOwner() != null)
            {// Skip the following when this asset has an owner
                return;
            }

            // An existing asset that already has a category gets a read-only serial number, while
            // new assets and uncategorized ones keep it editable at load time.
            if (!toBeAdded() && !isNull("plusacatid"))
            {
                setFieldFlag("serialnum", MboConstants.READONLY, true);
            }

            // Find the onoff applicable to this screen
            MboRemote  onoff  = null;
            MboRemote  owner  = getOwner();
            if ((owner != null) && owner.isBasedOn("PLUSASAONOFF") && (owner.getLong("assetid") == getLong("assetid")))
            {
                onoff  =  owner;
            }
            else
            {
                //  Get the onoff applicable to this screen
                MboSetRemote saonOffSet  =  getMboSet("PLUSASAONOFF");
                // First row of the PLUSASAONOFF relationship, or null when it returns none, in
                // which case plusarowcolor is left as it is.
                onoff   =  saonOffSet.getMbo(0);
            }

            if (onoff != null)
            {
                // Get the applicable status from plusaanbdistatus
                // Find the latest BDI status as of the as-of date
               MboSetRemote anbdistatusset  =  getMboSet("$PLUSAANBDISTATUS", "PLUSAANBDISTATUS"
                                                               , "assetid = :assetid and currentconfig = :yes and statusedtime <= :plusaasofdate");
               // The order must be set before reset() so the re-fetched set starts with the newest
               // statusedtime; the bind variables in the where clause are resolved against this
               // asset.
               anbdistatusset.setOrderBy("statusedtime desc");
               anbdistatusset.reset();

               MboRemote anbdistatus  = anbdistatusset.getMbo(0);    // Always take the latest status

               if (anbdistatus != null)
               {
                   String status  =  anbdistatus.getString("status");

                   // The color depends on both the status value and whether the on/off row is
                   // non-serialized, so the same status can map to different colors.
                   String color  =  PlusASAItemStatus.getColor(onoff.getBoolean("nonserialized"), status);

                   // A display-only value, so access checks, validation and field actions are
                   // skipped; this keeps the read-only flags set above from blocking it and avoids
                   // triggering other field logic.
                   setValue("plusarowcolor", color, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION | MboConstants.NOACTION);
               }
            }
        }
        catch (RemoteException ex)
        {
            ex.printStackTrace();
            // Any remote failure during the lookups is printed and rethrown as the generic
            // system/remoteexception message, so callers lose the original exception type.
            throw new MXApplicationException("system", "remoteexception");
        }
    }

    /**
     * History seeding runs only when plusacatid is set and modified; otherwise the method goes
     * straight to the base save. Child rows are added to relationship sets of this asset rather
     * than being saved directly here, except the transaction that createTran saves on its own.
     */
    public void save()
        throws MXException, RemoteException
    {
        // Set before any work and cleared in finally, so it stays true through the child-row
        // creation and super.save().
        duringSave  =  true;

        try
        {
            // When the plusacatid is changed, create the initial SA history records
            if (!isNull("plusacatid") && isModified("plusacatid"))
            {
                MboRemote  parent = null;
                MboRemote  cmBuild = null;

                String      personid     =  getUserInfo().getPersonId();
                String      comments     =  getMessage("plusaasset", "assetCreation");
                // One flag mask is reused for every seeded value: no access check, no validation,
                // no field action, so read-only fields such as plusareg can still be copied.
                long     type         =  MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION | MboConstants.NOACTION;
                Date        datetime     =  MXServer.getMXServer().getDate();

                // Assets created under a new-asset owner get their history comment from that
                // owner's message group instead of the asset's.
                if ((getOwner() != null) && getOwner().isBasedOn("PLUSANEWASSET"))
                {
                    comments  =  getMessage("plusanewas", "assetCreation");
                }

                // Existing on/off rows for this asset; whether this set is empty decides both
                // whether a build lookup is needed and whether a first on/off row is seeded.
                MboSetRemote  saonofs  =  getMboSet("$PLUSASAONOFF", "PLUSASAONOFF", "assetid = :assetid");

                // The build is looked up only when it will be used, for a first on/off row or for
                // a new asset; in every other case parent and cmBuild stay null.
                if (saonofs.isEmpty() || toBeAdded())
                {
                    parent   =  getParentMbo();
                    // findBuild treats an empty position as no position and then searches for
                    // builds whose position is null.
                    cmBuild  =  findBuild(parent, getLong("plusacatid"), getString("plusaposition"));
                }

                MboRemote  saoo  =  null;

                if (saonofs.isEmpty())
                {
                    if (cmBuild == null)
                    {
                        // A first on/off row cannot be filled without a build, so the save is
                        // stopped with noCMBuild before any child row is added.
                        throw new MXApplicationException("plusaasset", "noCMBuild");
                    }

                    // The new on/off row is opened at the current server time with no offtime set
                    // here; parentassetid is filled only when a parent asset was found.
                    saoo  =  saonofs.add();

                    saoo.setValue("ontime", datetime, type);

                    if (parent != null)
                    {
                        saoo.setValue("parentassetid", parent.getLong("assetid"), type);
                    }

                    // Stays null when the build has no position; the same value goes to the on/off
                    // row and to the label utility.
                    String  position  =  null;

                    if (!cmBuild.isNull("position"))
                    {
                        position  =  cmBuild.getString("position");
                        saoo.setValue("position", position, type);
                    }

                    saoo.setValue("lcn", cmBuild.getString("lcn"), type);
                    saoo.setValue("alc", cmBuild.getString("alc"), type);
                    saoo.setValue("nonserialized", cmBuild.getBoolean("nonserialized"), type);

                    // Only the first build item is used; with none, the on/off row gets no name
                    // and no label.
                    MboRemote  builditem  =  cmBuild.getMboSet("PLUSACMBUILDITEM").getMbo(0);

                    if (builditem != null)
                    {
                        saoo.setValue("name", builditem.getString("name"), type);

                        String  labelSystem  =  null;

                        // The model is looked up through the build item's modelid; a missing model
                        // or a blank labelsystem passes a null label system to the label utility.
                        MboRemote  acmodel  =  builditem.getMboSet("$PLUSACMMODEL", "PLUSACMMODEL", "plusacmmodelid = :modelid").getMbo(0);

                        if ((acmodel != null) && !acmodel.isNull("labelsystem"))
                        {
                            labelSystem  =  acmodel.getString("labelsystem");
                        }

                        // Populate the label
                        PlusACMLabelUtil  acmlabelutil  =  new PlusACMLabelUtil(getUserInfo(),
                                                                                cmBuild.getUniqueIDValue(),
                                                                                builditem.getUniqueIDValue(),
                                                                                labelSystem,
                                                                                position);
                        saoo.setValue("label", acmlabelutil.getLabel(), type);
                    }

                    // If the asset is an end item and the model information is not set,
                    // take it from the new onoff record
                    if (isNull("plusamodelid") && getBoolean("plusaisenditem"))
                    {
                        // modelid, configid and revisionid are read back from the new on/off row;
                        // this method does not set them on saoo itself, so they are whatever that
                        // row holds at this point.
                        setValue("plusamodelid", saoo.getLong("modelid"), type);
                        setValue("plusaconfigid", saoo.getLong("configid"), type);
                        setValue("plusarevisionid", saoo.getLong("revisionid"), type);
                    }
                }

                MboRemote  mbo  =  null;

                // Populate plusasaeiconfig if asset is enditem
                if (toBeAdded())
                {
                    // The seeding for a new asset needs a build even when an on/off row already
                    // existed and none was created above.
                    if (cmBuild == null)
                    {
                        throw new MXApplicationException("plusaasset", "noCMBuild");
                    }

                    if (getBoolean("plusaisenditem"))
                    {
                        // Only add the initial configuration if there's none
                        saonofs  =  getMboSet("$PLUSASAEICONFIG", "PLUSASAEICONFIG", "assetid = :assetid");

                        if (saonofs.isEmpty())
                        {
                            mbo = saonofs.add();

                            // The configuration row copies the asset's model, config and revision
                            // ids, which may have just been filled from the on/off row above.
                            mbo.setValue("modelid",     getLong("plusamodelid"), type);
                            mbo.setValue("configid",    getLong("plusaconfigid"), type);
                            mbo.setValue("revisionid",  getLong("plusarevisionid"), type);
                            mbo.setValue("assetid",     getLong("assetid"), type);
                            mbo.setValue("personid",    personid, type);
                            mbo.setValue("transtime",   datetime, type);
                            mbo.setValue("commentstext",  comments, type);
                        }

                        // Also add the initial registration if available and no other registration records exist
                        if (!isNull("plusareg"))
                        {
                            saonofs  =  getMboSet("$PLUSASAEIREG", "PLUSASAEIREG", "assetid = :assetid");

                            if (saonofs.isEmpty())
                            {
                                mbo = saonofs.add();

                                mbo.setValue("registration",  getString("plusareg"), type);
                                mbo.setValue("commentstext",  comments, type);
                            }
                        }
                    }

                    // The top asset is inherited from the parent's plusatopassetid; a new asset
                    // without a parent keeps its current plusatopassetid.
                    if (parent != null)
                    {
                        setValue("plusatopassetid", parent.getLong("plusatopassetid"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION | MboConstants.NOACTION);
                    }

                    // Ensures a pending transaction exists for the top asset; createTran saves
                    // that transaction set immediately, apart from this asset's save.
                    createTran();

                    // Adds a warning, without failing the save, when the entered position differs
                    // from the build's position; a null on either side is shown as the text null,
                    // and owned assets get no warning.
                    if (getOwner() == null && !getString("plusaposition").equals(cmBuild.getString("position")))
                    {
                        ((MboSet) this.getThisMboSet()).addWarning(new MXApplicationException
                                ("plusaasset", "changedPosition", new Object[]{isNull("plusaposition") ? "null" : getString("plusaposition"),
                                                                               cmBuild.isNull("position") ? "null" : cmBuild.getString("position")}));
                    }
                }

                // Create the initial plusasaassetcat entry if there's none
                saonofs   =  getMboSet("$PLUSASAASSETCAT", "PLUSASAASSETCAT", "assetid = :assetid");

                if (saonofs.isEmpty())
                {
                    mbo = saonofs.add();

                    mbo.setValue("catid",         getLong("plusacatid"), type);
                    mbo.setValue("commentstext",  comments, type);
                }

                // Populate plusasaassetsn if serial number is not blank
                if (!isNull("serialnum"))
                {
                    saonofs   =  getMboSet("$PLUSASAASSETSN", "PLUSASAASSETSN", "assetid = :assetid");

                    if (saonofs.isEmpty())
                    {
                        mbo = saonofs.add();

                        mbo.setValue("serial",        getString("serialnum"), type);
                        mbo.setValue("commentstext",  comments, type);
                    }
                }
            }

            // Runs after all child rows are added, so the base save sees the updated plusamodelid,
            // plusaconfigid, plusarevisionid and plusatopassetid values.
            super.save();
        }
        finally
        {
            duringSave  =  false;
        }
    }

    /**
     * Marks nine related sets, each limited to this assetid, for deletion with the same type
     * flags; if any deleteAll throws, the base delete is never reached.
     */
    public void delete(long type)
        throws MXException, RemoteException
    {
        // Must also delete the asset category history upon asset deletion
        MboSetRemote  saassetset  =  getMboSet("$PLUSASAASSETCAT", "PLUSASAASSETCAT", "assetid = :assetid");
        saassetset.deleteAll(type);

        // Must also delete the asset serial history upon asset deletion
        saassetset  =  getMboSet("$PLUSASAASSETSN", "PLUSASAASSETSN", "assetid = :assetid");
        saassetset.deleteAll(type);

        // Must also delete the SA configuration history upon asset deletion
        saassetset  =  getMboSet("$PLUSASAEICONFIG", "PLUSASAEICONFIG", "assetid = :assetid");
        saassetset.deleteAll(type);

        // Must also delete the SA registration history upon asset deletion
        saassetset  =  getMboSet("$PLUSASAEIREG", "PLUSASAEIREG", "assetid = :assetid");
        saassetset.deleteAll(type);

        // Must also delete the SA onoff history upon asset deletion
        saassetset  =  getMboSet("$PLUSASAONOFF", "PLUSASAONOFF", "assetid = :assetid");
        saassetset.deleteAll(type);

        // Must also delete the BDI status upon asset deletion
        saassetset  =  getMboSet("$PLUSAANBDISTATUS", "PLUSAANBDISTATUS", "assetid = :assetid");
        saassetset.deleteAll(type);

        // Must also delete the BDI mapping upon asset deletion
        saassetset  =  getMboSet("$PLUSANBDIMAPPING", "PLUSANBDIMAPPING", "assetid = :assetid");
        saassetset.deleteAll(type);

        // Must also delete the LF event upon asset deletion
        saassetset  =  getMboSet("$PLUSALFEVENT", "PLUSALFEVENT", "assetid = :assetid");
        saassetset.deleteAll(type);

        // Must also delete the TR asset records upon asset deletion
        saassetset  =  getMboSet("$PLUSATRASSET", "PLUSATRASSET", "assetid = :assetid");
        saassetset.deleteAll(type);

        // The base delete runs last, after every related history set has been marked.
        super.delete(type);
    }

    /**
     * After the base copy, read-only flags on the copy are chosen from this source record: a
     * categorized source locks itemnum on the copy, and an end item also unlocks the five
     * configuration fields that init() locks; an uncategorized source with an itemnum locks
     * plusaitem instead.
     */
    public MboRemote duplicate()
        throws MXException, RemoteException
    {
        MboRemote asset  =  super.duplicate();

        if (!isNull("plusacatid"))
        {
      		asset.setFieldFlag("itemnum",  MboConstants.READONLY,  true);

            if (getBoolean("plusaisenditem"))
            {
                asset.setFieldFlag(new String[] { "plusareg", "plusanpreg",
                                                  "plusamodel", "plusavariation",
                                                  "plusarevision" }, MboConstants.READONLY, false);
            }
        }
        else if (!isNull("itemnum"))
        {
            asset.setFieldFlag("plusaitem", MboConstants.READONLY, true);
        }


        return asset;
    }


    /**
     * plusatopassetid is never copied, so a duplicate does not inherit the source's top asset;
     * every other field follows the base rule.
     */
    protected boolean skipCopyField(MboValueInfo mvi)
        throws RemoteException, MXException
    {
        if (mvi.getAttributeName().equalsIgnoreCase("plusatopassetid"))
        {
            return true;
        }
        return super.skipCopyField(mvi);
    }

    /******************************************************************
     * Refresh the flag representing the asset category is also an end item
     * @throws MXException
     * @throws RemoteException
     */
    public void refreshIsEndItem()
        throws MXException, RemoteException
    {
        // With a null plusacatid nothing is queried or changed, so any earlier plusaisenditem
        // value is kept.
        if (!isNull("plusacatid"))
        {
            try
            {
                // Use java jdbc instead of SQL query to return results
                Connection con = getMboServer().getDBConnection(getUserInfo().getConnectionKey());

                // Returns a row when any build linked to a build item of this category has
                // indicator 'E'; only existence matters. The category id is appended as a number,
                // e.g. catid 42 gives "... where a.catid = 42 and exists ...".
                PreparedStatement pstmt = con.prepareStatement(new StringBuffer()
                                .append("select 1 from plusacmxcat a where a.catid = ")
                                .append(getLong("plusacatid"))
                                .append(" and exists (select 1 from plusacmbuild where builditemid = a.builditemid and indicator = 'E')")
                                .toString());

                ResultSet rs = pstmt.executeQuery();

                if (rs.next())
                {
                    // Only NOACCESSCHECK is used, so the validation and field actions of
                    // plusaisenditem still run on this write.
                    setValue("plusaisenditem", true, MboConstants.NOACCESSCHECK);
                }
                else
                {
                    setValue("plusaisenditem", false, MboConstants.NOACCESSCHECK);
                }

                rs.close();
                pstmt.close();
            }
            catch (SQLException sqle)
            {
                if (getSqlLogger().isErrorEnabled())
                {
                    getSqlLogger().error(sqle);
                }

                // The SQL error code and record identifier become message parameters, and the
                // original exception is kept as the cause.
                Object[] params = { new Integer(sqle.getErrorCode()).toString(),
                                    getRecordIdentifer() };
                throw new MXSystemException("system", "sqlWithIdentifier", params, sqle);
            }
            finally
            {
                // The connection key is released in finally, so it is given back whether or not
                // the query succeeds.
                getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
            }
        }
    }


    /**
     * Set by setCreateTran and read by checkCreateTran; nothing in this class sets it back to
     * false, so once set every later checkCreateTran call runs createTran.
     */
    private boolean createTran  =  false;

    public void setCreateTran()
        throws RemoteException
    {
        createTran  =  true;
    }

    public void checkCreateTran()
        throws RemoteException, MXException
    {
        if (createTran)
        {
            createTran();
        }
    }


    /**
     * Resolves the top asset, then adds a transaction row only when none with priority above zero
     * exists for it, so repeated calls from children of the same top asset do not add more pending
     * rows.
     */
    public void createTran()
        throws RemoteException, MXException
    {
        MboRemote  topasset  =  null;

        if (!isNull("plusatopassetid"))
        {
            // The PLUSATOPASSET relationship is followed only when plusatopassetid is set; an id
            // that resolves to no row also falls back to this asset.
            MboSetRemote  topassetset  =  getMboSet("PLUSATOPASSET");
            topasset  =  topassetset.getMbo(0);
        }

        topasset  =  ((topasset == null) ? this : topasset);    // Without a top asset, this asset is the top asset

        // Check if an AN transaction is already pending against this asset
        MboSetRemote  mboset  =  topasset.getMboSet("$CREATE_ANTRAN", "PLUSAANTRAN", "assetid = :assetid and priority > 0");
        MboRemote  mbo  =  mboset.getMbo(0);

        if (mbo == null)
        {
            mbo = mboset.add();
            mbo.setValue("assetid", topasset.getLong("assetid"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION | MboConstants.NOACTION);
      	    mbo.setValue("priority", 2, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION | MboConstants.NOACTION);
      	    // The transaction set is saved at once, whether or not the calling asset is saved
      	    // afterwards.
      	    mboset.save();
        }
    }

    /**
     * Takes the edited category history set, finds its newest non-deleted row by transtime and, if
     * that row is also the newest stored row not marked deleted, validates the serial number and
     * copies catid and item onto the asset. Example: rows at 09:00 (kept) and 10:00 (marked
     * deleted) give lastMbo 09:00; the stored scan skips 10:00 as deleted, reaches 09:00 with the
     * same id, and applies its catid.
     */
    public void updateAssetCat(MboSetRemote mboset)
        throws RemoteException, MXException
    {
        MboRemote  lastMbo  =  null;
        ArrayList deletedIDs = new ArrayList();    // Keep track of deleted ID's, ignore the deleted entries

        //  First find the last non-deleted entry if available (non-ignored)
        for (MboRemote mbo = mboset.moveFirst(); mbo != null; mbo = mboset.moveNext())
        {
            if (mbo.toBeDeleted())
            {
                deletedIDs.add(new Long(mbo.getUniqueIDValue()));
            }
            else
            {
                // Ties keep the row found first, because only a strictly later transtime replaces
                // lastMbo.
                if ((lastMbo == null) || mbo.getDate("transtime").after(lastMbo.getDate("transtime")))
                {
                    lastMbo  =  mbo;
                }
            }
        }

        if (lastMbo != null)        // Only a non-deleted entry is set at the PlusA asset
        {
            // Make sure this is the last unignored entry in PlusASAAssetCat
            MboSetRemote  saassetcatset  =  getMboSet("$PLUSASAASSETCAT", "PLUSASAASSETCAT", "assetid = :assetid");
            saassetcatset.setOrderBy("transtime desc");
            saassetcatset.reset();

            // Only the first stored row not marked deleted is examined; the loop exits at that
            // row, either by the early break or after copying values.
            for (MboRemote saassetcat = saassetcatset.moveFirst(); saassetcat != null; saassetcat = saassetcatset.moveNext())
            {
                if (deletedIDs.contains(new Long(saassetcat.getUniqueIDValue())))   //  (Ignore deleted)
                {
                    continue;
                }

                // Goes on only when the stored row is lastMbo itself or older than it; a stored
                // row newer than lastMbo leaves the asset unchanged.
                if (!((lastMbo.getUniqueIDValue() == saassetcat.getUniqueIDValue())
                                    || lastMbo.getDate("transtime").after(saassetcat.getDate("transtime"))))
                {
                    break;
                }

                // Validate serial#
                MboRemote  acat  =  lastMbo.getMboSet("$PLUSACACAT", "PLUSACACAT", "plusacacatid = :catid").getMbo(0);
                if (!isNull("serialnum") && !acat.isNull("serialformat"))
                {
                    if (!PlusACMSerial.validateSerial(acat, getString("serialnum")))
                    {
                        throw new MXApplicationException("plusaasset", "invalidSerialNum", new Object[] {acat.getString("serialformat")});
                    }
                }

                // NOACCESSCHECK lets these writes go through even on a record whose fields are
                // read-only.
                setValue("plusacatid", lastMbo.getLong("catid"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION | MboConstants.NOACTION);
                setValue("plusaitem",  lastMbo.getString("item"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION | MboConstants.NOACTION);

                break;
            }
        }

        // The passed set is saved in every case, including when every row was marked deleted and
        // no asset value changed.
        mboset.save();
    }

    /**
     * Copies the registration of the newest PLUSASAEIREG row by transtime into plusanpreg, or
     * clears it when there is none; plusareg is not touched.
     */
    public void updateRegistration()
        throws RemoteException, MXException
    {
        MboSetRemote  saeiregset  =  getMboSet("$PLUSASAEIREG", "PLUSASAEIREG", "assetid = :assetid");
        saeiregset.setOrderBy("transtime desc");
        saeiregset.reset();

        MboRemote  saeireg = saeiregset.getMbo(0);
        if (saeireg != null)
        {
            // NOACCESSCHECK is needed because init() marks plusanpreg read-only.
            setValue("plusanpreg", saeireg.getString("registration"), MboConstants.NOACCESSCHECK);
        }
        else
        {
            setValueNull("plusanpreg", MboConstants.NOACCESSCHECK);
        }
    }

    /**
     * Works like the category version but for serial numbers. It returns without change when a
     * stored row not marked deleted is later than the newest row of the passed set. Otherwise the
     * newest passed row's serial is validated against the asset's category format and written to
     * serialnum.
     */
    public void updateAssetSerial(MboSetRemote mboset)
        throws RemoteException, MXException
    {
        MboRemote  lastMbo  =  null;
        ArrayList deletedIDs = new ArrayList();    // Keep track of deleted ID's, ignore the deleted entries

        //  First find the last non-deleted entry if available (non-ignored)
        for (MboRemote mbo = mboset.moveFirst(); mbo != null; mbo = mboset.moveNext())
        {
            if (mbo.toBeDeleted())
            {
                deletedIDs.add(new Long(mbo.getUniqueIDValue()));
            }
            else
            {
                if ((lastMbo == null) || mbo.getDate("transtime").after(lastMbo.getDate("transtime")))
                {
                    lastMbo  =  mbo;
                }
            }
        }

        // Make sure this is the last unignored entry in PlusASAAssetSN
        MboSetRemote  saassetsnset  =  getMboSet("$PLUSASAASSETSN", "PLUSASAASSETSN", "assetid = :assetid");
        saassetsnset.setOrderBy("transtime desc");
        saassetsnset.reset();

        MboRemote  saassetsn  =  saassetsnset.moveFirst();

        while (saassetsn != null)
        {
            if (deletedIDs.contains(new Long(saassetsn.getUniqueIDValue())))    // (Ignore deleted)
            {
                saassetsn  =  saassetsnset.moveNext();
                continue;
            }

            // Only a strictly later stored row stops the update; an equal transtime falls through,
            // and the passed set's row is applied.
            if (lastMbo.getDate("transtime").before(saassetsn.getDate("transtime")))
            {
                return;
            }

            break;  // Only get here for the latest unignored entry
        }

        if (lastMbo == null)
        {
            // With no non-deleted row in the passed set, the asset's serial number is emptied.
            setValueNull("serialnum", MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION | MboConstants.NOACTION);
        }
        else
        {
            // Validate serial#
            MboRemote  acat  =  getMboSet("PLUSACACAT").getMbo(0);
            if (!lastMbo.isNull("serial") && !acat.isNull("serialformat"))
            {
                if (!PlusACMSerial.validateSerial(acat, lastMbo.getString("serial")))
                {
                    throw new MXApplicationException("plusaasset", "invalidSerialNum", new Object[] {acat.getString("serialformat")});
                }
            }

            // NOACCESSCHECK lets this write succeed even when init() has made serialnum read-only
            // for an existing categorized asset.
            setValue("serialnum", lastMbo.getString("serial"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION | MboConstants.NOACTION);
        }
    }


    /**************************************************************
     *  Get the current asset revision
     */
    public int  getRevision()
        throws RemoteException, MXException
    {
        int  currentRev  =  -1;

        // First get the asset revision (if available)
        if (!isNull("plusarevisionid"))
        {
            MboRemote  revision  =  getMboSet("$PLUSACMREVISION_GETREVISION", "PLUSACMREVISION",
                                              "plusacmrevisionid = :plusarevisionid").getMbo(0);

            if (revision != null)
            {
                currentRev  =  revision.getInt("revision");

                if (revision.getBoolean("autoupgradeoptout"))
                {
                    return  currentRev;
                }
            }
        }

        if (isNull("plusamodelid"))     // Asset has no model, cannot come up with a revision
        {
            return  currentRev;
        }

        // Look up the current revision of the asset's build
        PlusASAServiceRemote  sbean  =  (PlusASAServiceRemote) MXServer.getMXServer().lookup("PLUSASA");
        MboSetRemote  onoffset  =  getMboSet("PLUSASAONOFF");
        MboRemote  onoff  =  onoffset.getMbo(0);
        // getMbo(0) can return null here; an asset with a model but no onoff keeps its current
        // revision.
        if (onoff == null)
        {
            return currentRev;
        }
        // The build id comes from the first PLUSASAONOFF row, the same row init() uses for
        // coloring.
        MboRemote  cmRevision = sbean.getRevision(onoff.getLong("buildid"), getUserInfo());

        if (cmRevision == null)
        {
            return currentRev;
        }

        return cmRevision.getInt("revision");
    }


    /*********************************************************************************
     * Find the CM build matching the asset category, in the context of the parent asset.
     * @param parentAsset:  The parent asset whose build serves as the context, or null
     * return PlusACMBuild MBO
     */
    public MboRemote findBuild(MboRemote parentAsset, long catID, String position)
        throws RemoteException, MXException
    {
        // An explicitly set plusabuildid wins whenever it resolves to a build; the category,
        // parent and position arguments are then ignored.
        if (!isNull("plusabuildid"))       // If plusabuildid is set
        {
            MboSetRemote cmbuildset = MXServer.getMXServer().getMboSet("PLUSACMBUILD", getUserInfo());
            MboRemote cmbuild = cmbuildset.getMboForUniqueId(getLong("plusabuildid"));  // Return the build being set

            if (cmbuild != null)
            {
                return cmbuild;
            }  // Else fall through
        }

        long      buildID       =  0;
        MboRemote owner         =  getOwner();

        // The parent's own plusabuildid is used only inside a new-sub or new-asset owner;
        // otherwise the parent's first on/off row supplies the build, and buildID stays 0 when it
        // has none.
        if (parentAsset != null)
        {
            if ((parentAsset.getLong("plusabuildid") != 0) && (owner != null) &&
                    ( owner.isBasedOn("PLUSANEWSUB") ||  owner.isBasedOn("PLUSANEWASSET")))
            {
                buildID  =  parentAsset.getLong("plusabuildid");
            }
            else
            {
                //  Get the onoff of the parent asset
                MboSetRemote saonOffSet  =  parentAsset.getMboSet("PLUSASAONOFF");
                MboRemote    onoff   =  saonOffSet.getMbo(0);

                if (onoff != null)
                {
                    buildID  =  onoff.getLong("buildid");
                }
            }
        }

        // Find the applicable build by the parent build and category
        StringBuffer sql = new StringBuffer();

        // Both queries share this base condition; oksqf is built before any position text is
        // appended, so the fallback query never filters on position.
        sql.append("builditemid in (select builditemid from plusacmxcat where catid = :1)");

        SqlFormat  sqf    = null;
        SqlFormat  oksqf  = null;

        if (parentAsset == null)    // Without a parent asset, exclude builds with indicator 'I'
        {
            sql.append(" and indicator != :2");

            oksqf = new SqlFormat(sql.toString());
            oksqf.setLong(1, catID);
            // The internal indicator 'I' is translated to the external value stored in the column
            // before binding, so the comparison matches the stored form.
            oksqf.setObject    (2, "PLUSACMBUILD", "INDICATOR",
                                MXServer.getMXServer().getMaximoDD().getTranslator()
                                .toExternalDefaultValue("PLUSACMINDICATOR", "I", null, null));

            // An empty position searches for builds with no position; any other value must match
            // exactly. Both forms reuse the same catID and indicator bindings.
            if (position.equals(""))
            {
                sqf = new SqlFormat(sql.append(" and position is null").toString());
                sqf.setLong(1, catID);
                sqf.setObject    (2, "PLUSACMBUILD", "INDICATOR",
                                 MXServer.getMXServer().getMaximoDD().getTranslator()
                                 .toExternalDefaultValue("PLUSACMINDICATOR", "I", null, null));
            }
            else
            {
                sqf = new SqlFormat(sql.append(" and position = :3").toString());
                sqf.setLong(1, catID);
                sqf.setObject(2, "PLUSACMBUILD", "INDICATOR",
                                 MXServer.getMXServer().getMaximoDD().getTranslator()
                                 .toExternalDefaultValue("PLUSACMINDICATOR", "I", null, null));
                sqf.setObject(3, "PLUSACMBUILD", "POSITION", position);
            }
        }
        else
        {
            // A buildID of 0 or an id with no build leaves cmbuild null, which leaves sqf null and
            // makes findBuild return null.
            MboRemote cmbuild =
              MXServer.getMXServer().getMboSet("PLUSACMBUILD", getUserInfo()).getMboForUniqueId(buildID);

            if (cmbuild != null)
            {
                // Restricts to children of the parent build: same model, lcn starting with the
                // parent's lcn, indenture one deeper. A parent with lcn A1 and indenture 2 gives
                // the pattern A1% and indenture 3.
                sql.append(" and modelid = :2 and lcn like :3 and indenture = :4");
                oksqf = new SqlFormat(sql.toString());
                oksqf.setLong(1, catID);
                oksqf.setLong(2, cmbuild.getLong("modelid"));
                oksqf.setObject(3, "PLUSACMBUILD", "LCN", cmbuild.getString("lcn") + "%");
                oksqf.setInt(4, (cmbuild.getInt("indenture") + 1));

                if (position.equals(""))
                {
                    sqf = new SqlFormat(sql.append(" and position is null").toString());
                   sqf.setLong(1, catID);
                    sqf.setLong(2, cmbuild.getLong("modelid"));
                    sqf.setObject(3, "PLUSACMBUILD", "LCN", cmbuild.getString("lcn") + "%");
                    sqf.setInt(4, (cmbuild.getInt("indenture") + 1));
                }
                else
                {
                    // Position takes index 5 because indexes 1 to 4 are already bound for this
                    // branch.
                    sqf = new SqlFormat(sql.append(" and position = :5").toString());
                    sqf.setLong(1, catID);
                    sqf.setLong(2, cmbuild.getLong("modelid"));
                    sqf.setObject(3, "PLUSACMBUILD", "LCN", cmbuild.getString("lcn") + "%");
                    sqf.setInt(4, (cmbuild.getInt("indenture") + 1));
                    sqf.setObject(5, "PLUSACMBUILD", "POSITION", position);
                }
            }
        }

        if (sqf == null)
        {
            return null;
        }

        MboSetRemote cmbuildset = MXServer.getMXServer().getMboSet("PLUSACMBUILD", getUserInfo());
        cmbuildset.setWhere(sqf.format());
        cmbuildset.reset();

        if (cmbuildset.getMbo(0) ==  null)      // Specified position couldn't find a match, forget about it
        {
            cmbuildset.setWhere(oksqf.format());
            cmbuildset.reset();
        }

        // Returns the first match, or null when even the query without the position filter finds
        // none; no order is set on this set.
        return cmbuildset.getMbo(0);
    }


    /*******************************************************************************
     * When the asset has no open SA onoff record, create a new one starting at the
     * off time of its last onoff record, based on the matching build
     */
    public void createEmptyNextHigher(Date datetime, Long onoffid)
        throws RemoteException, MXException
    {
        long        assetid   =  getLong("assetid");
        UserInfo    userinfo  =  getUserInfo();

        // First check to see if this has any on-going on record
        String      wherestr  =  "assetid = :1 and offtime is null";

        // Leaves the given row out of the open-row check, so that row being open does not stop a
        // new one from being created.
        if (onoffid != null)
        {
            wherestr  =  wherestr + " and plusasaonoffid != " + onoffid;
        }

        SqlFormat sqf  = new SqlFormat(wherestr);
        sqf.setLong(1, assetid);

        MboSetRemote  saonoffset  =  MXServer.getMXServer().getMboSet("PLUSASAONOFF", userinfo);
        saonoffset.setWhere(sqf.format());
        saonoffset.reset();

        // Check to see if this has any SA onoff
        MboRemote     saonoff  =  saonoffset.getMbo(0);
        if (saonoff != null)    // Already on PlusASAOnOff, do nothing
        {
            return;
        }

        MboRemote     parentasset  =  null;
        String        position     =  "";
        Date          ontime       =  datetime;
        long          catid        =  0;
        // The category is read from a fresh copy of the asset fetched by assetuid, not from this
        // in-memory record, so unsaved category edits are not used; catid stays 0 if no asset is
        // found.
        MboRemote     asset        =  MXServer.getMXServer().getMboSet("ASSET", userinfo).getMboForUniqueId(getLong("assetuid"));

        if (asset != null)
        {
            catid  =  asset.getLong("plusacatid");
        }

        sqf  = new SqlFormat("assetid = :1 and offtime is not null");
        sqf.setLong(1, assetid);

        saonoffset  =  MXServer.getMXServer().getMboSet("PLUSASAONOFF", userinfo);
        saonoffset.setWhere(sqf.format());
        saonoffset.setOrderBy("offtime desc");
        saonoffset.reset();

        // Check to see if this has any SA onoff record with off time set
        saonoff  =  saonoffset.getMbo(0);
        if (saonoff != null)    // Take the context from the latest closed onoff record
        {
            // A closed row with no parent is reopened by clearing its offtime and saving, and no
            // new row is added.
            if (saonoff.isNull("parentassetid"))    // Top-level asset removed
            {
                saonoff.setValueNull("offtime", MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION | MboConstants.NOACTION);
                saonoffset.save();

                return;
            }

            // Use the off time of the last record as the on time of the new record
            parentasset  =  saonoff.getMboSet("PARENTASSET").getMbo(0);
            position     =  saonoff.getString("position");
            // The new row starts exactly at the last row's offtime; the datetime argument is used
            // only when there is no closed row.
            ontime       =  saonoff.getDate("offtime");

            MboRemote  cmbuild  =  saonoff.getMboSet("$PLUSACMBUILD", "PLUSACMBUILD", "plusacmbuildid = :buildid").getMbo(0);
            if (cmbuild != null)
            {
                // The indicator is translated to its internal value before comparing with 'E'. For
                // such a build the position comes from the build of the row returned by
                // eiSAOnOff(), and the parent is dropped so findBuild searches without parent
                // context.
                if (MXServer.getMXServer().getMaximoDD().getTranslator()
                            .toInternalString("PLUSACMINDICATOR", cmbuild.getString("indicator"), cmbuild)
                            .equals("E"))
                {
                    MboRemote eibuild  =  ((PlusASAOnOffRemote) saonoff).eiSAOnOff()
                                          .getMboSet("$PLUSACMBUILD", "PLUSACMBUILD", "plusacmbuildid = :buildid").getMbo(0);
                    if (eibuild != null)
                    {
                        position  =  eibuild.getString("position");
                    }

                    parentasset  =  null;
                }
            }
        }

        // Find higher-level asset to populate info to the new "On" record
        MboRemote      cmbuild     =  findBuild(parentasset, catid, position);

        // With no matching build, the service supplies an unknown build id, so the new row still
        // gets build data.
        if (cmbuild == null)
        {
            PlusASAServiceRemote  sbean  =  (PlusASAServiceRemote) MXServer.getMXServer().lookup("PLUSASA");
            long     buildid     =  sbean.getOrCreateUnknownBuildID(userinfo);
            cmbuild = MXServer.getMXServer().getMboSet("PLUSACMBUILD", userinfo).getMboForUniqueId(buildid);
        }

        String  lcn     =  "";
        String  alc     =  "";
        String  name    =  "";
        String  label   =  "";

        // The position is replaced by the build's own position, and name and label are read
        // through the build's relationship paths; if cmbuild is still null, lcn, alc, name and
        // label stay empty and the position found earlier is kept.
        if (cmbuild != null)
        {
            position  =  cmbuild.getString("position");
            lcn       =  cmbuild.getString("lcn");
            alc       =  cmbuild.getString("alc");
            name      =  cmbuild.getString("plusacmbuilditem.name");
            label     =  cmbuild.getString("plusacmbuilditem.plusacmlabel.label");
        }

        saonoffset  =  MXServer.getMXServer().getMboSet("PLUSASAONOFF", userinfo);
        // The where clause 1=2 matches nothing, so reset() fetches no rows before the add.
        saonoffset.setWhere("1=2");
        saonoffset.reset();
        saonoff     =  saonoffset.add();

        long  atype  =  MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION | MboConstants.NOACTION;

        saonoff.setValue("assetid", assetid, atype);
        saonoff.setValue("Position", position, atype);
        saonoff.setValue("LCN", lcn, atype);
        saonoff.setValue("ALC", alc, atype);
        saonoff.setValue("Name", name, atype);
        saonoff.setValue("Label", label, atype);
        saonoff.setValue("OnTime", ontime, atype);

        // The new open row is saved immediately in its own set, apart from any save of this asset.
        saonoffset.save();
    }

    public void createEmptyNextHigher(Date datetime)
        throws RemoteException, MXException
    {
        // Same as the two-argument form, with no on/off row left out of the open-row check.
        createEmptyNextHigher(datetime, null);
    }


    /******************************************************************************************
     * Update the asset category, replace the most recent assetcat record for the same
     * time when more than one updates are created at the same time
     */
    public void updateAssetCat(long newCatID, Date datetime, String transpersonid, String comments)
        throws RemoteException, MXException
    {
        UserInfo      userinfo  =  getUserInfo();
        long          assetid   =  getLong("assetid");

        MXServer      server    =  MXServer.getMXServer();

        if (datetime == null)
        {
            // A null datetime means the server's current date, which then also becomes the
            // transtime used in the match.
            datetime = server.getDate();
        }

        SqlFormat sqf  = new SqlFormat("assetid = :1 and transtime = :2");
        sqf.setLong     (1, assetid);
        sqf.setTimestamp(2, datetime);

        MboSetRemote  saassetcatset  =  server.getMboSet("PLUSASAASSETCAT", userinfo);
        saassetcatset.setWhere(sqf.format());
        saassetcatset.reset();

        saassetcatset.deleteAll();  // Delete any asset category record for the same time

        long  atype  =  MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION | MboConstants.NOACTION;

        MboRemote saassetcat  =  saassetcatset.add();
        saassetcat.setValue("assetid", assetid, atype);
        saassetcat.setValue("CatID", newCatID, atype);
        saassetcat.setValue("personid", transpersonid, atype);
        saassetcat.setValue("TransTime", datetime, atype);
        saassetcat.setValue("CommentsText", comments, atype);

        // plusaitem is read back from the new row; this method does not set item on it, so the
        // value is whatever that row holds after catid is set.
        setValue("plusacatid",  saassetcat.getLong("catid"),    atype);
        setValue("plusaitem",   saassetcat.getString("item"),   atype);

        // Saves only the category set; the plusacatid and plusaitem changes on this asset are not
        // saved here.
        saassetcatset.save();
    }


    /**
     * Inside a new-asset owner, which may be reached through a new-sub owner, the parent is
     * searched among that owner's ASSET rows matching its assetnum and siteid, comparing assetnum
     * with this asset's parent field. When the dialog search finds nothing, or there is no such
     * owner, the PARENT relationship is used.
     */
    private  MboRemote getParentMbo()
        throws RemoteException, MXException
    {
        MboRemote  ret    =  null;
        MboRemote  owner  =  getOwner();


        if (owner != null)
        {
            if (owner.isBasedOn("PLUSANEWSUB"))
            {
                // Steps up one more level so the new-asset check below can match when this asset
                // was opened from a new-sub owner.
                owner  =  owner.getOwner();         // Should be PlusANEWASSET dialog
            }

            if ((owner != null) && owner.isBasedOn("PLUSANEWASSET"))
            {
                MboSetRemote  assets  =  owner.getMboSet("$ASSET", "ASSET", "assetnum = :assetnum and siteid = :siteid");
                MboRemote     parent  =  null;
                MboSetEnumeration setEnum =  new MboSetEnumeration(assets);

                while (setEnum.hasMoreElements())
                {
                    parent = setEnum.nextMbo();

                    if (parent.getString("assetnum").equals(getString("parent")))
                    {
                        return parent;
                    }
                }
            }
        }

        // Falls back to the first row of the PARENT relationship; the method returns null when
        // that relationship has no row.
        if (ret == null)    // Not found, look up through the PARENT relationship
        {
            ret = getMboSet("PARENT").getMbo(0);
        }

        return ret;
    }
}
