/*
 * Validates the parent asset by parentassetid and lets a lookup copy both the asset id and the
 * number into the record. At initialisation, the number is filled from the PARENTASSET
 * relationship when parentassetid is set.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldSAOnOffParentAssetNum extends MAXTableDomain
{
	
	public PlusAFldSAOnOffParentAssetNum(MboValue mbv)
	{
		super(mbv);
		// Validation matches on parentassetid, so the number shown must belong to the asset whose
		// id the record holds.
		setRelationship("ASSET", "assetid = :parentassetid");
		setLookupKeyMapInOrder(
			new String[]{
				"parentassetid", "parentassetnum"
			}, 
			new String[]{
				"assetid", "assetnum"
			}
		);
	}

	public void initValue() throws MXException, RemoteException
	{
		super.initValue();
		
		MboValue mbv = getMboValue();
		Mbo saOnOff = mbv.getMbo();
		if (!saOnOff.isNull("parentassetid"))
		{
			// If the relationship finds no asset, the field keeps its default.
			MboRemote asset = saOnOff.getMboSet("PARENTASSET").getMbo(0);
			if (asset != null)
			{
				mbv.setValue(asset.getString("assetnum"), 11L);
			}
		}
	}

}
