/*
 * Remote contract exposing the sub's meter-creation method to remote callers.
 */
package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PlusANewSubRemote extends MboRemote
{
	public void createMeters() throws MXException, RemoteException;
}
