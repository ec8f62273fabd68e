/*
 * Validates the final LCN segment of a build and carries a change in it down to the rows under it.
 * The full LCN is always the higher LCN followed by the suffix. That full value must be unique in
 * the set. Under a model, the suffix length must match the digit that the model's LCN structure
 * gives for the row's indenture.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCMBuildLCNSuffix extends MboValueAdapter {

	public PlusAFldCMBuildLCNSuffix(MboValue mbv) {
		super(mbv);
	}

	@Override
	public void validate() throws MXException, RemoteException {
		super.validate();
		MboValue mbv = getMboValue();
		if (mbv.isNull()) {
			throw new MXApplicationException("plusacm","invalidLCN");
		}
        try {
        	// The suffix must parse as an integer.
        	Integer.parseInt(mbv.getString());
        }
        catch (NumberFormatException e) {
    		throw new MXApplicationException("plusacm","invalidLCN");
        }

		Mbo cmBuild = mbv.getMbo();
        // Uniqueness is checked on the full LCN, so the same suffix may repeat under different
        // higher LCNs.
        String lcn = new StringBuffer().append(cmBuild.getString("higherlcn")).append(mbv.getString()).toString();
        MboSetRemote cmBuildSet = cmBuild.getThisMboSet();
        MboRemote tmpCMBuild;
        for (tmpCMBuild = cmBuildSet.moveFirst() ; tmpCMBuild != null ; tmpCMBuild = cmBuildSet.moveNext()) {
        	if (tmpCMBuild.getString("lcn").equals(lcn) && tmpCMBuild.getUniqueIDValue() != cmBuild.getUniqueIDValue()) {
        		throw new MXApplicationException("plusacm","duplicateLCN");
        	}
        }
        MboRemote cmModel = cmBuild.getOwner();
        // The indenture picks a character of the structure, and that digit sets the required
        // suffix length. Past the end of the structure, the length is 4. Example: structure "122"
        // with indenture 2 gives 2, so "05" passes and "5" fails.
        if (cmModel!=null && cmModel instanceof PlusACMModelRemote) {
        	String lcnStructure = cmModel.getString("lcnstructure");
        	int indenture = cmBuild.getInt("indenture");
        	int lcnStep = 4;
        	if (indenture<=lcnStructure.length()) {
        		lcnStep = Integer.parseInt(new StringBuffer().append(lcnStructure.charAt(indenture-1)).append("").toString());
        	}
	        if (mbv.getString().length()!=lcnStep) {
	    		throw new MXApplicationException("plusacm","invalidLCN");
	        }
        }
	}

	@Override
	public void action() throws MXException, RemoteException {
		super.action();
		MboValue mbv = getMboValue();
		MboRemote cmBuild = mbv.getMbo();
        String lcn = new StringBuffer().append(cmBuild.getString("higherlcn")).append(mbv.getString()).toString();
        // The old full LCN is built from the current higher LCN, so only the suffix is taken to
        // have changed.
        String prevLCN = new StringBuffer().append(cmBuild.getString("higherlcn")).append(mbv.getPreviousValue().asString()).toString();
        MboSetRemote cmBuildSet = cmBuild.getThisMboSet();
        // Reuses cmBuild as the loop cursor, so the edited row is not kept past this point. Rows
        // under the old full LCN get the new prefix, and their higher LCN is the new LCN less
        // their suffix.
        for (cmBuild = cmBuildSet.moveFirst() ; cmBuild != null ; cmBuild = cmBuildSet.moveNext()) {
        	// Example: higher LCN "A01" and suffix "02" changed to "03". Row "A010207" becomes
        	// "A0103" + "07", and its higher LCN becomes "A0103".
        	if (cmBuild.getString("lcn").startsWith(prevLCN)) {
        		cmBuild.setValue("lcn",new StringBuffer().append(lcn).append(cmBuild.getString("lcn").substring(lcn.length())).toString(),11L);
        		cmBuild.setValue("higherlcn",cmBuild.getString("lcn").substring(0,cmBuild.getString("lcn").length()-cmBuild.getString("lcnsuffix").length()),11L);
        	}
        }
    }

}
