/*
 * Crew row under a log record. init applies the count and duration READONLY pairing to loaded
 * rows, add copies logid and assetnum from the owning record, and validateQual sets the qualified
 * flag from labor qualification status. The person, certification and dateused field classes call
 * validateQual, so qualified is recomputed whenever any of its three inputs is validated.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusACrew extends psdi.mbo.Mbo implements PlusACrewRemote
{
    public PlusACrew (MboSet ms) throws RemoteException
    {
        super(ms);
    }
    
    public void init() throws MXException
    {
        super.init();
        try
        {
            // Runs only when count or duration holds a value. Each one then gets READONLY exactly
            // when the other is filled. This matches what PlusAFldCount and PlusAFldDuration do on
            // change.
            if (!isNull("count") || !isNull("duration"))
            {
                setFieldFlag("count", READONLY, !isNull("duration"));
                setFieldFlag("duration", READONLY, !isNull("count"));
            }
        }
        catch (RemoteException e)
        {
            throw new MXApplicationException("system","remoteexception");
        }      
    }
    
    public void add() throws MXException, RemoteException
    {
        MboRemote owner = getOwner();
        // The owner must be present when a row is added; logid and assetnum are the values the
        // trip lookups in PlusAFldTripnum and PlusAFldDateUsed bind to.
        setValue("logid",owner.getString("logid"),3L);
        setValue("assetnum",owner.getString("assetnum"),3L);
    }
    
    public void validateQual() throws MXException, RemoteException
    {
        // Reset first, so each early return or missing status row leaves the crew member
        // unqualified.
        setValue("qualified",false,NOACCESSCHECK);
        if (isNull("person") || isNull("certification") || isNull("dateused"))
        {
            return;
        }
        MboRemote laborQualStatus = null;
        SqlFormat sql = new SqlFormat(this,"laborcode = :person and qualificationid = :certification and orgid = :orgid and statusdate <= :1");
        sql.setTimestamp(1,getDate("dateused"));
        MboSetRemote laborQualStatusSet = getMboSet("$laborQualStatus","LABORQUALSTATUS",sql.format());
        // Newest first, so row 0 is the latest status dated on or before dateused; the row counts
        // as qualified only if that one status is active, ignoring case.
        laborQualStatusSet.setOrderBy("statusdate desc");
        if (!laborQualStatusSet.isEmpty())
        {
            laborQualStatus = laborQualStatusSet.getMbo(0);
        }
        if (laborQualStatus != null && laborQualStatus.getString("status").equalsIgnoreCase("active"))
        {
            setValue("qualified",true,NOACCESSCHECK);
        }
    }
}
