/*
 * Field class showing the item of a catalog entry chosen from PLUSACACAT; the lookup writes
 * plusacacatid into catid along with the item. initValue fills the field from the related entry
 * when catid is set. action() clears catid when the field is cleared, so the id never outlives the
 * shown item.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldTRCatItem extends MAXTableDomain {
	
	public PlusAFldTRCatItem(MboValue mbv) {
		super(mbv);
		setRelationship("PLUSACACAT", "plusacacatid = :catid");
		setListCriteria("1=1");
		final String[] target = new String[]{"catid", "item"};
        final String[] source = new String[]{"plusacacatid", "item"};
        setLookupKeyMapInOrder(target, source);
	}
	
	public void initValue() throws MXException, RemoteException 	{
		super.initValue();
		Mbo trCat = getMboValue().getMbo();
		// The related entry is read only when catid holds a value; otherwise the base initValue
		// result stays.
		if (!trCat.isNull("catid")) {
			MboRemote cat = trCat.getMboSet("PLUSACACAT").getMbo(0);
			if (cat != null) {
				getMboValue().setValue(cat.getString("item"), MboConstants.NOACCESSCHECK);
			}
		} 
	}

	 public void action() throws MXException, RemoteException {

	        super.action();
	        
	        if (getMboValue().isNull()) {
	            Mbo mbo = getMboValue().getMbo();
	            mbo.setValueNull("catid", 11L);
	        }
	    }
	

}
