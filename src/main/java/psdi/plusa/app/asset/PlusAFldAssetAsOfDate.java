/*
 * Defaults the as-of date to the server's current date when the field is initialized, and puts
 * that date back whenever the field is cleared.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusAFldAssetAsOfDate extends MboValueAdapter
{
	public PlusAFldAssetAsOfDate(MboValue mbv)
	{
		super(mbv);
	}

	public void initValue()
		throws MXException, RemoteException
	{
		super.initValue();
		getMboValue().setValue(MXServer.getMXServer().getDate(), 11L);
	}

	public void action() throws MXException, RemoteException
	{
		super.action();
		MboValue mbv = getMboValue();
		// A non-null entry is kept as entered.
		if(!mbv.isNull())
			return;
        mbv.setValue(MXServer.getMXServer().getDate(), 11L);
	}
}
