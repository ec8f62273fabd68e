/*
 * Sets the item of a new asset from the PLUSACACAT catalog. A lookup copies catid and item, and
 * initialisation shows the item of the stored catid. Every change clears model and then sets which
 * of the dependent fields are editable or required.
 */
package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.plusa.app.plusaca.PlusACACatRemote;
import psdi.util.MXException;

public class PlusAFldItem extends MAXTableDomain
{
  public PlusAFldItem(MboValue mbv)
  {
    super(mbv);
    setRelationship("PLUSACACAT", "plusacacatid = :catid");
    setListCriteria("1=1");
    String[] childAttrs = new String[] {"catid", "item"};
    String[] parentAttrs = new String[] {"plusacacatid", "item"};
    // Keys are paired by position: the catalog's plusacacatid fills catid and its item fills item.
    setLookupKeyMapInOrder(childAttrs, parentAttrs);
  }

  public void initValue() throws MXException, RemoteException
  {
    super.initValue();
    Mbo newAsset = getMboValue().getMbo();
    if (!newAsset.isNull("catid"))
    {
      MboRemote plusACACat = newAsset.getMboSet("PLUSACACAT").getMbo(0);
      if (plusACACat != null)
        getMboValue().setValue(plusACACat.getString("item"), 11L);
    }
  }

  @Override
  public void action() throws MXException, RemoteException
  {
    super.action();

    MboValue mbv = getMboValue();
    Mbo newAsset = mbv.getMbo();
    // A model belongs to the earlier item, so model is cleared on every change, whether or not the
    // new item is empty.
    newAsset.setValueNull("model", MboConstants.NOACCESSCHECK);

    if (mbv.isNull())
    {
      // With no item, catid is dropped, model and variation become read-only, and reg stops being
      // required.
      newAsset.setValueNull("catid");
      newAsset.setFieldFlag(new String[]{"model", "variation"}, MboConstants.READONLY, true);
      newAsset.setFieldFlag("reg", MboConstants.REQUIRED, false);
    } else
    {
      newAsset.setFieldFlag(new String[]{"model", "variation"}, MboConstants.READONLY, false);

      MboRemote caCat=newAsset.getMboSet("PLUSACACAT").getMbo(0);
      // reg is required exactly when the related row is a PLUSACACAT object that reports itself as
      // an end item. If no row is found, the reg flag keeps its earlier state.
      if (caCat != null &&caCat.isBasedOn("PLUSACACAT"))
      {
        newAsset.setFieldFlag("reg", MboConstants.REQUIRED, ((PlusACACatRemote)caCat).isEndItem());
      }
    }
  }
}
