/*
 * Non-persistent record with no behaviour beyond NonPersistentMbo; PlusACreateWOPkgSet creates
 * each instance.
 */
package psdi.plusa.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.util.MXException;

public class PlusACreateWOPkg extends NonPersistentMbo implements PlusACreateWOPkgRemote
{
	public PlusACreateWOPkg(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}
}
