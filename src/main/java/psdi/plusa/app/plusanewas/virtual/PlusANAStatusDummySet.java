/*
 * Non-persistent set whose only customisation is the row factory: getMboInstance makes each added
 * row a PlusANAStatusDummy, and storage stays with NonPersistentMboSet.
 */
package psdi.plusa.app.plusanewas.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.util.MXException;

public class PlusANAStatusDummySet extends NonPersistentMboSet implements NonPersistentMboSetRemote{

	public PlusANAStatusDummySet(MboServerInterface ms) throws MXException,
			RemoteException {
		super(ms);
		
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		
		return new PlusANAStatusDummy(ms);
	}
	
	
}
