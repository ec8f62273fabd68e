/*
 * Shows and records whether an applicability rule holds for a cross-reference category, delegating
 * storage to PlusACMApplicabilityJudge. This happens only when the record is reached through
 * PLUSACMXCAT from a build whose owner is a model. initValue reads the value with CheckH2 against
 * the model's top build, or makes the field read-only when the owning build is that top build.
 * action writes the value with MakeH2, then clears and locks the side-rule set when the value is
 * false.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.plusa.util.PlusACMApplicabilityJudge;
import psdi.util.MXException;

public class PlusAFldCMXCatRulePositive extends MboValueAdapter {

    public PlusAFldCMXCatRulePositive(MboValue mbv) {
        super(mbv);
    }

    @Override
    public void initValue() throws MXException, RemoteException {
        super.initValue();
        MboValue mbv = getMboValue();
        Mbo cmXCat = mbv.getMbo();

        String relationName = cmXCat.getThisMboSet().getRelationName();

        // Sets not reached through a relationship skip the judge and go straight to the read-only
        // check below.
        if (relationName != null ) {
            //making judge
            PlusACMApplicabilityJudge judge = new PlusACMApplicabilityJudge(cmXCat.getUserInfo());

            MboRemote owner = cmXCat.getOwner();
            MboRemote caCat;

            if (relationName.equals("PLUSACMXCAT") && owner != null &&
                    owner.isBasedOn("PLUSACMBUILD")) {
                // check if element is from top level
                caCat = owner.getOwner();
                if (caCat != null && caCat.isBasedOn("PLUSACMMODEL")) {

                    // The cast requires the model record to implement PlusACMModelRemote.
                    MboRemote ownerCMBuild = ((PlusACMModelRemote) caCat).getCMBuild();
                    if ( ownerCMBuild != null && ownerCMBuild.isBasedOn("PLUSACMBUILD")) {
                        // it is parent build.
                        // if build is from upper level
                        if (owner.getUniqueIDValue() == ownerCMBuild.getUniqueIDValue()) {
                            // A record belonging to the top build itself gets no computed value,
                            // only a read-only flag.
                            mbv.setFlag(MboConstants.READONLY, true);
                        } else {
                            // get his catid
                            MboRemote ownerCMXCat = ownerCMBuild.getMboSet("PLUSACMXCAT").getMbo();
                            // The CheckH2 arguments are the top build's revision context, the
                            // owning build's ID, this catid, the top build's ID and the top
                            // build's current catid. NOACTION keeps this write from running
                            // action, so loading the value does not call MakeH2.
                            if (ownerCMXCat == null || !ownerCMXCat.isBasedOn("PLUSACMXCAT")) {
                                // do nothing
                            } else {
                                //has consistance

                                mbv.setValue(judge.CheckH2(ownerCMBuild.getInt("revisioncontext"),
                                        owner.getUniqueIDValue(), cmXCat.getLong("catid"),
                                        ownerCMBuild.getUniqueIDValue(), ownerCMXCat.getLong("catid")) ,
                                        MboConstants.NOACCESSCHECK | MboConstants.NOACTION  );

                            }
                        }
                    }
                }
            }
        }

        // Runs even when the judge was skipped, so a null or false value always locks the
        // side-rule set.
        if (mbv.isNull() || !mbv.getBoolean()) {
            cmXCat.getMboSet("PLUSACACATSR").setFlag(MboConstants.READONLY, true);
        }
    }


    @Override
    public void action() throws MXException, RemoteException {
        super.action();
        MboValue mbv = getMboValue();

        boolean rulePositive = mbv.getBoolean();

        Mbo cmXCat = mbv.getMbo();

        String relationName = cmXCat.getThisMboSet().getRelationName();

        if (relationName != null ) {
            //judge...
            PlusACMApplicabilityJudge judge = new PlusACMApplicabilityJudge(cmXCat.getUserInfo());

            MboRemote owner = cmXCat.getOwner();
            MboRemote caCat;

            if (relationName.equals("PLUSACMXCAT") && owner != null &&
                    owner.isBasedOn("PLUSACMBUILD")) {
                // check if element is from top level
                caCat = owner.getOwner();
                if (caCat != null && caCat.isBasedOn("PLUSACMMODEL")) {

                    // Unlike initValue, there is no test for the owner being the top build, so
                    // MakeH2 is called in that case too.
                    MboRemote ownerCMBuild = ((PlusACMModelRemote) caCat).getCMBuild();
                    if ( ownerCMBuild != null && ownerCMBuild.isBasedOn("PLUSACMBUILD")) {
                        // top level build
                        // get his catid
                        MboRemote ownerCMXCat = ownerCMBuild.getMboSet("PLUSACMXCAT").getMbo();
                        if (ownerCMXCat == null || !ownerCMXCat.isBasedOn("PLUSACMXCAT")) {
                            // do nothing
                        } else {
                            //has consistance

                            judge.MakeH2(ownerCMBuild.getInt("revisioncontext"),
                                    owner.getUniqueIDValue(), cmXCat.getLong("catid"),
                                    ownerCMBuild.getUniqueIDValue(), ownerCMXCat.getLong("catid"),
                                    rulePositive );
                        }
                    }
                }
            }
        }

        // if rule positive is changed from true to false,
        // then change all side rule changed to false.
        MboSetRemote caCatSRSet = cmXCat.getMboSet("PLUSACACATSR");

        // Only a false value is pushed down to the side rules; a true value leaves them as they
        // are.
        if (!rulePositive) {
            for (MboRemote caCatSR = caCatSRSet.moveFirst(); caCatSR !=null; caCatSR = caCatSRSet.moveNext()) {
                caCatSR.setValue("rulepositive", false, MboConstants.NOACCESSCHECK);
            }
        }

        // The side-rule set is editable exactly when the rule is positive.
        caCatSRSet.setFlag(MboConstants.READONLY, !rulePositive);

    }
}
