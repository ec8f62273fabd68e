/*
 * PM set that builds each member as a PlusAPM and gives callers the inherited vector of records it
 * holds.
 */
package psdi.plusa.app.pm;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.app.pm.PMSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusAPMSet extends PMSet implements PlusAPMSetRemote {

	/**
	 * Returns the field's own Vector reference, not a copy, so edits to it change the vector this
	 * set holds.
	 */
	public Vector mboVec() {
		return this.mboVec;
	}
	
	public PlusAPMSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) 
		throws MXException, RemoteException
	{
		return new PlusAPM(ms);
	}

}
