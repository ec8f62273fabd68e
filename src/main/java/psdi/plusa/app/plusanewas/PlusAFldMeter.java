/*
 * A table-domain field for a meter name, related to METER by metername, whose lookup offers only
 * meters of the continuous type.
 */
package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldMeter extends MAXTableDomain
{
  public PlusAFldMeter(MboValue mbv)
    throws MXException, RemoteException
  {
    super(mbv);
    setRelationship("METER", "metername = :metername");
  }
  @Override
  public MboSetRemote getList() throws MXException, RemoteException
  {
    // The criteria is rebuilt on each call from the internal METERTYPE value that the translator
    // maps to CONTINUOUS, so the list follows that domain's synonym mapping.
    setListCriteria((new StringBuffer()).append("metertype = '").append(getTranslator().toInternalString("METERTYPE", "CONTINUOUS")).append("'").toString());
    return super.getList();
  }
}
