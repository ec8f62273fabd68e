/*
 * Remote interface through which a catalog calls a serial range's expression check.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PlusACACatSRRemote extends MboRemote
{
	public void validateSRExpression() throws MXException, RemoteException;
}
