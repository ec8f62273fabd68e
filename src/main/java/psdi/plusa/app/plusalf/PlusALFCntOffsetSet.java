/*
 * Set class for PlusALFCntOffset records. The framework calls getMboInstance whenever it creates a
 * record, so each record this set builds is a PlusALFCntOffset.
 */
package psdi.plusa.app.plusalf;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusALFCntOffsetSet extends MboSet implements
		PlusALFCntOffsetSetRemote {

	public PlusALFCntOffsetSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusALFCntOffset(ms);
	}
}
