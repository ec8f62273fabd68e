/*
 * Set of PLUSASAASSETSN records that creates PlusASAAssetSN rows and can recompute each row's
 * fromserial from the rows it holds in memory.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Iterator;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * This class represents the PLUSASAASSETSN object set
 */
public class PlusASAAssetSNSet extends MboSet implements PlusASAAssetSNSetRemote
{

	/**
	 * Class constructor
	 */
	public PlusASAAssetSNSet(MboServerInterface ms)
			throws RemoteException
	{
		super(ms);
	}
	
	protected Mbo getMboInstance(MboSet ms)
		throws MXException, RemoteException
	{
		return (Mbo) new PlusASAAssetSN(ms);
	}
	
	/**
	 * update "From Serial" for the PlusASAAssetSN mboset
	 */
	public void updateFromSerial()
	throws MXException, RemoteException {
		// PlusASAAssetSN.add calls this after each new row, so unsaved rows take part. For each
		// row, the inner loop finds the other row with the latest transtime strictly before its
		// own and copies that row's serial.
		Iterator i = mboVec.iterator();
		while(i.hasNext())
		{
			MboRemote saAssetSN = (MboRemote)i.next();
			Date thisDate = saAssetSN.getDate("transtime");
			Date maxDate = null;
			String serial = null;
			Iterator j = mboVec.iterator();
			while(j.hasNext())
			{
				MboRemote currentMbo= (MboRemote)j.next();
				if(currentMbo.getUniqueIDValue() != saAssetSN.getUniqueIDValue())
				{
					Date currDate = currentMbo.getDate("transtime");
					// A row sharing the same transtime is not counted as earlier.
					if (currDate.before(thisDate))
					{
						if(maxDate == null || currDate.after(maxDate))
						{
							maxDate = currDate;
							serial = currentMbo.getString("serial");
						}	
					}
				}
			}
			// Example: rows at t1<t2<t3 with serials A, B, C get fromserial null, A, B; with no
			// earlier row the value becomes null.
			saAssetSN.setValue("fromserial", serial,11L);
		}
	}
}
