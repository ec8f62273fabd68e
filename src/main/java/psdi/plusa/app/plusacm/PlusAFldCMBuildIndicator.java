/*
 * Validates the indicator on a configuration build row. It rejects a null value and, when a build
 * item is linked, runs two checks in turn that can each throw. validateBuildItem compares the row
 * with sibling builds of its owning model. validateCMItems queries builds in other models that
 * share any category with the row's build item. Every comparison uses the translator's internal
 * indicator value, so display synonyms do not affect the outcome.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.mbo.SynonymDomain;
import psdi.mbo.Translate;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCMBuildIndicator extends SynonymDomain {

	public PlusAFldCMBuildIndicator(MboValue mbv) {
		super(mbv);
	}

	@Override
	public void validate() throws MXException, RemoteException {
		// The synonym domain's own check runs before the null test and the cross-row checks.
		super.validate();
		MboValue mbv = getMboValue();
		Mbo cmBuild = mbv.getMbo();

		if (mbv.isNull()) {
			throw new MXApplicationException("system","null",new Object[] {mbv.getColumnTitle()});
		}
		// Without a build item there is nothing to compare, so both cross-row checks are skipped.
		if (!cmBuild.isNull("builditemid")) {
			validateBuildItem(cmBuild);
			validateCMItems(cmBuild);
		}
	}

	private void validateBuildItem(Mbo thisCMBuild) throws RemoteException, MXException {
		MboRemote cmBuild;
		MboSetRemote cmBuildSet;
		MboRemote cmModel = thisCMBuild.getOwner();
		// The sibling check runs only under a PLUSACMMODEL owner; any other owner passes without
		// it.
		if (cmModel != null && cmModel.isBasedOn("PLUSACMMODEL")) {
			// A model that is still being added reads its builds through PLUSACMPARENTBUILD rather
			// than PLUSACMBUILD.
			if (cmModel.toBeAdded()) {
				cmBuildSet = cmModel.getMboSet("PLUSACMPARENTBUILD");
			}
			else {
				cmBuildSet = cmModel.getMboSet("PLUSACMBUILD");
			}
			Translate tr = thisCMBuild.getTranslator();
			String indicator = tr.toInternalString("PLUSACMINDICATOR",thisCMBuild.getString("indicator"),thisCMBuild).toUpperCase();
			boolean endItem = indicator.equals("E");
			boolean installPoint = indicator.equals("I");
			boolean subAssembly = indicator.equals("S");
			int count = 0;
			for (cmBuild=cmBuildSet.getMbo(count) ; cmBuild!=null ; cmBuild=cmBuildSet.getMbo(++count)) {
				// A conflict is another row, with a different unique ID, on the same build item
				// where this row is "E", or this row is "I" and the other is not "I", or this row
				// is "S" and the other is not "S". Example: two rows on item 10 that are both "I"
				// pass, but an "I" row and an "S" row on item 10 throw.
				if (cmBuild.getUniqueIDValue()!=thisCMBuild.getUniqueIDValue() &&
					cmBuild.getLong("builditemid")==thisCMBuild.getLong("builditemid") &&
					(endItem
					 || (installPoint && !tr.toInternalString("PLUSACMINDICATOR",cmBuild.getString("indicator"),cmBuild).equalsIgnoreCase("I"))
					 || (subAssembly && !tr.toInternalString("PLUSACMINDICATOR",cmBuild.getString("indicator"),cmBuild).equalsIgnoreCase("S"))
					)
				) {
					throw new MXApplicationException("plusacm","invalidIndicatorBuildItem",new Object[] {getMboValue().getString()});
				}
			}
		}
	}

	private void validateCMItems(Mbo thisCMBuild) throws RemoteException, MXException {
		MboRemote cmBuildItem = null;
		MboRemote cmModel = thisCMBuild.getOwner();
		if (cmModel != null && cmModel.isBasedOn("PLUSACMMODEL")) {
			MboSetRemote cmBuildItemSet = cmModel.getMboSet("PLUSACMBUILDITEM");
			MboRemote bi;
			int count = 0;
			for (bi = cmBuildItemSet.getMbo(count) ; bi != null ; bi=cmBuildItemSet.getMbo(++count)) {
				// The loop does not stop early, so if several rows matched, the last one would be
				// kept.
				if (bi.getUniqueIDValue()==thisCMBuild.getLong("builditemid")) {
					cmBuildItem = bi;
				}
			}
		}
		if (cmBuildItem==null) {
			// When no owner row matched, the first row of the build's own PLUSACMBUILDITEM
			// relationship is used instead.
			cmBuildItem = thisCMBuild.getMboSet("PLUSACMBUILDITEM").getMbo(0);
		}
		if (cmBuildItem!=null && cmBuildItem.isBasedOn("PLUSACMBUILDITEM")) {
			MboSetRemote cmXCatSet = cmBuildItem.getMboSet("PLUSACMXCAT");
			StringBuffer catIDs = new StringBuffer("");
			MboRemote cmXCat;
			int count = 0;
			for (cmXCat=cmXCatSet.getMbo(count) ; cmXCat!=null ; cmXCat=cmXCatSet.getMbo(++count)) {
				// Category IDs are joined with commas. For IDs 5 and 7 this gives "5,7,", and the
				// trailing comma is removed below.
				catIDs.append(new StringBuffer().append(Long.valueOf(cmXCat.getLong("catid"))).append(",").toString());
			}
			// A build item with no categories skips the cross-model query.
			if (catIDs.length()>0) {
				catIDs.deleteCharAt(catIDs.length()-1);
				SqlFormat sqf;
				String indicator = thisCMBuild.getTranslator().toInternalString("PLUSACMINDICATOR",thisCMBuild.getString("indicator"),thisCMBuild).toUpperCase();
				// For "E" the query finds builds in other models whose indicator is not the
				// external value of "I". For "I" it finds builds that are "S". Any other value
				// finds builds that are not "S". In all three cases the build item must share a
				// category with this one.
				if (indicator.equals("E")) {
					sqf = new SqlFormat(thisCMBuild,new StringBuffer().append("modelid != :modelid and indicator != :1 and builditemid in (select builditemid from plusacmxcat where catid in (").append(catIDs).append("))").toString());
					sqf.setObject(1,"PLUSACMBUILD","INDICATOR",thisCMBuild.getTranslator().toExternalDefaultValue("PLUSACMINDICATOR","I",thisCMBuild));
				}
				else if (indicator.equals("I")) {
					sqf = new SqlFormat(thisCMBuild,new StringBuffer().append("modelid != :modelid and indicator = :1 and builditemid in (select builditemid from plusacmxcat where catid in (").append(catIDs).append("))").toString());
					sqf.setObject(1,"PLUSACMBUILD","INDICATOR",thisCMBuild.getTranslator().toExternalDefaultValue("PLUSACMINDICATOR","S",thisCMBuild));
				}
				else {
					sqf = new SqlFormat(thisCMBuild,new StringBuffer().append("modelid != :modelid and indicator != :1 and builditemid in (select builditemid from plusacmxcat where catid in (").append(catIDs).append("))").toString());
					sqf.setObject(1,"PLUSACMBUILD","INDICATOR",thisCMBuild.getTranslator().toExternalDefaultValue("PLUSACMINDICATOR","S",thisCMBuild));
				}
				// Finding any matching row is enough to reject the indicator.
				if (thisCMBuild.getMboSet("$PLUSA_ASSOCIATED_BUILDS","PLUSACMBUILD",sqf.format()).getMbo(0)!=null) {
					throw new MXApplicationException("plusacm","invalidIndicatorCMItem",new Object[] {getMboValue().getString()});
				}
			}
		}
	}
}
