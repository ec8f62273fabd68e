/*
 * Field class for the superseding item of a catalog entry; the lookup writes plusacacatid into
 * supersedingcatid and item into supersedingitem. initValue fills the field when supersedingcatid
 * is set. action() clears supersedingcatid when the field is cleared.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldTRCatSupersedingItem extends MAXTableDomain {
	
	public PlusAFldTRCatSupersedingItem(MboValue mbv) {
		
		super(mbv);
		setRelationship("PLUSACACAT", "plusacacatid = :supersedingcatid");
		setListCriteria("1=1");
		final String[] target = new String[]{"supersedingcatid", "supersedingitem"};
        final String[] source = new String[]{"plusacacatid", "item"};
        setLookupKeyMapInOrder(target, source);
	}
	
	public void initValue() throws MXException, RemoteException {
		
		super.initValue();
		Mbo trCat = getMboValue().getMbo();
		if (!trCat.isNull("supersedingcatid")) {
			// Reads through the PLUSACASUPER relationship, not the PLUSACACAT one the lookup list
			// uses.
			MboRemote cat = trCat.getMboSet("PLUSACASUPER").getMbo(0);
			if (cat != null) {
				getMboValue().setValue(cat.getString("item"), MboConstants.NOACCESSCHECK);
			}
		} 
	}

	public void action() throws MXException, RemoteException {

        super.action();
        
        if (getMboValue().isNull()) {
            Mbo mbo = getMboValue().getMbo();
            mbo.setValueNull("supersedingcatid", 11L);
        }
    }
	
}
