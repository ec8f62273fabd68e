/*
 * Lookup domain for an asset's configuration that ties plusamodelid, plusaconfigid and
 * plusarevisionid to a PLUSACMVCONFIG row. Its list offers the non-abstract configurations of the
 * asset's catalogue entry. On init it fills the display model, variation and revision, taking them
 * from the nearest ancestor with a model. validate checks these three values against the distinct
 * list, and clearing the field clears all six related attributes.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.plusa.app.plusacm.PlusACMVConfigSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldAssetCMVConfig extends MAXTableDomain
{

	public PlusAFldAssetCMVConfig(MboValue mbv)
	{
		super(mbv);
		setRelationship("PLUSACMVCONFIG", "plusacmmodelid = :plusamodelid and configid = :plusaconfigid and plusacmrevisionid = :plusarevisionid");
		setListCriteria("plusacacatid = :plusacatid and abstract = :no");
		// Target and source pair by position, so both arrays must keep the same length and order
		// for the three ids and three display values to copy correctly.
		String[] target = {
			"plusamodelid", "plusaconfigid", "plusarevisionid", "plusamodel", "plusavariation", "plusarevision"
		};
		String[] source = {
			"plusacmmodelid", "configid", "plusacmrevisionid", "model", "variation", "revision"
		};
		setLookupKeyMapInOrder(target, source);
	}

	public void initValue()
		throws MXException, RemoteException
	{
		super.initValue();
		MboValue mbv = getMboValue();
		PlusAAsset asset = (PlusAAsset)mbv.getMbo();
		// The asset's flag limits this lookup to the first initValue on that asset.
		if(asset.isModelInitialized())
			return;
		asset.setModelInitialized();
		// Walk up the parents to the nearest asset that has a model
		MboRemote targetAsset = asset;
		// Stops at the first asset with a model, at the top of the parent chain, or at a parent that
		// cannot be found.
		while(targetAsset != null && !targetAsset.isNull("parent") && targetAsset.isNull("plusamodelid"))
			targetAsset = targetAsset.getMboSet("PARENT").getMbo(0);
		if(targetAsset != null && !targetAsset.isNull("plusamodelid"))
		{
			// The query binds the ids of the asset the walk found, so an asset without a model of
			// its own shows its ancestor's model, variation and revision.
			MboRemote cmVConfig = targetAsset.getMboSet("$PLUSACMVCONFIG", "PLUSACMVCONFIG", "plusacmmodelid = :plusamodelid and configid = :plusaconfigid and plusacmrevisionid = :plusarevisionid").getMbo(0);
			if(cmVConfig != null)
			{
				asset.setValue("plusamodel", cmVConfig.getString("model"), 11L);
				asset.setValue("plusavariation", cmVConfig.getString("variation"), 11L);
				asset.setValue("plusarevision", cmVConfig.getString("revision"), 11L);
			}
		}
	}

	public void validate()
		throws MXException, RemoteException
	{
		super.validate();
		MboValue mbv = getMboValue();
		Mbo asset = mbv.getMbo();
		// Nothing is checked while the field or any of the three display values is empty.
		if(mbv.isNull() || asset.isNull("plusamodel") || asset.isNull("plusavariation") || asset.isNull("plusarevision"))
			return;
		String plusamodel = asset.getString("plusamodel");
		String plusavariation = asset.getString("plusavariation");
		String plusarevision = asset.getString("plusarevision");
		boolean valid = false;
		// Uses the override below, so the match runs over the distinct, reset list. Example: model
		// A, variation 1, revision B passes only if one listed row has all three equal, compared
		// case-sensitively.
		MboSetRemote cmvConfigSet = getList();
		MboRemote cmvConfig = cmvConfigSet.moveFirst();
		while(cmvConfig != null) 
		{
			if(cmvConfig.getString("model").equals(plusamodel) && cmvConfig.getString("variation").equals(plusavariation) && cmvConfig.getString("revision").equals(plusarevision))
			{
				valid = true;
				break;
			}
			cmvConfig = cmvConfigSet.moveNext();
		}
		if(!valid)
		{
			throw new MXApplicationException("system", "notvalid", new Object[] {
				mbv.getColumnTitle(), mbv.getString()
			});
		}
		else
		{
			return;
		}
	}

	public void action()
		throws MXException, RemoteException
	{
		super.action();
		if(getMboValue().isNull())
		{
			Mbo mbo = (Mbo)getMboValue().getMbo();
			mbo.setValueNull("plusamodelid", 11L);
			mbo.setValueNull("plusaconfigid", 11L);
			mbo.setValueNull("plusarevisionid", 11L);
			mbo.setValueNull("plusamodel", 11L);
			mbo.setValueNull("plusavariation", 11L);
			mbo.setValueNull("plusarevision", 11L);
		}
	}

	/**
	 * The cast requires the domain's list to be a PlusACMVConfigSetRemote; the list is marked
	 * distinct and then reset before it is returned.
	 */
	public MboSetRemote getList()
		throws MXException, RemoteException
	{
		PlusACMVConfigSetRemote list = (PlusACMVConfigSetRemote)super.getList();
		list.setDistinct();
		list.reset();
		return list;
	}
}
