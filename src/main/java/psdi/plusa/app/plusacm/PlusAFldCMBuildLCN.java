/*
 * Validates a build's LCN and, once it changes, moves the LCN of every row in the set under it.
 * Validation requires a non-null value that starts with the model's top LCN. The number of steps
 * returned by splitLCN must equal the indenture, every step after the first must be numeric, and
 * the value must be unique in the set. The action calls separateLCNSuffix so each row's suffix
 * stays in step with its new LCN.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCMBuildLCN extends MboValueAdapter {

    public PlusAFldCMBuildLCN(MboValue mbv) {
        super(mbv);
    }

    @Override
	public void validate() throws MXException, RemoteException {
    	super.validate();
    	MboValue mbv = getMboValue();
    	if (mbv.isNull()) {
    		throw new MXApplicationException("plusacm","invalidLCN");
    	}
    	PlusACMBuild cmBuild = (PlusACMBuild)mbv.getMbo();
    	// Without a PLUSACMMODEL owner, structure "1" is used and the top-LCN check is skipped.
    	String lcnStructure = "1";
    	MboRemote cmModel = cmBuild.getOwner();
    	if (cmModel!=null && cmModel.isBasedOn("PLUSACMMODEL")) {
    		if (!mbv.getString().startsWith(cmModel.getString("toplcn"))) {
    			throw new MXApplicationException("plusacm","invalidTopLCN");
    		}
			lcnStructure = cmModel.getString("lcnstructure");
		}
    	List lcnSteps = cmBuild.splitLCN(lcnStructure);
    	// The step count must match the indenture. Example: indenture 3 requires splitLCN to
    	// return exactly three steps.
    	if (lcnSteps.size()!=cmBuild.getInt("indenture")) {
    		throw new MXApplicationException("plusacm","invalidLCNIndenture");
    	}
    	Iterator iter = lcnSteps.iterator();
    	// The first step is passed over, so only the steps after it must parse as integers.
    	iter.next();
        while (iter.hasNext()) {
        	String step = (String)iter.next();
            try {
            	Integer.parseInt(step);
            }
            catch (NumberFormatException e) {
        		throw new MXApplicationException("plusacm","invalidLCN");
            }
        }
        String lcn = mbv.getString();
        MboSetRemote cmBuildSet = cmBuild.getThisMboSet();
        MboRemote tmpCMBuild;
        // The duplicate check is exact and case-sensitive, and the row itself is excluded by its
        // unique ID.
        for (tmpCMBuild = cmBuildSet.moveFirst() ; tmpCMBuild != null ; tmpCMBuild = cmBuildSet.moveNext()) {
        	if (tmpCMBuild.getString("lcn").equals(lcn) && tmpCMBuild.getUniqueIDValue() != cmBuild.getUniqueIDValue()) {
        		throw new MXApplicationException("plusacm","duplicateLCN");
        	}
        }
    }

	@Override
    public void action() throws MXException, RemoteException {
    	super.action();
    	MboValue mbv = getMboValue();
    	String lcn = mbv.getString();
    	String previousLCN = mbv.getPreviousValue().asString();
    	PlusACMBuild cmBuild = (PlusACMBuild)mbv.getMbo();
    	MboSetRemote cmBuildSet = cmBuild.getThisMboSet();
    	MboRemote tmpCMBuild;
    	String lcnStructure = "1";
    	MboRemote cmModel = cmBuild.getOwner();
    	if (cmModel!=null && cmModel.isBasedOn("PLUSACMMODEL")) {
			lcnStructure = cmModel.getString("lcnstructure");
		}
    	// The edited row's suffix is split again before descendant rows are changed.
    	cmBuild.separateLCNSuffix(lcnStructure);
    	for (tmpCMBuild = cmBuildSet.moveFirst() ; tmpCMBuild != null ; tmpCMBuild = cmBuildSet.moveNext()) {
        	String currentLCN = tmpCMBuild.getString("lcn");
        	// Each row beginning with the old LCN keeps the part of its value past the new LCN's
        	// length. Example: old "A01" becomes "A02", so a row "A0105" becomes "A02" + "05" =
        	// "A0205".
        	if (currentLCN.startsWith(previousLCN)) {
        		tmpCMBuild.setValue("lcn",new StringBuffer().append(lcn).append(currentLCN.substring(lcn.length())).toString(),11L);
        		((PlusACMBuildRemote)tmpCMBuild).separateLCNSuffix(lcnStructure);
        	}
    	}
    }
}
