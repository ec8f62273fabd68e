/*
 * Field class for the item number of the related asset. The lookup list is ITEM limited to the
 * asset's itemnum, copying itemnum back. On initialization the field is filled from the asset's
 * itemnum.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldTRAssetItemNum extends MAXTableDomain {

        public PlusAFldTRAssetItemNum(MboValue mbv) {
            super(mbv);
            setRelationship("ITEM", "itemnum = :ASSET.itemnum");
            setListCriteria("1=1");
            final String[] target = new String[]{"itemnum"};
            final String[] source = new String[]{"itemnum"};
            setLookupKeyMapInOrder(target, source);
        }

        public void initValue() throws MXException, RemoteException {
            super.initValue();
    
            // When no related asset is found, the value from the base initValue stays.
            MboRemote asset = getMboValue().getMbo().getMboSet("ASSET").getMbo(0);
            if (asset != null) {
                getMboValue().setValue(asset.getString("itemnum"), MboConstants.NOACCESSCHECK);
            } 
        }
    }
