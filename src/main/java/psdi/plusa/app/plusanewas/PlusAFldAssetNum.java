/*
 * When an asset number on a record changes, the record's sibling sub-assets that pointed at the
 * old number are re-pointed at the new one. A sibling qualifies only if its PARENT equals the
 * previous value and its first PLUSACMVBUILD row is exactly one indenture level deeper, with an
 * LCN that starts with this record's LCN. Qualifying siblings get the new number, or have PARENT
 * set to null when the number is emptied.
 */
package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.app.common.MboSetEnumeration;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldAssetNum extends MboValueAdapter
{

  public PlusAFldAssetNum(MboValue mbv)
  {
    super(mbv);
  }
  @Override
  public void action() throws MXException, RemoteException
  {
    super.action();
    MboValue mbv=getMboValue();
    Mbo newSub=mbv.getMbo();
    MboSetRemote subAssets=newSub.getThisMboSet();
    // The old value must be captured here, because the children still hold it in PARENT and the
    // new value is already in place.
    String previousValue = mbv.getPreviousValue().asString();
    MboRemote subAsset;
    // Re-parent the direct children (one indenture level below, same LCN branch) of the previous asset number
    MboSetEnumeration setEnum = new MboSetEnumeration(subAssets);
    while(setEnum.hasMoreElements())
    {
        subAsset=setEnum.nextMbo();
        // Example: the edited record has LCN 12 at indenture 2. A sibling with LCN 1203 at
        // indenture 3 matches; one with LCN 1203 at indenture 4, or LCN 13 at indenture 3, does
        // not.
        if(subAsset.getString("PARENT").equals(previousValue)&&subAsset.getMboSet("PLUSACMVBUILD").getMbo(0).getString("lcn").startsWith(newSub.getMboSet("PLUSACMVBUILD").getMbo(0).getString("lcn"))&&subAsset.getMboSet("PLUSACMVBUILD").getMbo(0).getInt("indenture") == (newSub.getMboSet("PLUSACMVBUILD").getMbo(0).getInt("indenture") + 1))
        {
            // An emptied number makes the children's PARENT null rather than an empty string.
            if(getMboValue().isNull())
            {
                subAsset.setValueNull("PARENT",MboConstants.NOACCESSCHECK);
            } else
            {
                subAsset.setValue("PARENT",mbv.getString(),MboConstants.NOACCESSCHECK);
            }
        }
    }
  }
}
