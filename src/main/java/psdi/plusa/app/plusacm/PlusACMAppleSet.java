/*
 * Record set whose compile walks the loaded records in index order. For each one it writes into
 * the rule field a name that PlusACMRuleCompiler builds from the user info, AppleType and the
 * eight RX and RY numbers. getMboInstance makes every record a PlusACMApple.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.plusa.util.PlusACMRuleCompiler;
import psdi.util.MXException;

public class PlusACMAppleSet extends MboSet implements PlusACMAppleSetRemote {

	public PlusACMAppleSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException,
			RemoteException {
		return new PlusACMApple(ms);
	}
	
	public void compile() throws RemoteException, MXException {

		int x = 0;
		MboRemote mbo = getMbo(x);
		// The loop stops at the first null from getMbo, so an empty set changes nothing.
		while (mbo != null) {

			// Any earlier rule value is overwritten, not merged.
			mbo.setValue("rule", 
					PlusACMRuleCompiler.RuleName(mbo.getUserInfo(),
					mbo.getString("AppleType"),
					mbo.getLong("RX1"),
					mbo.getLong("RX2"),
					mbo.getLong("RX3"),
					mbo.getLong("RY1"),
					mbo.getLong("RY2"),
					mbo.getLong("RY3"),
					mbo.getLong("RY4"),
					mbo.getLong("RY5")), 11L);
			
			x++;
			mbo = getMbo(x);
			
		}

	}

}
