/*
 * Remote contract for the on/off set: plain string constants, each equal to its own name, plus the
 * filter and sort accessors that PlusASAOnOffSet implements.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.plusa.mbo.RapHierarchicalMboSetRemote;
import psdi.util.MXException;

public interface PlusASAOnOffSetRemote extends RapHierarchicalMboSetRemote
{
    String ASSET = "ASSET";
    String PARENTASSET = "PARENTASSET";

    String INSTALLTOPASSETMETER = "INSTALLTOPASSETMETER";
    String TOPASSETMETER = "TOPASSETMETER";
    String REMOVETOPASSETMETER = "REMOVETOPASSETMETER";
    String INSTALLASSET = "INSTALLASSET";
    String PLUSASAASSETMETER = "PLUSASAASSETMETER";
    String PLUSAANBDISTATUS = "PLUSAANBDISTATUS";
    String PLUSASAASSETCAT = "PLUSASAASSETCAT";
    String PLUSASAASSETSN = "PLUSASAASSETSN";
    String PLUSASAEIREG = "PLUSASAEIREG";
    String PLUSASANONSERIAL = "PLUSASANONSERIAL";
    
    /**
     * All four return comma-separated strings; PlusASAOnOffSet.getFilterFields itself declares no
     * checked exceptions.
     */
    String getFilterFields() throws MXException, RemoteException;
    String getSortFields() throws MXException, RemoteException;
    String getSortLabels() throws MXException, RemoteException;
    String getSortPresets() throws MXException, RemoteException;
}
