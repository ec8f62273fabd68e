package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A step of a compiled install path (object PLUSACMSTEP): buildid, step and pathsteps, written
 * by the path compiler and read as plain rows.
 */
public class PlusACMStep extends Mbo implements PlusACMStepRemote
{
	public PlusACMStep(MboSet ms)
	throws RemoteException
	{
		super(ms);
	}
}
