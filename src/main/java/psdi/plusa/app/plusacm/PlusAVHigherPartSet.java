package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set class for higher-part rows. Its only override makes each row a PlusAVHigherPart.
 */
public class PlusAVHigherPartSet extends MboSet implements PlusAVHigherPartSetRemote {

	/**
	 * Public constructor, must pass a MboServerInterface
	 * @param ms
	 * @throws RemoteException
	 */
	public PlusAVHigherPartSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	/**
	 * Set the return type to our class that extends Mbo;
	 * @see psdi.mbo.MboSet#getMboInstance(psdi.mbo.MboSet)
	 */
	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusAVHigherPart(ms);
	}

}
