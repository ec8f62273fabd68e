/*
 * Field class whose lookup lists the entries of the ALNDOMAIN domain PLUSATRMOC. Choosing an entry
 * writes that entry's description, not its value, into the field, and validate() accepts any text.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.ALNDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class PlusAFldTRAssetMOC extends ALNDomain  {

	public PlusAFldTRAssetMOC(MboValue mbv) {
		
		super(mbv);
		setRelationship("ALNDOMAIN", "1=1");
		SqlFormat sqf = null;
        // The domain id is bound as a parameter; if binding throws, the trace is printed and the
        // criteria are still formatted and set.
        sqf = new SqlFormat("domainid = :1");
        try {
            sqf.setObject(1, "ALNDOMAIN", "domainid", "PLUSATRMOC");
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (MXException e) {
            e.printStackTrace();
        }
        setListCriteria(sqf.format());
	}
	
	public void setValueFromLookup(MboRemote sourceMbo)	throws MXException, RemoteException {
		getMboValue().setValue(sourceMbo.getString("description"));		
	}

    /* (non-Javadoc)
	 * @see psdi.mbo.ALNDomain#validate()
	 */
	public void validate() throws MXException, RemoteException {
		return;
	}
		
}
