/*
 * Recalculates the meter's current and since counts through PlusAAssetMeter.recalculateCurrent
 * each time the anchor count changes.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldAssetMeterAnchorCount extends MboValueAdapter
{
	public PlusAFldAssetMeterAnchorCount(MboValue mbv)
	{
		super(mbv);
	}

	public void action()
		throws MXException, RemoteException
	{
		super.action();
		((PlusAAssetMeter)getMboValue().getMbo()).recalculateCurrent();
	}
}
