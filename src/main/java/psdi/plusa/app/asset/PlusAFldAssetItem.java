/*
 * Lookup domain for an asset's catalogue item, where choosing a PLUSACACAT row copies its id, item
 * and item set onto the asset. On saved assets the field is read-only and shows the catalogue's
 * item. A serial number must fit the catalogue's format. Setting or clearing the item resets
 * itemnum, parent and the registration and model fields, and which of them can be edited.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.plusa.util.PlusACMSerial;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldAssetItem extends MAXTableDomain
{
	public PlusAFldAssetItem(MboValue mbv)
	{
		super(mbv);
		setRelationship("PLUSACACAT", "plusacacatid = :plusacatid");
		// The list criteria accept every catalogue row.
		setListCriteria("1=1");
		String[] target = {
			"plusacatid", "plusaitem", "itemsetid"
		};
		String[] source = {
			"plusacacatid", "item", "itemsetid"
		};
		setLookupKeyMapInOrder(target, source);
	}

	public void initValue()
		throws MXException, RemoteException
	{
		super.initValue();

		MboValue mbv = getMboValue();
		// Only existing assets are locked; new ones keep the field editable.
		if(!mbv.getMbo().toBeAdded()) 
		{
			mbv.setFlag(MboConstants.READONLY, true);
			Mbo asset = (Mbo)mbv.getMbo();
			if(!asset.isNull("plusacatid"))
			{
				MboRemote item = asset.getMboSet("PLUSACACAT").getMbo(0);
				if(item != null)
					mbv.setValue(item.getString("item"), 11L);
			}
		}
	}
	public void validate() throws MXException, RemoteException
	{
		super.validate();
		MboValue mbv = getMboValue();
		Mbo asset = (Mbo)mbv.getMbo();
		if(mbv.isNull() || asset.isNull("serialnum"))
			return;
		// The catalogue comes from the relationship set in the constructor, and its serialformat
		// is shown in the error when the serial does not fit.
		MboRemote caCat = asset.getMboSet("PLUSACACAT").getMbo(0);
			if(!PlusACMSerial.validateSerial(caCat, asset.getString("serialnum")))
			throw new MXApplicationException("plusaasset", "invalidSerialNum", new Object[] {caCat.getString("serialformat")});
	}
	public void action() throws MXException, RemoteException
	{
		super.action();
		MboValue mbv = getMboValue();
		PlusAAsset asset = (PlusAAsset)mbv.getMbo();
		// The end-item refresh runs before either branch reads or changes asset fields.
		asset.refreshIsEndItem();
		if(mbv.isNull())
		{
			asset.setValueNull("plusacatid", MboConstants.NOACCESSCHECK);
			asset.setValueNull("plusanpreg", MboConstants.NOACCESSCHECK);
			asset.setValueNull("plusamodel", MboConstants.NOACCESSCHECK);
			asset.setValueNull("plusavariation", MboConstants.NOACCESSCHECK);
			asset.setValueNull("plusarevision", MboConstants.NOACCESSCHECK);
			asset.setValueNull("itemnum", MboConstants.NOACCESSCHECK);
			asset.setValueNull("parent", MboConstants.NOACCESSCHECK);
			asset.setFieldFlag(new String[] {"plusareg", "plusanpreg", "plusamodel", "plusavariation", "plusarevision"}, MboConstants.READONLY, true);
			asset.setFieldFlag("itemnum", MboConstants.READONLY, false);
		}
		else
		{
			// Once an item is chosen, itemnum follows the catalogue's ITEM and cannot be typed; it
			// is cleared when the catalogue has no item.
			asset.setFieldFlag("itemnum", MboConstants.READONLY, true);
			MboRemote caCat = asset.getMboSet("PLUSACACAT").getMbo(0);
			if(caCat != null) 
			{
				MboRemote item = caCat.getMboSet("ITEM").getMbo(0);
				if(item != null)
					asset.setValue("itemnum", item.getString("itemnum"), MboConstants.NOACCESSCHECK);
				else
					asset.setValueNull("itemnum", MboConstants.NOACCESSCHECK);

			}
			// Registration and model fields are editable only for new end items
			if(asset.toBeAdded())
			{
				if(asset.getBoolean("plusaisenditem"))
					asset.setFieldFlag(new String[] {"plusareg", "plusanpreg", "plusamodel", "plusavariation", "plusarevision"}, MboConstants.READONLY, false);
				else
				{
					asset.setValueNull("plusanpreg", MboConstants.NOACCESSCHECK);
					asset.setValueNull("plusamodel", MboConstants.NOACCESSCHECK);
					asset.setValueNull("plusavariation", MboConstants.NOACCESSCHECK);
					asset.setValueNull("plusarevision", MboConstants.NOACCESSCHECK);
					asset.setFieldFlag(new String[] {"plusareg", "plusanpreg", "plusamodel", "plusavariation", "plusarevision"}, MboConstants.READONLY, true);
				}
			}
			// Going from no item to an item drops any parent set before; changing one item to
			// another keeps the parent.
			if(mbv.getPreviousValue().isNull())
				asset.setValueNull("parent", MboConstants.NOACCESSCHECK);
		}
	}
}
