/*
 * Meter reading that behaves differently when its direct owner is a PLUSASAONOFF record. In that
 * case, add fills asset keys and reading defaults itself instead of the inherited add, and
 * canDelete skips the inherited checks. save shifts the deployed meter's lifetodate by the change
 * in delta, and updateTotal fills plusatotal from RapCall.calcLife. getOwner reports the ASSET
 * above a PLUSASAONOFF owner, while getOriginalOwner returns the direct owner, which the other
 * methods test.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;
import java.sql.Connection;

import psdi.app.asset.MeterReading;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.plusa.app.plusasa.PlusASAOnOffRemote;
import psdi.plusa.orapiranha.RapCall;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAMeterReading extends MeterReading
    implements PlusAMeterReadingRemote
{
    public PlusAMeterReading(MboSet ms)
        throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Under PLUSASAONOFF, metername gets READONLY cleared only on new rows, and readingdate and
     * delta are set up here. Saved rows also open a connection and compute their total.
     */
    public void init()
        throws MXException
    {
        super.init();
        MboRemote owner = getOriginalOwner();
        if(owner != null && (owner instanceof PlusASAOnOffRemote))
        {
            if(toBeAdded())
                setFieldFlag("metername", READONLY, false);
            else
            {
                setFieldFlag("metername", READONLY, true);
                try
                {
                    // Saved rows get their total at load. New rows wait until the field classes
                    // see both meter name and reading date set.
                    updateTotal();
                }
                catch(RemoteException e)
                {
                    e.printStackTrace();
                }
            }
            setFieldFlag("readingdate", READONLY, false);
            setFieldFlag("delta", READONLY, false);
            setFieldFlag("delta", REQUIRED, true);
        }
    }

    public void modify()
        throws MXException, RemoteException
    {
        super.modify();
        // Only the first modify call reaches the asset: modified is set afterwards, so later calls
        // skip setCreateTran.
        if(!modified)
        {
            MboRemote parent = getOriginalOwner();
            if(parent != null && parent.isBasedOn("PLUSASAONOFF"))
            {
                // setCreateTran is called only when the PLUSASAONOFF owner itself sits under an
                // ASSET, and the cast expects that ASSET to implement PlusAAssetRemote.
                parent = parent.getOwner();
                if(parent != null && parent.isBasedOn("ASSET"))
                    ((PlusAAssetRemote)parent).setCreateTran();
            }
        }
        modified = true;
    }

    public void updateTotal()
        throws RemoteException, MXException
    {
        // m_dbConn is only assigned here, for saved rows under PLUSASAONOFF, and is held only
        // while RapCall uses it.
        boolean bConnect = !toBeAdded() && getOriginalOwner() instanceof PlusASAOnOffRemote;
        try
        {
            if(bConnect)
                m_dbConn = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
            // When bConnect is false, m_dbConn is null here, because it is only ever assigned in
            // this method and reset in finally.
            setValue("plusatotal", RapCall.calcLife(m_dbConn, getLong("assetid"), getString("metername"), getDate("readingdate"), getString("siteid")), 11L);
        }
        catch(Exception e)
        {
            // Any failure, including a failed connection or calculation, is printed and plusatotal
            // keeps its previous value.
            e.printStackTrace();
        }
        finally
        {
            if(bConnect)
            {
                // Freed whenever bConnect is true, even if getDBConnection or calcLife threw.
                getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
                m_dbConn = null;
            }
        }
    }

    public void add()
        throws MXException, RemoteException
    {
        MboRemote owner = getOriginalOwner();
        if(owner != null && owner.isBasedOn("PLUSASAONOFF"))
        {
            // A position row without an asset cannot take readings, so add fails before any field
            // is set.
            if(owner.isNull("assetid"))
                throw new MXApplicationException("plusaasset", "emptyPosition");
            // The flags 11L are used for every default set below.
            long flags = 11L;
            MboRemote parent = owner.getOwner();
            // When the PLUSASAONOFF row is not under an ASSET, the asset is looked up by the row's
            // assetid with moved equal to :no.
            if(parent == null || !parent.isBasedOn("ASSET"))
                parent = owner.getMboSet("$PLUSAASSET", "ASSET", "assetid = :assetid and moved = :no").getMbo(0);
            // If no asset is found, assetnum, siteid, orgid and assetid stay unset, while the
            // reading defaults below are still applied.
            if(parent != null)
            {
                setValue("assetnum", parent.getString("assetnum"), flags);
                setValue("siteid", parent.getString("siteid"), flags);
                setValue("orgid", parent.getString("orgid"), flags);
                setValue("assetid", parent.getLong("assetid"), flags);
            }
            // Readings entered here are delta readings with zero rollover and a starting delta of
            // 0, stamped with the current person and the server date.
            setValue("readingsource", getTranslator().toExternalDefaultValue("READINGSOURCE", "ENTERED", this), flags);
            setValue("readingtype", getTranslator().toExternalDefaultValue("READINGTYPE", "DELTA", this), flags);
            setValue("rollover", 0, flags);
            setValue("inspector", getUserInfo().getPersonId(), flags);
            setValue("rolldownsource", getTranslator().toExternalDefaultValue("ROLLDOWNSOURCE", "NONE", this), flags);
            setValue("enterby", getUserInfo().getPersonId(), flags);
            setValue("enterdate", MXServer.getMXServer().getDate(), flags);
            setValue("modified", false, flags);
            setValue("didrollover", false, flags);
            setValue("delta", 0, flags);
        } else
        {
            super.add();
        }
    }

    public void canDelete()
        throws MXException, RemoteException
    {
        MboRemote owner = getOriginalOwner();
        // Under PLUSASAONOFF, no inherited delete check runs for this reading.
        if(owner == null || !owner.isBasedOn("PLUSASAONOFF"))
            super.canDelete();
    }

    public void save()
        throws MXException, RemoteException
    {
        super.save();
        MboRemote owner = getOriginalOwner();
        if(owner != null && owner.isBasedOn("PLUSASAONOFF"))
        {
            // Keep the deployed meter's life-to-date in step with the delta change
            MboSetRemote assetMeterSet = getMboSet("DEPLOYEDMETER");
            MboRemote assetMeter = assetMeterSet.getMbo(0);
            if(assetMeter != null)
                if(!toBeDeleted())
                    assetMeter.setValue("lifetodate", (assetMeter.getDouble("lifetodate") - getMboValue("delta").getInitialValue().asDouble()) + getDouble("delta"), NOACCESSCHECK);
                else
                if(!toBeAdded())
                    assetMeter.setValue("lifetodate", assetMeter.getDouble("lifetodate") - getMboValue("delta").getInitialValue().asDouble(), NOACCESSCHECK);
        }
    }

    /**
     * Returns the direct owner unchanged, for callers that must see the PLUSASAONOFF record rather
     * than the asset above it.
     */
    public MboRemote getOriginalOwner()
    {
        return super.getOwner();
    }

    public MboRemote getOwner()
    {
        MboRemote owner = super.getOwner();
        try
        {
            // Example: a reading under PLUSASAONOFF under ASSET returns the ASSET. Under
            // PLUSASAONOFF alone, or any other owner, the direct owner is returned, and a
            // RemoteException is printed and also yields the direct owner.
            if(owner == null || !owner.isBasedOn("PLUSASAONOFF"))
                return owner;
            MboRemote parent = owner.getOwner();
            if(parent == null || !parent.isBasedOn("ASSET"))
                return owner;
            else
                return parent;
        }
        catch(RemoteException e)
        {
            e.printStackTrace();
        }
        return owner;
    }

    private Connection m_dbConn;
    /**
     * Set on the first modify call and never cleared in this class.
     */
    private boolean modified;
}
