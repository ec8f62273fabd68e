/*
 * Sub-asset record under a new asset. Loading an existing sub sets its label from its first build
 * and that build's model, and locks the asset, item and serial fields and its meters' fields once
 * the owner leaves DRAFT. createMeters adds one meter per distinct master PM meter name tied to
 * the sub's build. createForceToSubMeters then copies anchors from the owner's matching meters and
 * adds owner meters flagged forcecopytosubs. Deleting a sub also deletes its meters.
 */
package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;
import java.util.HashMap;

import psdi.app.common.MboSetEnumeration;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMboRemote;
import psdi.plusa.util.PlusACMLabelUtil;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusANewSub extends Mbo implements PlusANewSubRemote
{
	/**
	 * Creates a new PlusANewSub object
	 */
	public PlusANewSub(MboSet ms) throws RemoteException
	{
		super(ms);
	}

  /**
   * Custom initialization.
   */
  @Override
  public void init() throws MXException
  {
    super.init();

    // New records skip this block; only records fetched from the database get a label and possibly
    // read-only fields.
    if (!toBeAdded())
    {
      try
      {
        loadSubLabel();

        /*
         * Once the owning new asset is no longer in draft status, these
         * fields of the sub and its meters are made read-only.
         */
        MboRemote owner = getOwner();
        if (owner != null && owner.isBasedOn(PlusANewAssetSetRemote.PLUSANEWASSET))
        {
          // The isBasedOn check above makes this cast safe; any status other than DRAFT, null
          // included, triggers locking.
          if (!"DRAFT".equals(((StatefulMboRemote) owner).getInternalStatus()))
          {
            setFieldFlag(new String[]
            { "assetnum", "item", "serialnum" }, MboConstants.READONLY, true);

            MboSetRemote subMeterSet = getMboSet(PlusANewSubSetRemote.PLUSANEWSUBMETER);
            int count = 0;
            // Walks the meter set by index until getMbo returns null past the last row, so an
            // empty set flags nothing.
            for (MboRemote subMeter = subMeterSet.getMbo(count);
                subMeter != null; subMeter = subMeterSet.getMbo(count))
            {
              subMeter.setFieldFlag(new String[]
              { "metername", "anchordate", "anchorcount" }, MboConstants.READONLY, true);
              count++;
            }
          }
          
        }
      }
      catch (RemoteException e)
      {
        // init only declares MXException, so remote failures are wrapped.
        throw new MXApplicationException("system", "remoteexception", e);
      }
    }
  }

  /**
   * Generates the sub's label from its build.
   *
   * @throws MXException
   * @throws RemoteException
   */
  private void loadSubLabel() throws MXException, RemoteException
  {
    String labelSystem = null;

    // Just pick the first build.
    MboSetRemote plusACMVBuildSet = getMboSet(PlusANewSubSetRemote.PLUSACMVBUILD);
    MboRemote plusACMVBuild = null;
    // When the build set is empty, plusACMVBuild stays null and no label is generated.
    if (!plusACMVBuildSet.isEmpty())
    {
      plusACMVBuild = plusACMVBuildSet.getMbo(0);
    }
    if (plusACMVBuild == null)
    {
      return;
    }

    SqlFormat sqFmt = new SqlFormat("plusacmmodelid = :1");
    sqFmt.setLong(1, plusACMVBuild.getLong("plusacmmodelid"));

    MboSetRemote cmModelSet = getMboSet("$PLUSACMMODEL", "PLUSACMMODEL", sqFmt.format());
    // If the model row is missing or its labelsystem is null, labelSystem stays null when handed
    // to the label utility.
    if (!cmModelSet.isEmpty() && cmModelSet.getMbo(0) != null && !cmModelSet.getMbo(0).isNull("labelsystem"))
    {
      labelSystem = cmModelSet.getMbo(0).getString("labelsystem");
    }

    PlusACMLabelUtil cmLabelUtil = new PlusACMLabelUtil(getUserInfo(), plusACMVBuild.getLong("buildid"), plusACMVBuild
        .getLong("plusacmbuilditemid"), labelSystem, plusACMVBuild.getString("position"));
    labelSystem = cmLabelUtil.getLabel();

    setValue("label", labelSystem);
  }  
  
	/**
	 * Loads meters to the Sub from Master
	 * and force the values of forceTossub meters
	 * to the Sub
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void createMeters() throws MXException, RemoteException
	{
		PlusANewAssetRemote plusANewAsset = (PlusANewAssetRemote) getOwner();
		// Runs before any meter is added, so if this call throws, the sub's meter set is
		// untouched.
		plusANewAsset.validateNewAssetStatus("DRAFT");
		
		StringBuffer sb = new StringBuffer();
		// Chain: build, then its build item, then linked categories, then master PMs, then their
		// meters; SqlFormat built with this record fills :buildid from this sub's buildid.
		sb.append("masterpmnum in (")
		.append("select masterpmnum from masterpm where masterpmid in (")
		.append("select masterpmid from plusacaxmasterpm where catid in (")
		.append("select catid from plusacmxcat where builditemid in (")
		.append("select builditemid from plusacmbuild where plusacmbuildid = :buildid))))");
		
		SqlFormat sqf = new SqlFormat(this, sb.toString());
		MboSetRemote masterPMMeterSet = getMboSet("$MASTERPMMETER", "MASTERPMMETER", sqf.format());
		// Keyed by meter name, so two master PM meter rows named, say, RUNHOURS yield one sub
		// meter; createForceToSubMeters also looks up matches here.
		HashMap meters = new HashMap();
		if(masterPMMeterSet != null && masterPMMeterSet.count() > 0)
		{
			MboSetRemote meterSet = getMboSet(PlusANewSubSetRemote.PLUSANEWSUBMETER);
			MboSetEnumeration setEnum = new MboSetEnumeration(masterPMMeterSet);
			while(setEnum.hasMoreElements())
			{
				MboRemote masterPMMeter = setEnum.nextMbo();
				if(meters.containsKey(masterPMMeter.getString("metername")))
					continue;
				MboRemote meter = meterSet.addAtEnd();
				meter.setValue("metername", masterPMMeter.getString("metername"));
				meter.setValue("anchordate", plusANewAsset.getDate("receiptdate"));
				meter.setValue("anchorcount", 0); 
				meters.put(masterPMMeter.getString("metername"), meter);
			}
		}
		
		// Runs even when no master PM meters were found, with an empty map.
		createForceToSubMeters(meters);

	}

	/**
	 * Takes the name-to-meter map built by createMeters; only owner meters not in it can cause new
	 * sub meters.
	 */
	private void createForceToSubMeters(HashMap meters) throws MXException, RemoteException
	{
		MboRemote newAsset = getOwner();
		if(newAsset != null && newAsset.isBasedOn(PlusANewAssetSetRemote.PLUSANEWASSET))
		{
			MboSetRemote newAssetMeterSet = newAsset.getMboSet("PLUSANEWASSETMETER");
			MboSetRemote newSubMeterSet = getMboSet("PLUSANEWSUBMETER");
			MboSetEnumeration setEnum = new MboSetEnumeration(newAssetMeterSet);
			while(setEnum.hasMoreElements())
			{
				MboRemote newAssetMeter = setEnum.nextMbo();
				MboRemote newSubMeter = (MboRemote) meters.get(newAssetMeter.getString("metername"));
				// A name match means the owner's anchor date and count replace the receipt-date
				// and zero defaults.
				if(newSubMeter != null)
				{
					newSubMeter.setValue("anchordate", newAssetMeter.getDate("anchordate"));
					newSubMeter.setValue("anchorcount", newAssetMeter.getInt("anchorcount"));
				}
				else
				{
					// A null forcecopytosubs counts as false, so such owner meters are not copied.
					if(!newAssetMeter.isNull("forcecopytosubs") && newAssetMeter.getBoolean("forcecopytosubs"))
					{
						newSubMeter = newSubMeterSet.addAtEnd();
						newSubMeter.setValue("metername", newAssetMeter.getString("metername"));
						newSubMeter.setValue("anchordate", newAssetMeter.getDate("anchordate"));
						newSubMeter.setValue("anchorcount", newAssetMeter.getInt("anchorcount"));
					}
				}
			}
		}
	}
	/* deletes the sub together with its meters */
	public void delete(long accessModifier) throws MXException,RemoteException {
		// The sub is deleted before its meters, which are found by binding :plusanewsubid from
		// this record to newsubid.
		super.delete(accessModifier);
		getMboSet("$PLUSANEWSUBMETER", "PLUSANEWSUBMETER", "newsubid = :plusanewsubid").deleteAll(accessModifier);
	}

}
