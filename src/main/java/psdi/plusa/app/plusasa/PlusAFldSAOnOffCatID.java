/*
 * Fills the category field when the record is initialised, copying plusacatid from an asset. The
 * owning asset is used when its assetid matches the record's, or when a new record has no assetid
 * yet; otherwise the record's ASSET relationship supplies the asset.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldSAOnOffCatID extends MboValueAdapter
{
	public PlusAFldSAOnOffCatID(MboValue mbv)
	{
		super(mbv);
	}
	
	public void initValue() throws MXException, RemoteException
	{
		super.initValue();
		
		MboValue mbv = getMboValue();
		Mbo saOnOff = mbv.getMbo();
		MboRemote asset = saOnOff.getOwner();
		// Because && binds tighter than ||, an owner with a different assetid is still kept when
		// the record's assetid is 0 and it is being added; e.g. owner 7 with a new record holding
		// 0 keeps the owner, while a record holding 5 switches to the ASSET relationship.
		if (asset == null || !asset.isBasedOn("ASSET") ||
			asset.getLong("assetid") != saOnOff.getLong("assetid") && 
			(saOnOff.getLong("assetid") != 0 || !saOnOff.toBeAdded()))
		{
			asset = mbv.getMbo().getMboSet("ASSET").getMbo(0);
		}
		if (asset != null)
		{
			// A null category on the asset leaves the field at its default rather than writing a
			// value.
			if (!asset.isNull("plusacatid"))
			{
				mbv.setValue(asset.getLong("plusacatid"), 11L);
			}
		}
	}
	
}
