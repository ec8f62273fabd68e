/*
 * Trip number field for PlusACM and crew records, whose trips are the PLUSALOGENTRY rows of the
 * owning log. getList narrows the lookup to the owner's log and asset, validate requires the
 * number to exist among the owner's trips, and action copies trip data into the record: start date
 * and duration for crew rows, report date for PlusACM rows.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.app.common.MboSetEnumeration;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.plusa.app.ticket.PlusACM;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldTripnum extends psdi.mbo.MAXTableDomain
{
    public PlusAFldTripnum(MboValue mboValue)
    {
        super(mboValue);
        // The lookup maps the chosen trip's tripnum back into this attribute.
        setRelationship("PLUSALOGENTRY","tripnum = :" + mboValue.getAttributeName());
        String[] target = { mboValue.getAttributeName() };
        String[] source = { "tripnum" };
        setLookupKeyMapInOrder(target,source);
    }
    
    public MboSetRemote getList() throws MXException, RemoteException
    {
        psdi.mbo.Mbo mbo = getMboValue().getMbo();
        // For PlusACM the log and asset come from the owner; without an owner the inherited
        // criteria are left as they are.
        if (mbo instanceof PlusACM)
        {
            MboRemote owner = mbo.getOwner();
            if (owner != null)
            {
                SqlFormat sqf = new SqlFormat(mbo,"logid = :1 and assetnum = :2 and siteid = :siteid");
                sqf.setObject(1,"PLUSALOGENTRY","LOGID",owner.getString("logid"));
                sqf.setObject(2,"PLUSALOGENTRY","ASSETNUM",owner.getString("assetnum"));
                setListCriteria(sqf.format());
            }
        }
        else if (mbo instanceof PlusACrew)
        {
            // Crew rows bind to their own logid and assetnum, which PlusACrew.add copied from the
            // owner.
            setListCriteria("logid = :logid and assetnum = :assetnum and siteid = :siteid");
        }
        return super.getList();
    }

    public void validate() throws MXException, RemoteException
    {
        MboValue mboValue = getMboValue();
        String tripNumber = mboValue.getString();
        MboRemote ownerMbo = mboValue.getMbo().getOwner();
        // With no owner or an empty value nothing is checked.
        if (ownerMbo != null && !mboValue.isNull())
        {
            MboSetRemote tripDetailMboSet = ownerMbo.getMboSet("PLUSALOGENTRY");
            MboRemote tempMbo = null;
            boolean validTrip = false;
            int counter = 0;
            // Walks every owner trip until getMbo returns null; the comparison is exact and
            // case-sensitive, so "T1" does not match "t1".
            while ((tempMbo = tripDetailMboSet.getMbo(counter)) != null)
            {
                if (tempMbo.getString("tripnum").equals(tripNumber))
                {
                    validTrip = true;
                }
                counter++;
            }
            if (!validTrip)
            {
                throw new MXApplicationException("plusalogs","invalidTripnum");
            }
        }
    }

    public void action() throws MXException, RemoteException
    {
        super.action();
        psdi.mbo.Mbo mbo = getMboValue().getMbo();
        if (mbo instanceof PlusACrew && !getMboValue().isNull())
        {
            // Uses the first trip in the owner's set whose tripnum matches; no match leaves the
            // row unchanged.
            MboSetRemote tripSet = mbo.getOwner().getMboSet("PLUSALOGENTRY");
            String tripNum = getMboValue().getString();
            MboRemote trip = null;
            MboSetEnumeration setEnum = new MboSetEnumeration(tripSet);
            while(setEnum.hasMoreElements())
            {
                MboRemote tempTrip = setEnum.nextMbo();
                if (tempTrip.getString("tripnum").equals(tripNum))
                {
                    trip = tempTrip;
                    break;
                }
            }
            if (trip != null)
            {
                getMboValue("dateused").setValue(trip.getDate("startdatetime"),MboConstants.NOACCESSCHECK);
                // Duration is copied only while count is empty, keeping count and duration
                // exclusive as PlusACrew.init and the count and duration fields expect.
                if (getMboValue("count").isNull())
                {
                    getMboValue("duration").setValue(trip.getDouble("duration"),MboConstants.NOACCESSCHECK);
                }
            }
        }
        if (mbo instanceof PlusACM && !getMboValue().isNull())
        {
            MboRemote owner = getMboValue().getMbo().getOwner();
            // The trip is found again with a query on the owner's log, asset and site, using the
            // plusatripnum column as the trip number.
            SqlFormat sqf = new SqlFormat(mbo,"logid=:1 and assetnum=:2 and siteid=:3 and tripnum=:4");
            sqf.setObject(1,"PLUSALOGENTRY","LOGID",owner.getString("logid"));
            sqf.setObject(2,"PLUSALOGENTRY","ASSETNUM",owner.getString("assetnum"));
            sqf.setObject(3,"PLUSALOGENTRY","SITEID",owner.getString("siteid"));
            sqf.setObject(4,"PLUSALOGENTRY","TRIPNUM",mbo.getString("plusatripnum"));
            MboSetRemote tripSet = mbo.getMboSet("$trip","PLUSALOGENTRY",sqf.format());
            if (!tripSet.isEmpty())
            {
                // Report date becomes the trip start only when that query finds a row.
                getMboValue("reportdate").setValue(tripSet.getMbo(0).getDate("startdatetime"),MboConstants.NOACCESSCHECK);
            }
        }
    }
}
