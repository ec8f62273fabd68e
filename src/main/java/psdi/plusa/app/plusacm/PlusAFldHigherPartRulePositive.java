/*
 * Mirrors the applicability-rule flag for a higher-part record reached through PLUSAVHIGHERPART
 * under a build. initValue reads the value with CheckH2, and action stores it with MakeH2. Both
 * use the owning build's revision context and ID, the record's plusacmbuildid and plusacacatid,
 * and the owning build's current cross-reference catid. Unlike the cross-reference version,
 * initValue never locks the side-rule set; only action does.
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

public class PlusAFldHigherPartRulePositive extends MboValueAdapter {

    public PlusAFldHigherPartRulePositive(MboValue mbv) {
        super(mbv);
    }

    @Override
    public void initValue() throws MXException, RemoteException {
        super.initValue();
        MboValue mbv = getMboValue();
        Mbo higherPart = mbv.getMbo();

        String relationName = higherPart.getThisMboSet().getRelationName();

        if (relationName != null ) {
            //making judge
            PlusACMApplicabilityJudge judge = new PlusACMApplicabilityJudge(higherPart.getUserInfo());

            MboRemote owner = higherPart.getOwner();

            // Only higher parts owned by a build are handled; other owners leave the value as
            // loaded.
            if (relationName.equals("PLUSAVHIGHERPART") && owner != null &&
                    owner.isBasedOn("PLUSACMBUILD")) {
                // get his catid
                MboRemote cmXCat = owner.getMboSet("PLUSACMXCAT").getMbo();
                // A build with no cross-reference category leaves the value unset.
                if (cmXCat != null && cmXCat.isBasedOn("PLUSACMXCAT")) {
                    // has consistance
                    mbv.setValue(judge.CheckH2(owner.getInt("revisioncontext"), higherPart.getLong("plusacmbuildid"),
                            higherPart.getLong("plusacacatid"), owner.getUniqueIDValue(), cmXCat.getLong("catid")),
                             MboConstants.NOACCESSCHECK | MboConstants.NOACTION);
                }
            }
        }
    }

    @Override
    public void action() throws MXException, RemoteException {
        super.action();
        MboValue mbv = getMboValue();
        // The value is read before the judge call so that the same boolean is stored and applied
        // to the side rules.
        boolean rulePositive = mbv.getBoolean();
        Mbo higherPart = mbv.getMbo();

        String relationName = higherPart.getThisMboSet().getRelationName();

        if (relationName != null ) {
            //judging...
            PlusACMApplicabilityJudge judge = new PlusACMApplicabilityJudge(higherPart.getUserInfo());

            MboRemote owner = higherPart.getOwner();

            if (relationName.equals("PLUSAVHIGHERPART") && owner != null &&
                    owner.isBasedOn("PLUSACMBUILD")) {
                // get his catid
                MboRemote cmXCat = owner.getMboSet("PLUSACMXCAT").getMbo();
                if (cmXCat != null && cmXCat.isBasedOn("PLUSACMXCAT")) {
                    // has consistance
                    judge.MakeH2(owner.getInt("revisioncontext"), higherPart.getLong("plusacmbuildid"),
                            higherPart.getLong("plusacacatid"), owner.getUniqueIDValue(), cmXCat.getLong("catid"),
                            rulePositive);
                }
            }
        }

        // if rule positive is changed from true to false,
        // then change all side rule changed to false.
        MboSetRemote caCatSRSet = higherPart.getMboSet("PLUSACACATSR");

        // Setting false clears rulepositive on every side-rule row, while setting true changes
        // none.
        if (!rulePositive) {
            for (MboRemote caCatSR = caCatSRSet.moveFirst(); caCatSR !=null; caCatSR = caCatSRSet.moveNext()) {
                caCatSR.setValue("rulepositive", false, MboConstants.NOACCESSCHECK);
            }
        }

        // The side-rule set becomes read-only whenever the rule is negative.
        caCatSRSet.setFlag(MboConstants.READONLY, !rulePositive);

    }
}
