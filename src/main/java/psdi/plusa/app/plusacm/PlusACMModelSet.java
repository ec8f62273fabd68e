/*
 * Model collection that, after the base save, decides for each model whether PlusACMPathCompiler
 * must rebuild path data. A deleted model leads to rebuilds of the other models whose paths have
 * steps on its builds. An added model, or one whose installable value changed, is rebuilt itself.
 * Any other model is rebuilt once if any cross-category row under its build items was added,
 * deleted or modified.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Iterator;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.plusa.mbo.RapMboSet;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

public class PlusACMModelSet extends RapMboSet implements PlusACMModelSetRemote {

    public PlusACMModelSet(MboServerInterface ms) throws MXException, RemoteException {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
        return new PlusACMModel(ms);
    }

    public String[] getKeyAttributes() throws RemoteException {
        return new String[]{"model"}; //NOT TRANSLATABLE
    }

    public void saveTransaction(MXTransaction txn) throws MXException, RemoteException {
        // The base save runs before any rebuild decision is made.
        super.saveTransaction(txn);
        for(Iterator iter = mboVec.iterator(); iter.hasNext(); ) {
            MboRemote cmModel = (MboRemote)iter.next();
            if(cmModel.toBeDeleted()) {
                MboSetRemote cmBuildSet = cmModel.getMboSet("PLUSACMBUILD"); //NOT TRANSLATABLE
                StringBuffer ids = new StringBuffer("");
                for(int i = 0; ; i++) {
                    MboRemote cmBuild = cmBuildSet.getMbo(i);
                    if(cmBuild == null) {
                        break;
                    }
                    // Collects the deleted model's build ids with a comma after each; builds 10
                    // and 12 give "10,12,".
                    ids.append(cmBuild.getUniqueIDValue() + ","); //NOT TRANSLATABLE
                }
                // An empty build set leaves the buffer empty, so no other model needs a rebuild.
                if(ids.length() == 0) {
                    continue;
                }
                // Drops the trailing comma, so "10,12," becomes "10,12" for the SQL list and the
                // split below.
                ids.deleteCharAt(ids.length() - 1);
                // The subquery finds models, other than this one, owning a path with a step on any
                // of these builds.
                MboSetRemote cmModelSet = cmModel.getMboSet("$RELATED_MODELS", "PLUSACMMODEL", "plusacmmodelid != :plusacmmodelid and plusacmmodelid in (select modelid from plusacmpath where plusacmpathid in (select pathid from plusacmstep where buildid in (" + ids.toString() + ")))"); //NOT TRANSLATABLE
                for(MboRemote relatedModel = cmModelSet.moveFirst(); relatedModel != null; relatedModel = cmModelSet.moveNext()) {
                    // Each related model gets the deleted build ids back as strings, split from
                    // the same list.
                    PlusACMPathCompiler.rebuildModel(relatedModel, Arrays.asList(ids.toString().split(","))); //NOT TRANSLATABLE
                }
            } else if(cmModel.toBeAdded() || cmModel.isModified("installable")) { //NOT TRANSLATABLE
                PlusACMPathCompiler.rebuildModel(cmModel);
            } else {
                MboSetRemote cmBuildItemSet = cmModel.getMboSet("PLUSACMBUILDITEM"); //NOT TRANSLATABLE
                boolean compiled = false;
                // The compiled flag stops the outer loop after the first rebuild, so a model is
                // rebuilt at most once however many rows changed.
                for(MboRemote cmBuildItem = cmBuildItemSet.moveFirst(); cmBuildItem != null && !compiled; cmBuildItem = cmBuildItemSet.moveNext()) {
                    MboSetRemote cmXCatSet = cmBuildItem.getMboSet("PLUSACMXCAT"); //NOT TRANSLATABLE
                    for(MboRemote cmXCat = cmXCatSet.moveFirst(); cmXCat != null; cmXCat = cmXCatSet.moveNext()) {
                        if(cmXCat.toBeAdded() || cmXCat.toBeDeleted() || cmXCat.isModified()) {
                            PlusACMPathCompiler.rebuildModel(cmModel);
                            compiled = true;
                            break;
                        }
                    }
                }
            }
        }
    }

}
