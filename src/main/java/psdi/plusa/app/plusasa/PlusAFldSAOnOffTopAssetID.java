package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldSAOnOffTopAssetID extends MboValueAdapter
{
	//constructor
	public PlusAFldSAOnOffTopAssetID(MboValue mbv) 
	{
		super(mbv);
	}

	//iniatlizes the plusatopassetid with the correct value from the related asset or parentasset
	public void initValue() throws MXException, RemoteException 
	{
		super.initValue();
		MboValue mbv = getMboValue();
		Mbo saOnOff = (Mbo)mbv.getMbo();
		MboRemote asset;
		// A row with a parent, or with no asset of its own, takes the top asset from the parent
		// asset: the asset itself may since have been removed.
		if(saOnOff.isNull("assetid") || !saOnOff.isNull("parentassetid"))
			asset = saOnOff.getMboSet("PARENTASSET").getMbo(0);
		else
			asset = saOnOff.getMboSet("ASSET").getMbo(0);
		// If neither relation returns a row, the field is left unchanged.
		if(asset != null)
			mbv.setValue(asset.getLong("plusatopassetid"));
	}
}
