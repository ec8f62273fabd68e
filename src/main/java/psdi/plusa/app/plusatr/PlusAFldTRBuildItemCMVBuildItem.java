/*
 * Field class for choosing a build item from PLUSACMVBUILDITEM, copying its id, model and name.
 * validate() forbids the same build item on two records of one set. action() clears the copied
 * fields when the value is cleared.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldTRBuildItemCMVBuildItem extends MAXTableDomain {
    
    public PlusAFldTRBuildItemCMVBuildItem(MboValue mbv) {
        
        super(mbv);
        setRelationship("PLUSACMVBUILDITEM", "plusacmbuilditemid = :builditemid");
        setListCriteria("1=1");
        final String[] target = new String[]{"builditemid", "model", "name"};
        final String[] source = new String[]{"plusacmbuilditemid", "model", "name"};
        setLookupKeyMapInOrder(target, source);
    }
    
    /**
     * Walks every record of the set the current record belongs to, comparing builditemid and
     * skipping the current record by its unique id; e.g. two records both holding builditemid 42
     * make the one being edited fail. An empty value skips the check.
     */
    public void validate() throws MXException, RemoteException {
        super.validate();
        if (!getMboValue().isNull()) {
            Mbo trBuildItem= getMboValue().getMbo();
            long buildItemId = trBuildItem.getLong("builditemid");
            long trBuildItemId = trBuildItem.getUniqueIDValue();
            MboSetRemote trBuildItemSet = trBuildItem.getThisMboSet();
            MboRemote tempBuildItem = trBuildItemSet.moveFirst();
            while (tempBuildItem != null) {
                if (tempBuildItem.getLong("builditemid") == buildItemId && tempBuildItem.getUniqueIDValue() != trBuildItemId) {
                    // The field is cleared before the duplicateBuildItem error is raised.
                    getMboValue().setValueNull();
                    throw new MXApplicationException("plusatr", "duplicateBuildItem");
                }
                tempBuildItem = trBuildItemSet.moveNext();
            }
        }
    }
    
    public void action() throws MXException, RemoteException {

        super.action();
        
        // Clears the same three fields the lookup map fills.
        if (getMboValue().isNull()) {
            Mbo mbo = getMboValue().getMbo();
            mbo.setValueNull("builditemid", 11L);
            mbo.setValueNull("model", 11L);
            mbo.setValueNull("name", 11L);
        }
    }

}
