/*
 * Extends the position-rules bean so that initialisation and each row highlight also refresh the
 * related views for the running app. Under plusacm these are the higher_part_table table and the
 * xitem_vtree tree; under plusaasset they are the plusarules_-prefixed ones.
 */
package psdi.plusa.webclient.beans.plusacm;

import java.rmi.RemoteException;

import psdi.util.MXException;

public class PlusACMPositionRulesItemsBean extends PlusACMPositionRulesBean
{
    protected void initialize() throws MXException, RemoteException
    {
        super.initialize();
        refreshAssociatedContent();
    }
    
    public int highlightrow() throws MXException, RemoteException
    {
        int retVal = super.highlightrow();
        app.getApp();
        refreshAssociatedContent();
        return retVal;
    }

    private void refreshAssociatedContent() throws MXException, RemoteException
    {
        // A null app id, or any other app, leaves every related bean untouched.
        String currentApp = app.getApp();
        
        if (currentApp != null)
        {
            if (currentApp.equals("plusacm"))
            {
                app.getDataBean("higher_part_table").reloadTable();
                app.getDataBean("xitem_vtree").reset();
            }
            else if (currentApp.equals("plusaasset"))
            {
                app.getDataBean("plusarules_higher_part_table").reloadTable();
                app.getDataBean("plusarules_xitem_vtree").reset();
            }
        }
    }
}
