/*
 * Fills the serial field of an on/off record when it is loaded. It first takes the serial of the
 * newest row in the PLUSASAASSETSN relationship. If there is no such row or its serial is blank,
 * it takes the serial of the earliest row for the same asset logged after the record's as-of date.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldSAOnOffSerial extends MboValueAdapter
{
	//constructor	
	public PlusAFldSAOnOffSerial(MboValue mbv) 
	{
		super(mbv);
	}
	
	//Initialize the serial from the latest serial record, otherwise from the first one after the as-of date
	public void initValue() throws MXException, RemoteException 
	{
		super.initValue();
		MboValue mbv = getMboValue();
		Mbo saOnOff = (Mbo)mbv.getMbo();
		MboSetRemote saAssetSNSet = saOnOff.getMboSet("PLUSASAASSETSN");//most current installed
		saAssetSNSet.setOrderBy("transtime desc");
		// reset re-queries the set so the new ordering applies before row 0 is read.
		saAssetSNSet.reset();
		MboRemote saAssetSN = saAssetSNSet.getMbo(0);
		if(saAssetSN != null && !saAssetSN.isNull("serial"))
			mbv.setValue(saAssetSN.getString("serial"),11L);
		else
		{	
			// The fallback looks forward from the as-of date. If no later row carries a serial
			// either, the field keeps whatever super.initValue gave it.
			saAssetSNSet = saOnOff.getMboSet("$PLUSASAASSETSN", "PLUSASAASSETSN", "assetid = :assetid and transtime > :asofdate");
			saAssetSNSet.setOrderBy("transtime");
			saAssetSNSet.reset();
			saAssetSN = saAssetSNSet.getMbo(0);
			if(saAssetSN != null && !saAssetSN.isNull("serial"))
				mbv.setValue(saAssetSN.getString("serial"),11L);
		}
	}

}
