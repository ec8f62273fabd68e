package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * Mbo class for higher-part rows; adds nothing beyond Mbo.
 */
public class PlusAVHigherPart extends Mbo implements PlusAVHigherPartRemote {

	/**
	 * public constructor, must pass an MboSet
	 * @param ms
	 * @throws RemoteException
	 */
	public PlusAVHigherPart(MboSet ms) throws RemoteException {
		super(ms);
	}

}
