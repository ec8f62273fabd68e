/*
 * Rejects a non-empty serial suffix that does not parse as a Java long, using the
 * plusanewas/serialsuffixnotint message, before the inherited validation runs.
 */
package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldSerialSuffix extends MboValueAdapter
{
  public PlusAFldSerialSuffix(MboValue mbv)
  {
    super(mbv);
  }

  public void validate() throws MXException, RemoteException
  {
    if (!getMboValue().isNull())
      try
      {
        // Only parseability matters: "0042" passes, while "A1", "1.5" or a number beyond the long
        // range fails.
        Long.parseLong(getMboValue().getString());
      }catch (NumberFormatException nfe)
      {
        throw new MXApplicationException("plusanewas", "serialsuffixnotint");
      }
    super.validate();
  }
}
