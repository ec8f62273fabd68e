/*
 * Offers the existing non-null labels from PLUSACMLABEL as the lookup for a label, and warns
 * without rejecting when a label is longer than the PLUSALABELWIDTH setting.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.plusa.app.common.PlusAMAXTableDistinctDomain;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCMLabelLabel extends PlusAMAXTableDistinctDomain
{
    public PlusAFldCMLabelLabel(MboValue mbv)
    {
        super(mbv);

        setRelationship("PLUSACMLABEL", "label = :label");
        setListCriteria("label is not null");
        setLookupKeyMapInOrder(new String[]{"label"}, new String[]{"label"});
    }

    public void validate() throws MXException, RemoteException
    {
        MboValue mbv = getMboValue();
        Mbo cmLabel = mbv.getMbo();

        // The width is the PLUSALABELWIDTH max variable for the label's org or site; with a width
        // of 10, a 12-character label adds a warning to the user's connection and the value still
        // stands.
        if (mbv.getString().length() > cmLabel.getMboServer().getMaxVar().getInt("PLUSALABELWIDTH", cmLabel.getOrgSiteForMaxvar("PLUSALABELWIDTH")))
        {
            MXServer.getMXServer().addWarning(new MXApplicationException("plusacm", "labelWidth"), cmLabel.getUserInfo().getConnectionKey());
        }
    }
    
    public String getDistinctAttribute()
    {
        return "label";
    }
}
