/*
 * Record type that PlusACMAppleSet creates; it adds nothing beyond Mbo.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class PlusACMApple extends Mbo implements PlusACMAppleRemote {

	public PlusACMApple(MboSet ms) throws RemoteException {
		super(ms);
	}
	
}
