/*
 * Field class that looks up an asset through the ASSET relationship on assetid, copying assetid
 * and assetnum back from the chosen asset; on initialization it fills the field with the related
 * asset's assetnum.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldTRAssetAssetNum extends MAXTableDomain {

    public PlusAFldTRAssetAssetNum(MboValue mbv) {
        super(mbv);
        setRelationship("ASSET", "assetid = :assetid");
        setListCriteria("1=1");
        final String[] target = new String[]{"assetid", "assetnum"};
        final String[] source = new String[]{"assetid", "assetnum"};
        setLookupKeyMapInOrder(target, source);
    }

    public void initValue() throws MXException, RemoteException {
        super.initValue();

        // getMbo(0) is null when no asset matches; the field then keeps the value the base
        // initValue set.
        MboRemote asset = getMboValue().getMbo().getMboSet("ASSET").getMbo(0);
        if (asset != null) {
            getMboValue().setValue(asset.getString("assetnum"), MboConstants.NOACCESSCHECK);
        } 
    }
	
}
