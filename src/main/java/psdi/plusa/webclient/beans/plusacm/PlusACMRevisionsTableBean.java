/*
 * Blocks a revision-status action while the main record has unsaved changes, raising the inventory
 * savecontinue message.
 */
package psdi.plusa.webclient.beans.plusacm;

import java.rmi.RemoteException;

import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class PlusACMRevisionsTableBean extends DataBean
{
    
    public int revisionstatus() throws MXException, RemoteException
    {
        if(app.getAppBean().getMbo().toBeSaved())
        {
            throw new MXApplicationException("inventory","savecontinue");
        }
        else
        {
            // 2 is returned only when nothing is pending save.
            return 2;
        }
    }
}
