/*
 * Field class for a company code on a CA category row, backed by the COMPANIES table through
 * companiesid. When a row loads, initValue fills the displayed code from the related company. When
 * the code is cleared, action also clears the stored companiesid, so the two columns stay in step.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldCACatCompany extends MAXTableDomain {

	public PlusAFldCACatCompany(MboValue mbv) {
		super(mbv);

		// The lookup key map copies companiesid and company from the chosen COMPANIES row into the
		// same-named columns. The list criteria "1=1" leaves the list unfiltered.
		setRelationship("COMPANIES", "companiesid = :companiesid");
		setListCriteria("1=1");

		final String[] target = { "companiesid", "company" };
		final String[] source = { "companiesid", "company" };
		setLookupKeyMapInOrder(target, source);
	}

	public void initValue() throws MXException, RemoteException {
		super.initValue();

		Mbo thisMbo = getMboValue().getMbo();

		// The displayed code is not read from its own column but from the COMPANIES relation. So
		// it is filled only when an ID is present and the related row still exists.
		if (!thisMbo.isNull("companiesid")) {
			MboSetRemote cia = thisMbo.getMboSet("COMPANIES");
			MboRemote company = cia.getMbo(0);

			if (company != null) {
				getMboValue().setValue(company.getString("company"), MboConstants.NOACCESSCHECK);
			}
		}
	}

	public void action() throws MXException, RemoteException {
		super.action();

		// Clearing the code must also null companiesid, or the relation would keep resolving to
		// the old company on the next load.
		if (getMboValue().isNull()) {
			getMboValue().getMbo().setValue("companiesid",
					(String) null, MboConstants.NOACCESSCHECK);
		}
	}
}
