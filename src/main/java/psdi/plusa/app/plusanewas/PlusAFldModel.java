/*
 * Sets the model of a new asset from the non-abstract PLUSACMVBUILD rows of the selected catalog
 * entry. A lookup copies buildid, configid, model and variation. Initialisation reloads model and
 * variation from the row matching both buildid and configid. Clearing the model empties all four
 * fields. The list cannot be opened before catid is set, and model and variation stay read-only
 * while catid is empty.
 */
package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldModel extends MAXTableDomain
{
  public PlusAFldModel(MboValue mbv)
  {
    super(mbv);
    setRelationship("PLUSACMVBUILD", "buildid = :buildid and abstract = :no");
    setListCriteria("1=1");
    String[] childAttrs = new String[] {"buildid", "configid", "model", "variation"};
    String[] parentAttrs = new String[] {"buildid", "configid", "model", "variation"};
    setLookupKeyMapInOrder(childAttrs, parentAttrs);
  }

  public void initValue() throws MXException, RemoteException
  {
    super.initValue();
    Mbo newAsset = getMboValue().getMbo();
    if (!newAsset.isNull("buildid"))
    {
      // The named relationship narrows the row by configid as well as buildid, so the model and
      // variation shown are those of the stored configuration.
      MboRemote plusACMVBuild = newAsset.getMboSet("$PLUSACMVBUILD", "PLUSACMVBUILD", "buildid = :buildid and configid = :configid").getMbo(0);
      if (plusACMVBuild != null)
      {
        newAsset.setValue("model", plusACMVBuild.getString("model"), 11L);
        newAsset.setValue("variation", plusACMVBuild.getString("variation"), 11L);
      }
    }
    if (newAsset.isNull("catid"))
      newAsset.setFieldFlag(new String[] {"model", "variation"}, MboConstants.READONLY, true);
  }

  public MboSetRemote getList() throws MXException, RemoteException
  {
    // Without catid there is nothing to filter the builds by, so the lookup fails with
    // plusanewas/cmitemempty.
    if (getMboValue().getMbo().isNull("catid"))
      throw new MXApplicationException("plusanewas", "cmitemempty");
    else
    {
      // Each call replaces the constructor's 1=1 criteria with a filter on the record's catid.
      setListCriteria("plusacacatid = :catid and abstract = :no");
      return super.getList();
    }
  }

  public void action() throws MXException, RemoteException
  {
    super.action();
    MboValue mbv = getMboValue();
    Mbo newAsset = mbv.getMbo();
    if (mbv.isNull())
    {
      // All four lookup-mapped fields are cleared together, so no buildid or configid outlives an
      // emptied model.
      newAsset.setValueNull("buildid", 11L);
      newAsset.setValueNull("configid", 11L);
      newAsset.setValueNull("variation", 11L);
      newAsset.setValueNull("model", 11L);
    }
  }
}
