/*
 * Rejects a non-empty asset suffix that does not parse as a Java long, using the
 * plusanewas/assetsuffixnotint message, before the inherited validation runs.
 */
package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldAssetSuffix extends MboValueAdapter
{
  public PlusAFldAssetSuffix(MboValue mbv)
  {
    super(mbv);
  }
  @Override
  public void validate() throws MXException, RemoteException
  {
    if (!getMboValue().isNull())
      try
      {
        // Only parseability matters: "007" and "-3" pass, while "3a" or a number beyond the long
        // range fails.
        Long.parseLong(getMboValue().getString());
      }catch (NumberFormatException nfe)
      {
         throw new MXApplicationException("plusanewas", "assetsuffixnotint");
      }
    super.validate();
  }

}
