/*
 * Label record that fills its build item id and label system on add, taking them from the owning
 * build item and its model. When no label system results, it falls back to the PLUSADEFLABELSYS
 * system variable for the org or site. canDelete refuses to remove the last remaining label of the
 * build item that the model's first PLUSACMBUILD row points at. delete and undelete carry over to
 * the apple rows of types X4 and X5 whose ry2 holds this label's id, and delete skips that step
 * when the owning model is itself marked for deletion.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.app.common.MboSetEnumeration;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusACMLabel extends Mbo implements PlusACMLabelRemote {

    public PlusACMLabel(MboSet ms) throws RemoteException {
        super(ms);
    }

    public void add() throws MXException, RemoteException {
        super.add();
        MboRemote owner = getOwner();
        // builditemid and the model's label system are copied only under a build item owner; under
        // any other owner builditemid stays unset.
        if(owner != null && owner.isBasedOn("PLUSACMBUILDITEM")) { //NOT TRANSLATABLE
            setValue("builditemid", owner.getLong("plusacmbuilditemid"), NOACCESSCHECK); //NOT TRANSLATABLE
            MboRemote cmModel = owner.getOwner();
            if(cmModel != null && cmModel.isBasedOn("PLUSACMMODEL")) { //NOT TRANSLATABLE
                setValue("labelsystem", cmModel.getString("labelsystem"), NOACCESSCHECK); //NOT TRANSLATABLE
            }
        }
        // Covers a label with no model owner and a model whose own labelsystem is null; both get
        // the org or site default.
        if(isNull("labelsystem")) { //NOT TRANSLATABLE
            setValue("labelsystem", getMboServer().getMaxVar().getString("PLUSADEFLABELSYS", getOrgSiteForMaxvar("PLUSADEFLABELSYS")), NOACCESSCHECK); //NOT TRANSLATABLE
        }
    }

    public void canDelete() throws MXException, RemoteException {
        super.canDelete();
        MboRemote cmBuildItem = getOwner();
        if(cmBuildItem != null && cmBuildItem.isBasedOn("PLUSACMBUILDITEM")) { //NOT TRANSLATABLE
            MboRemote cmModel = cmBuildItem.getOwner();
            if(cmModel != null && cmModel.isBasedOn("PLUSACMMODEL")) { //NOT TRANSLATABLE
                MboRemote cmBuild = cmModel.getMboSet("PLUSACMBUILD").getMbo(0); //NOT TRANSLATABLE
                // The last-label check applies only to the build item referenced by the first row
                // of the model's PLUSACMBUILD set; labels of other build items can all be deleted.
                if(cmBuild != null && cmBuild.getLong("builditemid") == cmBuildItem.getUniqueIDValue()) { //NOT TRANSLATABLE
                    boolean allDeleted = true;
                    MboSetEnumeration setEnum = new MboSetEnumeration(getThisMboSet());
                    while(setEnum.hasMoreElements()) {
                        MboRemote cmLabel = setEnum.nextMbo();
                        // This label is skipped; finding any other label not yet marked for
                        // deletion allows the delete. Example: three labels, two already marked
                        // deleted, deleting the third leaves allDeleted true and throws.
                        if(cmLabel.getUniqueIDValue() != getUniqueIDValue() && !cmLabel.toBeDeleted()) {
                            allDeleted = false;
                            break;
                        }
                    }
                    if(allDeleted) {
                        throw new MXApplicationException("plusacm", "cannotDeleteDefaultLabel");
                    }
                }
            }
        }
    }

    public void delete(long accessModifier) throws MXException, RemoteException {
        super.delete(accessModifier);
        MboRemote cmBuildItem = getOwner();
        MboRemote cmModel = null;
        if(cmBuildItem != null && cmBuildItem.isBasedOn("PLUSACMBUILDITEM")) { //NOT TRANSLATABLE
            cmModel = cmBuildItem.getOwner();
            // An owner of another type resets cmModel to null, so the apple rows below are still
            // deleted.
            if(cmModel != null && !cmModel.isBasedOn("PLUSACMMODEL")) { //NOT TRANSLATABLE
                cmModel = null;
            }
        }
        // The apple rows are deleted when there is no model owner or the model is not marked for
        // deletion.
        if(cmModel == null || !cmModel.toBeDeleted()) {
            SqlFormat sqf = new SqlFormat(this, "appletype in (:1,:2) and ry2 = :plusacmlabelid"); //NOT TRANSLATABLE
            sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "X4"); //NOT TRANSLATABLE
            sqf.setObject(2, "PLUSACMAPPLE", "APPLETYPE", "X5"); //NOT TRANSLATABLE
            getMboSet("$PLUSACMAPPLE", "PLUSACMAPPLE", sqf.format()).deleteAll(accessModifier); //NOT TRANSLATABLE
        }
    }

    public void undelete() throws MXException, RemoteException {
        super.undelete();
        SqlFormat sqf = new SqlFormat(this, "appletype in (:1,:2) and ry2 = :plusacmlabelid"); //NOT TRANSLATABLE
        sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "X4"); //NOT TRANSLATABLE
        sqf.setObject(2, "PLUSACMAPPLE", "APPLETYPE", "X5"); //NOT TRANSLATABLE
        // Uses the same relation name and where clause as delete so that the same X4 and X5 rows
        // are the ones restored.
        getMboSet("$PLUSACMAPPLE", "PLUSACMAPPLE", sqf.format()).undeleteAll(); //NOT TRANSLATABLE
    }

}
