package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.BitFlag;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Business object for a formula row; deleting or undeleting it cascades to its apple rows of types
 * C4, C5 and C6 that reference it through ry3.
 */
public class PlusACMFormula extends Mbo implements PlusACMFormulaRemote {

    private String cmAppleRelName = "$PLUSACMAPPLE"; //NOT TRANSLATABLE

    public PlusACMFormula(MboSet ms) throws RemoteException {
        super(ms);
    }

    /**
     * Refuses the delete if any linked apple row is rulepositive, unless NOACCESSCHECK is set in
     * accessModifier; otherwise the linked apple rows are deleted first, then the formula itself.
     */
    public void delete(long accessModifier) throws MXException, RemoteException {
        SqlFormat sqf = new SqlFormat(this, "appletype in (:1,:2,:3) and ry3 = :plusacmformulaid"); //NOT TRANSLATABLE
        sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "C4"); //NOT TRANSLATABLE
        sqf.setObject(2, "PLUSACMAPPLE", "APPLETYPE", "C5"); //NOT TRANSLATABLE
        sqf.setObject(3, "PLUSACMAPPLE", "APPLETYPE", "C6"); //NOT TRANSLATABLE
        // The timestamp suffix gives each call a fresh relationship name, so a set cached by an
        // earlier call is not reused.
        cmAppleRelName = "$PLUSACMAPPLE_" + System.currentTimeMillis(); //NOT TRANSLATABLE
        MboSetRemote cmAppleSet = getMboSet(cmAppleRelName, "PLUSACMAPPLE", sqf.format()); //NOT TRANSLATABLE
        BitFlag flag = new BitFlag(accessModifier);
        // With NOACCESSCHECK set the rulepositive check is skipped and the linked rows are deleted
        // regardless.
        if(!flag.isFlagSet(NOACCESSCHECK)) {
            for(MboRemote cmApple = cmAppleSet.moveFirst(); cmApple != null; cmApple = cmAppleSet.moveNext()) {
                if(cmApple.getBoolean("rulepositive")) {
                    throw new MXApplicationException("plusacm", "deleteFormulaRulePositive");
                }
            }
        }
        // The same accessModifier is passed on, so the child deletes follow the same flag rules as
        // the parent.
        cmAppleSet.deleteAll(accessModifier);
        super.delete(accessModifier);
    }

    public void undelete() throws MXException, RemoteException {
        // The formula is restored before its apple rows, the reverse of the order used in delete.
        super.undelete();
        SqlFormat sqf = new SqlFormat(this, "appletype in (:1,:2,:3) and ry3 = :plusacmformulaid"); //NOT TRANSLATABLE
        sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "C4"); //NOT TRANSLATABLE
        sqf.setObject(2, "PLUSACMAPPLE", "APPLETYPE", "C5"); //NOT TRANSLATABLE
        sqf.setObject(3, "PLUSACMAPPLE", "APPLETYPE", "C6"); //NOT TRANSLATABLE
        getMboSet(cmAppleRelName, "PLUSACMAPPLE", sqf.format()).undeleteAll(); //NOT TRANSLATABLE
    }

    /**
     * Builds the config and SR relationships from the parent build; with no parent build, id 0 is
     * bound instead, so the query is still valid.
     */
    public MboSetRemote getMboSet(String name) throws MXException, RemoteException {
        if(name.equals(PlusACMFormulaSetRemote.PLUSACMFORMULACONFIG)) {
            SqlFormat sqf = new SqlFormat("buildid = :1"); //NOT TRANSLATABLE
            MboRemote cmBuild = getParentBuild();
            if(cmBuild == null) {
                sqf.setLong(1, 0L);
            } else {
                sqf.setLong(1, cmBuild.getUniqueIDValue());
            }
            return getMboSet(PlusACMFormulaSetRemote.PLUSACMFORMULACONFIG, "PLUSACMCONFIG", sqf.format());
        } else if(name.equals(PlusACMFormulaSetRemote.PLUSACMFORMULASR)) {
            // Selects SR rows whose catid is linked through plusacmxcat to the parent build's
            // builditemid.
            SqlFormat sqf = new SqlFormat("catid in (select catid from plusacmxcat where builditemid = :1)"); //NOT TRANSLATABLE
            MboRemote cmBuild = getParentBuild();
            if(cmBuild == null) {
                sqf.setLong(1, 0L);
            } else {
                sqf.setLong(1, cmBuild.getLong("builditemid"));
            }
            return getMboSet(PlusACMFormulaSetRemote.PLUSACMFORMULASR, "PLUSACACATSR", sqf.format());
        }
        return super.getMboSet(name);
    }

    /**
     * Walks owner, then the meter, then the build. An indenture 1 build is returned directly. For
     * any other build, the model's PLUSACMPARENTBUILD first row is returned. Returns null if any
     * step in the chain has a different base.
     */
    private MboRemote getParentBuild() throws RemoteException, MXException {
        MboRemote meter = getOwner();
        if(meter != null && meter.isBasedOn("METER")) { //NOT TRANSLATABLE
            MboRemote cmBuild = meter.getOwner();
            if(cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD")) { //NOT TRANSLATABLE
                if(cmBuild.getInt("indenture") == 1) { //NOT TRANSLATABLE
                    return cmBuild;
                }
                MboRemote cmModel = cmBuild.getOwner();
                if(cmModel != null && cmModel.isBasedOn("PLUSACMMODEL")) { //NOT TRANSLATABLE
                    return cmModel.getMboSet("PLUSACMPARENTBUILD").getMbo(0); //NOT TRANSLATABLE
                }
            }
        }
        return null;
    }
}
