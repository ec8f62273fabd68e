/*
 * Field class for the related record key that decides which applications the key can link to. With
 * no related record class it offers the problem, sr and incident applications. When the class maps
 * internally to PLUSACM it offers none by returning null; any other class uses the inherited link
 * list.
 */
package psdi.plusa.app.ticket;

import java.rmi.RemoteException;

import psdi.app.common.TicketWOUtility;
import psdi.app.ticket.FldRelatedRecKey;
import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldRelatedRecKey extends FldRelatedRecKey
{

    public PlusAFldRelatedRecKey(MboValue mbv)
        throws MXException
    {
        super(mbv);
    }

    public String[] getAppLink()
        throws MXException, RemoteException
    {
        MboValue value = getMboValue();
        Mbo record = value.getMbo();
        if(record.isNull("relatedrecclass"))
            return (new String[] {
                "problem", "sr", "incident"
            });
        // The stored class value is first mapped to its internal ticket class, so the PLUSACM test
        // holds whatever synonym the record stores.
        String ticketClass = TicketWOUtility.getInternalTicketClass(record, record.getString("relatedrecclass"));
        if(ticketClass != null && ticketClass.equals("PLUSACM"))
            return null;
        else
            return super.getAppLink();
    }
}
