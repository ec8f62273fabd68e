/*
 * Initialises the quantity as the sum of quantity over the record's PLUSASANONSERIAL rows.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldSAOnOffQuantity extends MboValueAdapter
{
	public PlusAFldSAOnOffQuantity(MboValue mbv)
	{
		super(mbv);
	}
	
	public void initValue() throws MXException, RemoteException
	{
		super.initValue();

		MboValue mbv = getMboValue();
		Mbo saOnOff = mbv.getMbo();
		MboSetRemote saNonSerialSet = saOnOff.getMboSet("PLUSASANONSERIAL");
		// NOACCESSCHECK lets the computed total be written even when the field is read-only to the
		// user.
		mbv.setValue(saNonSerialSet.sum("quantity"), MboConstants.NOACCESSCHECK);
	}
	
}
