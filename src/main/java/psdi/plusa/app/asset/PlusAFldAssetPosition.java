/*
 * Position field for an asset, backed by a distinct-value lookup over PLUSACMBUILD positions. At
 * load it shows the position of a saved asset and locks the field.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.plusa.app.common.PlusAMAXTableDistinctDomain;
import psdi.util.MXException;

public class PlusAFldAssetPosition extends PlusAMAXTableDistinctDomain
{

    public PlusAFldAssetPosition(MboValue mbv)
    {
        super(mbv);
        // Rows match on plusaposition, only rows with a position are listed, and a chosen row's
        // position is copied into plusaposition.
        setRelationship("PLUSACMBUILD", "position = :plusaposition");
        setListCriteria("position is not null");
        setLookupKeyMapInOrder(new String[] {
            "plusaposition"
        }, new String[] {
            "position"
        });
    }

    /**
     * New assets keep the inherited value. Saved assets with plusacatid show the position from
     * their first PLUSASAONOFF row. Every saved asset gets READONLY.
     */
    public void initValue()
        throws MXException, RemoteException
    {
        super.initValue();
        MboValue mbv = getMboValue();
        Mbo asset = mbv.getMbo();
        // New assets return here, so they stay editable and keep the inherited value.
        if(asset.toBeAdded())
            return;
        if(!asset.isNull("plusacatid"))
        {
            MboRemote saOnOff = null;
            // Only the first PLUSASAONOFF row is read. With no row, the value from the inherited
            // initValue stays, but the field is still locked.
            saOnOff = asset.getMboSet("PLUSASAONOFF").getMbo(0);
            if(saOnOff != null)
                mbv.setValue(saOnOff.getString("position"), 11L);
        }
        mbv.setFlag(MboConstants.READONLY, true);
    }

    /**
     * Names position as the attribute whose distinct values the inherited domain lists.
     */
    public String getDistinctAttribute()
    {
        return "position";
    }    
}
