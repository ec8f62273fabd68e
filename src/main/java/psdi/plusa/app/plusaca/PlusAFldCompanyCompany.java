/*
 * Company code field that, when its row's owner is a CA category, lets the parent build its list
 * without the parent's list criteria. A flag set in getList makes the next setListCriteria call
 * skip the parent once, then resets itself.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.app.company.FldCompanyCompany;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldCompanyCompany extends FldCompanyCompany {
	
	/**
	 * This flag is true only between getList and the first setListCriteria call that follows it
	 * under a category owner.
	 */
	private boolean inGetList = false;
	
	public PlusAFldCompanyCompany(MboValue mbv) throws MXException {
		super(mbv);
	}

	public MboSetRemote getList() throws MXException, RemoteException {
		inGetList = true;
		
		return super.getList();
	}
	
	public void setListCriteria(String listWhere) {
		MboRemote owner = getMboValue().getMbo().getOwner();

		// Keep the list unrestricted once when listing for a CA category
		if (inGetList && (owner instanceof PlusACACatRemote)) {
			inGetList = false;
		} else {
			super.setListCriteria(listWhere);
	   	}
	}
}
