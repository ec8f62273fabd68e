/*
 * A table-domain field that adds nothing to the inherited MAXTableDomain behaviour.
 */
package psdi.plusa.app.plusanewas;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

public class PlusAFldCatId extends MAXTableDomain
{
  public PlusAFldCatId(MboValue mbv)
  {
    super(mbv);
  }

}
