/*
 * Record class for PlusALFCntOffset: it passes its set to the base Mbo and adds no behaviour.
 */
package psdi.plusa.app.plusalf;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class PlusALFCntOffset extends Mbo implements PlusALFCntOffsetRemote {

	public PlusALFCntOffset(MboSet ms) throws RemoteException {
		super(ms);
	}
}
