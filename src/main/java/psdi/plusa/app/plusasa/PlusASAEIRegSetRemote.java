/*
 * Remote interface exposing PlusASAEIRegSet's in-memory recomputation of fromregistration to
 * callers such as PlusASAEIReg.add.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusASAEIRegSetRemote extends MboSetRemote
{
    void updateFromRegistration() throws MXException, RemoteException;
}
