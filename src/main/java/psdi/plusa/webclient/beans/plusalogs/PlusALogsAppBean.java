/*
 * Makes the logs app search PLUSALOGTRIP records. Before the inherited initialisation runs, the
 * quick-find set is replaced by a PLUSALOGTRIP set tagged with the current app id in upper case.
 * That set also gets the app's where clause when one exists. execute and getMboSetRemote only
 * delegate to the inherited methods.
 */
package psdi.plusa.webclient.beans.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppBean;

public class PlusALogsAppBean extends AppBean
{
    protected void initialize() throws MXException, RemoteException
    {
        MXSession s = getMXSession();
        // Without a session, the inherited quick-find set is kept and only the inherited
        // initialisation runs.
        if (s != null )
        {
            // change the object for the app
            quickFindRemote =  s.getMboSet("PLUSALOGTRIP");
            
            // override the app for this set
            quickFindRemote.setApp(sessionContext.getCurrentAppId().toUpperCase());
            
            // set the app where
            if (quickFindRemote != null && appWhere != null )
            {
                try
                {
                    quickFindRemote.setAppWhere(appWhere);
                }
                catch (RemoteException e)
                {
                    // A RemoteException from setAppWhere goes to handleRemoteException, and
                    // initialisation carries on to super.initialize.
                    handleRemoteException(e);
                }
            }
        }
        
        // call super
        super.initialize();
    }

    /*
     * (non-Javadoc)
     * 
     * @see psdi.webclient.system.beans.AppBean#execute()
     */
    public synchronized int execute() throws MXException, RemoteException
    {
        return super.execute();
    }

    protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {
        return super.getMboSetRemote();
    }

}
