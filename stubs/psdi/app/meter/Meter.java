/*
 * Stand-in for the host framework's class Meter: a meter definition (object METER); the core Mbo
 * behaviour (delete, undelete) is all it adds here.
 */
package psdi.app.meter;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class Meter extends Mbo implements MeterRemote
{
	public Meter(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}
}
