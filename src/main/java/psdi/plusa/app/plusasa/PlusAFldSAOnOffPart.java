/*
 * Initialises the part from the asset's category history. The PLUSASAASSETCAT relationship is read
 * newest first to get the category at the as-of date. If there is none, the earliest category
 * recorded after that date is used instead. The part of that category's PLUSACACAT row is copied
 * when it is not null.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldSAOnOffPart extends MboValueAdapter
{
	public PlusAFldSAOnOffPart(MboValue mbv)
	{
		super(mbv);
	}
	
	public void initValue() throws MXException, RemoteException
	{
		super.initValue();
		
		MboValue mbv = getMboValue();
		Mbo saOnOff = mbv.getMbo();
		MboSetRemote saAssetCatSet = saOnOff.getMboSet("PLUSASAASSETCAT");
		// The reset makes the newly set order take effect, so getMbo(0) returns the latest row.
		saAssetCatSet.setOrderBy("transtime desc");
		saAssetCatSet.reset();
		MboRemote saAssetCat = saAssetCatSet.getMbo(0);
		if (saAssetCat == null)
		{
			//no value as of the date, so search for the first later value
			saAssetCatSet = saOnOff.getMboSet("$PLUSASAASSETCAT", "PLUSASAASSETCAT", "assetid = :assetid and transtime > :asofdate");
			// Ascending order makes getMbo(0) the nearest later row rather than the furthest.
			saAssetCatSet.setOrderBy("transtime");
			saAssetCatSet.reset();
			saAssetCat = saAssetCatSet.getMbo(0);
		}
		if (saAssetCat != null)
		{
			MboRemote catCat = saAssetCat.getMboSet("$PLUSACACAT", "PLUSACACAT", "plusacacatid = :catid").getMbo(0);
			// A category without a part leaves the field at its default.
			if (catCat != null && !catCat.isNull("part"))
			{
				mbv.setValue(catCat.getString("part"), 11L);
			}
		}
	}
	
}
