/*
 * Supplies the choice list for a configuration's new status from the PLUSACMCONFSTATUS synonym
 * domain, minus the entry that matches the configuration's current status, so a status change
 * can't pick the status already held.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SynonymDomain;
import psdi.util.MXException;

public class PlusAFldCMConfigNewStatus extends SynonymDomain
{
    public PlusAFldCMConfigNewStatus(MboValue mv)
    {
        super(mv);

        setDomainId("PLUSACMCONFSTATUS");
    }

    public MboSetRemote getList() throws MXException, RemoteException
    {
        String currentStatus = getMboValue().getMbo().getString("status");

        MboSetRemote list = super.getList();
        list.reset();

        // Walks the list and drops only the first entry whose value equals the current status; if
        // no entry matches, the full list is returned.
        MboRemote status = list.moveFirst();
        while (status != null)
        {
            if (status.getString("value").equals(currentStatus))
            {
                list.remove(status);
                break;
            }

            status = list.moveNext();
        }

        return list;
    }
}
