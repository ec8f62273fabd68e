/*
 * Keeps plusanplocation equal to the asset's location after each change, and clears it when the
 * location is cleared.
 */
package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.app.asset.FldAssetLocation;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldAssetLocation extends FldAssetLocation
{
	public PlusAFldAssetLocation(MboValue mbv)
		throws MXException
	{
		super(mbv);
	}

    /**
     * The copy reads the field's value after the standard location action has run.
     */
    public void action() throws MXException, RemoteException
    {
        super.action();
        MboValue mbv = getMboValue();
        if (mbv.isNull())
		    mbv.getMbo().setValueNull("plusanplocation", 11L);
        else
		    mbv.getMbo().setValue("plusanplocation",mbv.getString(), 11L);
    }
 }
