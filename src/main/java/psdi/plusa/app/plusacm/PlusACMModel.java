/*
 * Model record whose add step seeds a full starting structure. That structure is a build item with
 * a label, a top build at indenture 1 with LCN L, a base abstract configuration, a default
 * cross-category row and a base revision tied to the top build. canDelete refuses while any
 * configuration's catid is the plusacatid of an asset, and delete goes on to the model's builds,
 * build items and paths. It also keeps a current build and configuration reference in memory that
 * callers set and read through PlusACMModelRemote.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.plusa.mbo.RapMbo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusACMModel extends RapMbo implements PlusACMModelRemote {

    public PlusACMModel(MboSet ms) throws RemoteException {
        super(ms);
    }

    public void add() throws MXException, RemoteException {
        long flags = 11L;
        setValue("lcnstructure", "1", flags); //NOT TRANSLATABLE
        setValue("toplcn", "L", flags); //NOT TRANSLATABLE
        setValue("labelsystem", getMboServer().getMaxVar().getString("PLUSADEFLABELSYS", getOrgSiteForMaxvar("PLUSADEFLABELSYS")), flags); //NOT TRANSLATABLE
        MboRemote cmBuildItem = getMboSet("PLUSACMBUILDITEM").add(); //NOT TRANSLATABLE
        // The first label of the new build item gets 000000; PlusACMLabel.add has already filled
        // its builditemid and label system from this build item and model.
        MboRemote cmLabel = cmBuildItem.getMboSet("PLUSACMLABEL").getMbo(0); //NOT TRANSLATABLE
        cmLabel.setValue("label", "000000", flags); //NOT TRANSLATABLE
        MboRemote cmBuild = getMboSet("PLUSACMPARENTBUILD").add(); //NOT TRANSLATABLE
        // The top build refers to the new build item by unique id; PlusACMLabel.canDelete uses
        // this link to keep that build item's last label.
        cmBuild.setValue("builditemid", cmBuildItem.getUniqueIDValue(), NOACCESSCHECK); //NOT TRANSLATABLE
        // Indenture 1 is the value PlusACMFormula.getParentBuild accepts as a top build without
        // looking further up.
        cmBuild.setValue("indenture", 1, flags); //NOT TRANSLATABLE
        cmBuild.setValue("indicator", getTranslator().toExternalDefaultValue("PLUSACMINDICATOR", "E", cmBuild), NOACCESSCHECK); //NOT TRANSLATABLE
        cmBuild.setValue("lcn", "L", 3L); //NOT TRANSLATABLE
        cmBuild.setValue("higherlcn", "L", flags); //NOT TRANSLATABLE
        // Only this top build gets lcnsuffix and builditem locked as read-only.
        cmBuild.setFieldFlag(new String[]{"lcnsuffix", "builditem"}, READONLY, true); //NOT TRANSLATABLE
        MboRemote cmConfig = getMboSet("PLUSACMCONFIG").add(); //NOT TRANSLATABLE
        cmConfig.setValue("description", getMessage("plusacm", "baseConfiguration"), NOACCESSCHECK); //NOT TRANSLATABLE
        cmConfig.setValue("base", true, flags); //NOT TRANSLATABLE
        cmConfig.setValue("abstract", true, flags); //NOT TRANSLATABLE
        // Reuses a cross-category row the build item may already hold, otherwise adds one; either
        // way it becomes the default.
        MboRemote cmXCat =  cmBuildItem.getMboSet("PLUSACMXCAT").getMbo(0); //NOT TRANSLATABLE
        if(cmXCat == null) {
            cmXCat = cmBuildItem.getMboSet("PLUSACMXCAT").add(); //NOT TRANSLATABLE
        }
        cmXCat.setValue("isdefault", true, NOACCESSCHECK); //NOT TRANSLATABLE
        // catid is set only when the base configuration already has a related PLUSACACAT row;
        // otherwise it stays unset.
        MboRemote caCat = cmConfig.getMboSet("PLUSACACAT").getMbo(0); //NOT TRANSLATABLE
        if(caCat != null) {
            cmXCat.setValue("catid", caCat.getUniqueIDValue(), NOACCESSCHECK); //NOT TRANSLATABLE
        }
        MboRemote cmRevision = getMboSet("PLUSACMREVISION").add(); //NOT TRANSLATABLE
        // Needs cmBuild's unique id, so the build must be added before the revision.
        cmRevision.setValue("buildid", cmBuild.getUniqueIDValue(), NOACCESSCHECK); //NOT TRANSLATABLE
        cmRevision.setValue("description", getMessage("plusacm", "baseRevision"), NOACCESSCHECK); //NOT TRANSLATABLE
    }

    public void canDelete() throws MXException, RemoteException {
        super.canDelete();
        MboSetRemote cmConfigSet = getMboSet("PLUSACMCONFIG"); //NOT TRANSLATABLE
        // Walks configurations by index until getMbo returns null; the first one whose catid
        // matches any asset stops the delete and names its variation.
        for(int i = 0; ; i++) {
            MboRemote cmConfig = cmConfigSet.getMbo(i);
            if(cmConfig == null) {
                break;
            }
            if(cmConfig.getMboSet("$ASSET", "ASSET", "plusacatid = :catid").getMbo(0) != null) { //NOT TRANSLATABLE
                throw new MXApplicationException("plusacm", "assetExists", new Object[]{cmConfig.getString("variation")}); //NOT TRANSLATABLE
            }
        }
    }

    public void delete(long accessModifier) throws MXException, RemoteException {
        // The model is marked first, then builds, build items and the paths selected by this
        // model's id.
        super.delete(accessModifier);
        // NOACCESSCHECK is ORed in so that the child deletes are not refused by the checks that it
        // bypasses.
        getMboSet("PLUSACMBUILD").deleteAll(NOACCESSCHECK | accessModifier); //NOT TRANSLATABLE
        getMboSet("PLUSACMBUILDITEM").deleteAll(NOACCESSCHECK | accessModifier); //NOT TRANSLATABLE
        getMboSet("$PLUSACMPATH", "PLUSACMPATH", "modelid = :plusacmmodelid").deleteAll(NOACCESSCHECK | accessModifier); //NOT TRANSLATABLE
    }

    /**
     * Returns null in every case, unlike the build and configuration getters below.
     */
    public MboRemote getCMModel() {
        return null;
    }

    /**
     * Held only on this object as a plain field; the setter stores whatever the caller passes,
     * including null.
     */
    private MboRemote cmBuild = null;
    public MboRemote getCMBuild() throws RemoteException {
        return this.cmBuild;
    }
    public void setCMBuild(MboRemote mbo) throws RemoteException {
        this.cmBuild = mbo;
    }

    /**
     * Same in-memory holder as cmBuild, for the current configuration.
     */
    private MboRemote cmConfig = null;
    public MboRemote getCMConfig() throws RemoteException {
        return this.cmConfig;
    }
    public void setCMConfig(MboRemote mbo) throws RemoteException {
        this.cmConfig = mbo;
    }
}
