/*
 * Field domain that validates and looks up a value through the PLUSACACAT table, matching
 * plusacacatid to the record's plusacatid. A lookup fills plusacatid and plusacmitem from
 * plusacacatid and item. When a category is already set on load, initValue copies that category's
 * item and locks the field.
 */
package psdi.plusa.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldCMItem extends MAXTableDomain
{

    public PlusAFldCMItem(MboValue mbv)
    {
        super(mbv);
        setRelationship("PLUSACACAT", "plusacacatid = :plusacatid");
        String with[] = {
            "plusacatid", "plusacmitem"
        };
        String from[] = {
            "plusacacatid", "item"
        };
        setLookupKeyMapInOrder(with, from);
    }

    public void initValue()
        throws MXException, RemoteException
    {
        super.initValue();
        Mbo logProblem = getMboValue().getMbo();
        if(!logProblem.isNull("plusacatid"))
        {
            MboRemote item = logProblem.getMboSet("PLUSACACAT").getMbo(0);
            if(item != null)
                getMboValue().setValue(item.getString("item"), MboConstants.NOACCESSCHECK);
            // The field becomes read-only whenever a category is set, even when no PLUSACACAT row
            // matches and the value stays unchanged.
            getMboValue().setFlag(MboConstants.READONLY, true);
        }
    }
}
