/*
 * Non-persistent row type for the status-change set; its constructor only hands the owning set to
 * the superclass and adds no fields or behaviour.
 */
package psdi.plusa.app.plusanewas.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.NonPersistentMboRemote;
import psdi.util.MXException;

public class PlusANAChgStatus extends NonPersistentMbo implements
		NonPersistentMboRemote {

	public PlusANAChgStatus(MboSet ms) throws MXException, RemoteException {
		super(ms);

	}
}
