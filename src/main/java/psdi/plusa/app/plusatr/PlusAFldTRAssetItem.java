/*
 * Field class for the item on the catalog entry of the related asset. The lookup list is
 * PLUSACACAT limited to the asset's catalog item. On initialization the field is filled from
 * ASSET.PLUSACACAT.item.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldTRAssetItem extends MAXTableDomain {

        public PlusAFldTRAssetItem(MboValue mbv) {
            super(mbv);
            setRelationship("PLUSACACAT", "item = :ASSET.PLUSACACAT.item");
            setListCriteria("1=1");
            final String[] target = new String[]{"item"};
            final String[] source = new String[]{"item"};
            setLookupKeyMapInOrder(target, source);
        }

        public void initValue() throws MXException, RemoteException {
            super.initValue();
    
            // When no related asset is found, the value from the base initValue stays.
            MboRemote asset = getMboValue().getMbo().getMboSet("ASSET").getMbo(0);
            if (asset != null) {
                getMboValue().setValue(asset.getString("PLUSACACAT.item"), MboConstants.NOACCESSCHECK);
            } 
        }
    }
