package psdi.plusa.app.asset;

import java.rmi.RemoteException;

import psdi.app.asset.FldAssetItemnum;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldAssetItemnum
	extends FldAssetItemnum
{
	public PlusAFldAssetItemnum(MboValue mbv)
		throws MXException
	{
		super(mbv);
	}

	/**
	 * Unless this field is read-only, plusaitem stays editable only while a
	 * new asset has no item number; otherwise plusaitem is cleared and made
	 * read-only.
	 */
	public void action()
		throws MXException, RemoteException
	{
		super.action();
		MboValue mbv = getMboValue();
		// A read-only item number leaves plusaitem alone.
		if (mbv.isFlagSet(MboConstants.READONLY))
			return;

		Mbo asset = (Mbo)mbv.getMbo();
		if(asset.toBeAdded() && mbv.isNull())
		{
			asset.setFieldFlag("plusaitem", MboConstants.READONLY, false);
		}
		else
		{
		asset.setValueNull("plusaitem", 11L);
		asset.setFieldFlag("plusaitem", MboConstants.READONLY, true);
		}
	}
}
