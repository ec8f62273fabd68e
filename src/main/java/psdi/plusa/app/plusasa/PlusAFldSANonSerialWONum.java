/*
 * Shows the work order number for the record's workorderid, and a lookup fills workorderid and
 * wonum together from the chosen WORKORDER row. The list is not narrowed, since its criteria 1=1
 * matches every row. Clearing the number also clears workorderid.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldSANonSerialWONum extends MAXTableDomain
{

    public PlusAFldSANonSerialWONum(MboValue mbv)
    {
        super(mbv);
        setRelationship("WORKORDER", "workorderid = :workorderid");
        setListCriteria("1=1");
        setLookupKeyMapInOrder(new String[] {
            "workorderid", "wonum"
        }, new String[] {
            "workorderid", "wonum"
        });
    }

    @Override
	public void initValue() throws MXException, RemoteException
    {
        super.initValue();
        MboValue mbv = getMboValue();
        Mbo saNonSerial = mbv.getMbo();
        if(!saNonSerial.isNull("workorderid"))
        {
            // This reads through a named set rather than the domain's relationship. The first row
            // wins, and if there is no row, the field keeps its initial value.
            MboRemote workorder = saNonSerial.getMboSet("$WORKORDER", "WORKORDER", "workorderid = :workorderid").getMbo(0);
            if(workorder != null)
                mbv.setValue(workorder.getString("wonum"), 11L);
        }
    }

    @Override
	public void action() throws MXException, RemoteException
    {
        super.action();
        MboValue mbv = getMboValue();
        if(mbv.isNull())
            mbv.getMbo().setValueNull("workorderid");
    }
}
