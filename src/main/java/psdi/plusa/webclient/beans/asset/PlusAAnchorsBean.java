/*
 * Extends the site filter bean so that, after the base setup, a query-by-example value of 1 is set
 * on the active attribute.
 */
package psdi.plusa.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.util.MXException;

public class PlusAAnchorsBean extends PlusASiteFilterBean
{

    public PlusAAnchorsBean()
    {
    }

    protected void initialize()
        throws MXException, RemoteException
    {
        super.initialize();
        setQbe("active", "1");
    }
}
