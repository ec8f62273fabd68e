/*
 * Set class whose only added behavior is to make the framework create each row as a
 * PlusACMBuildItem; the constructor just passes the server interface on to MboSet.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusACMBuildItemSet extends MboSet implements PlusACMBuildItemSetRemote
{
  public PlusACMBuildItemSet(MboServerInterface ms) throws RemoteException
  {
    super(ms);
  }
  protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
  {
    return new PlusACMBuildItem(ms);
  }
}
