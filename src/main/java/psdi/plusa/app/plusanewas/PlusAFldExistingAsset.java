/*
 * Links a new-asset record to an existing ASSET row. On initialisation the field shows the asset
 * number of the row found by existingassetid. A lookup fills existingassetid and assetnum from the
 * chosen asset. Choosing a value locks assetnum; clearing it unlocks assetnum and empties both
 * assetnum and existingassetid.
 */
package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldExistingAsset extends MAXTableDomain
{
  public PlusAFldExistingAsset(MboValue mbv)
  {
    super(mbv);
    setRelationship("asset", "assetid = :existingassetid");
    String[] childAttrs = new String[] {"existingassetid", "assetnum",
        "existassetnum"};
    String[] parentAttrs = new String[] {"assetid", "assetnum", "assetnum"};
    // Keys are paired by position: the picked asset's assetid goes to existingassetid, and its
    // assetnum fills both assetnum and existassetnum.
    setLookupKeyMapInOrder(childAttrs, parentAttrs);
  }

  public void initValue() throws MXException, RemoteException
  {
    super.initValue();
    Mbo newAsset = getMboValue().getMbo();
    if (!newAsset.isNull("existingassetid"))
    {
      // When existingassetid matches no ASSET row, the field keeps its current value.
      MboRemote asset = newAsset.getMboSet("ASSET").getMbo(0);
      if (asset != null)
        getMboValue().setValue(asset.getString("assetnum"), 11L);
    }
  }

  public void action() throws MXException, RemoteException
  {
    super.action();
    String assetNum = getMboValue().getString();
    // An empty string is handled the same way as no value.
    if (assetNum != null && !assetNum.equals(""))
      getMboValue().getMbo().setFieldFlag("assetnum", MboConstants.READONLY, true);
    else
    {
      getMboValue().getMbo().setFieldFlag("assetnum", MboConstants.READONLY, false);
      getMboValue().getMbo().setValueNull("assetnum");
      getMboValue().getMbo().setValueNull("existingassetid");
    }
  }
}
