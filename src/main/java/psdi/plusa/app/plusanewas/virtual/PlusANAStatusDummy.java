/*
 * Placeholder non-persistent row with no attributes or logic of its own, created by
 * PlusANAStatusDummySet for each row it adds.
 */
package psdi.plusa.app.plusanewas.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.NonPersistentMboRemote;
import psdi.util.MXException;

public class PlusANAStatusDummy extends NonPersistentMbo implements NonPersistentMboRemote{
	public PlusANAStatusDummy(MboSet ms) throws MXException, RemoteException {
		super(ms);
		
	}
}
