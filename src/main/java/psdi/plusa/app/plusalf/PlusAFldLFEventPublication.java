/*
 * Binds an event's publication to a PLUSATR record. Choosing one copies plusatrid into trid along
 * with the publication text. Loading reads the text back by trid. Clearing the field also clears
 * trid.
 */
package psdi.plusa.app.plusalf;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldLFEventPublication extends MAXTableDomain {

	public PlusAFldLFEventPublication(MboValue mbv) {
		super(mbv);
		setRelationship("PLUSATR", "plusatrid = :trid");
        setListCriteria("1=1");
        String[] target = {"trid", "publication"};
        String[] source = {"plusatrid", "publication"};
        setLookupKeyMapInOrder(target, source);
	}
	
	@Override
	public void initValue() throws MXException, RemoteException {
		super.initValue();
		MboValue mbv = getMboValue();
		Mbo mbo = mbv.getMbo();
		if (!mbo.isNull("trid"))
		{
			// The record is read through a named, ad hoc set keyed on trid. When no record
			// matches, getMbo(0) returns null and the field stays as initialized.
			MboSetRemote mboSet = mbo.getMboSet("$PLUSATR", "PLUSATR", "plusatrid = :trid");
			MboRemote tr = mboSet.getMbo(0);
			if (tr != null)
			{
				mbv.setValue(tr.getString("publication"), 11L);
			}
		}
		
	}
	
	public void action() throws MXException, RemoteException {
		super.action();
		MboValue mbv = getMboValue();
		// An emptied publication also nulls trid, so the stored link never points at a record the
		// field no longer shows.
		if (mbv.isNull())
		{
			Mbo thisMbo = getMboValue().getMbo();
			thisMbo.setValueNull("trid", 11L);
		}
	}

}
