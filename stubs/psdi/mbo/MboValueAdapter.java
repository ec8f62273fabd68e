/*
 * Stand-in for the host framework's class MboValueAdapter: the base of field classes. The class
 * registered for OBJECT.ATTRIBUTE is made with the attribute's MboValue when the record is made;
 * initValue() and init() run then, validate() and action() on each checked setValue.
 */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.server.MXServer;
import psdi.util.MXException;

public class MboValueAdapter
{
    private final MboValue mboValue;

    public MboValueAdapter(MboValue mbv)
    {
        this.mboValue = mbv;
    }

    public MboValue getMboValue()
    {
        return mboValue;
    }

    /** Another attribute's value in the same record. */
    public MboValue getMboValue(String attribute) throws MXException, RemoteException
    {
        return mboValue.getMbo().getMboValue(attribute);
    }

    public Translate getTranslator() throws MXException
    {
        return MXServer.getMXServer().getMaximoDD().getTranslator();
    }

    public void init() throws MXException, RemoteException
    {
    }

    public void initValue() throws MXException, RemoteException
    {
    }

    public void validate() throws MXException, RemoteException
    {
    }

    public void action() throws MXException, RemoteException
    {
    }

    public boolean hasList() throws MXException, RemoteException
    {
        return false;
    }

    public MboSetRemote getList() throws MXException, RemoteException
    {
        return null;
    }

    public void setValueFromLookup(MboRemote sourceMbo) throws MXException, RemoteException
    {
    }
}
