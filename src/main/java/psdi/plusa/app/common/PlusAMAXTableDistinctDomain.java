/*
 * Narrows a table-backed value list so that each value of one attribute appears once, keeping the
 * first record seen for it. Subclasses name that attribute through getDistinctAttribute. getList
 * walks the parent's list and removes duplicates in place. It then rebuilds the set's relationship
 * from the unique IDs it kept and resets the set, so the set is read again with that filter.
 */
package psdi.plusa.app.common;

import java.rmi.RemoteException;
import java.util.ArrayList;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public abstract class PlusAMAXTableDistinctDomain extends MAXTableDomain
{
    public PlusAMAXTableDistinctDomain(MboValue mbv)
    {
        super(mbv);
    }

    public abstract String getDistinctAttribute();

    /**
     * Exclude duplicate individual attributes based on the overridden
     * {@link #getDistinctAttribute()} getter. Use carefully as maybe the
     * combination will make results unique, not the single field
     */
    @Override
    public MboSetRemote getList() throws MXException, RemoteException
    {
        MboSetRemote resultSet = super.getList();
        StringBuffer uniqueIDs = new StringBuffer("(");

        String attr = getDistinctAttribute();
        int index = 0;
        ArrayList<String> values = new ArrayList<String>();
        MboRemote mbo = resultSet.getMbo(index);
        // The index only moves on for a kept record, so after a removal the same index is read
        // again. With IDs 5, 6 and 7 holding values A, A and B, ID 6 is removed and the final
        // clause is "uid in (5,7)".
        while (mbo != null)
        {
            String val = mbo.getString(attr);
            if (values.contains(val))
            {
                resultSet.remove(mbo);
            }
            else
            {
                values.add(val);
                uniqueIDs.append(mbo.getUniqueIDValue()).append(",");
                index++;
            }

            mbo = resultSet.getMbo(index);
        }
        if (resultSet.isEmpty())
        {
            // The condition 1=2 matches no row, so an empty list stays empty after the reset.
            resultSet.setRelationship("1=2");
        }
        else
        {
            // This drops the trailing comma left by the last append before the list is closed.
            uniqueIDs.deleteCharAt(uniqueIDs.length() - 1);
            uniqueIDs.append(")");
            resultSet.setRelationship(resultSet.getMbo(0).getUniqueIDName() + " in " + uniqueIDs.toString());
        }
        resultSet.reset();

        return resultSet;
    }
}
