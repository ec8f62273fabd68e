/*
 * Hierarchical set of on/off records that builds each row as a PlusASAOnOff and supplies its
 * filter and sort settings as comma-separated strings.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.plusa.mbo.RapHierarchicalMboSet;
import psdi.util.MXException;

public class PlusASAOnOffSet extends RapHierarchicalMboSet implements PlusASAOnOffSetRemote
{
    public PlusASAOnOffSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PlusASAOnOff(ms);
    }

    public String getFilterFields()
    {
        String filterFields = "label,name";
        return filterFields;
    }

    public String getSortFields() throws MXException, RemoteException
    {
        // Holds three entries, label twice and then name; getSortPresets also returns three
        // entries.
        return "label,label,name";
    }
    
    public String getSortLabels() throws MXException, RemoteException
    {
        // The titles come from the static data-dictionary info for each attribute, so they follow
        // the configured display titles; two titles are returned.
        return getMboValueInfoStatic("label").getTitle()
            + ","
            + getMboValueInfoStatic("name").getTitle();
    }

    public String getSortPresets() throws MXException, RemoteException
    {
        return "true,true,true";
    }

}
