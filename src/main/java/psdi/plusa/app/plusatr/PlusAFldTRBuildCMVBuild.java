/*
 * Field class for choosing a build from PLUSACMVBUILD, matched on buildid, configid and catalog
 * id. The lookup copies eight values, with plusacacatid written into catid. When the field is
 * cleared, action() nulls all eight target fields so nothing from an earlier pick remains on the
 * record.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldTRBuildCMVBuild extends MAXTableDomain {
    
    public PlusAFldTRBuildCMVBuild(MboValue mbv) {
        
        super(mbv);
        setRelationship("PLUSACMVBUILD", "buildid = :buildid and configid = :configid and plusacacatid = :catid");
        setListCriteria("1=1");
        final String[] target = new String[]{"buildid", "configid", "catid", "model", "variation", "name", "position", "item"};
        final String[] source = new String[]{"buildid", "configid", "plusacacatid", "model", "variation", "name", "position", "item"};
        setLookupKeyMapInOrder(target, source);
    }
    
    public void action() throws MXException, RemoteException {

        super.action();
        
        // Clears exactly the fields the lookup map fills; a field added to the map must also be
        // added here, or it keeps its old value after clearing.
        if (getMboValue().isNull()) {
            Mbo mbo = getMboValue().getMbo();
            mbo.setValueNull("buildid", 11L);
            mbo.setValueNull("configid", 11L);
            mbo.setValueNull("catid", 11L);
            mbo.setValueNull("model", 11L);
            mbo.setValueNull("variation", 11L);
            mbo.setValueNull("name", 11L);
            mbo.setValueNull("position", 11L);
            mbo.setValueNull("item", 11L);
        }
    }

}
