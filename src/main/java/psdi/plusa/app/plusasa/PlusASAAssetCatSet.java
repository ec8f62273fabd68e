/*
 * Set of PLUSASAASSETCAT records that creates PlusASAAssetCat rows and can recompute each row's
 * fromcmitem from the rows it holds in memory.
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
 * This class represents the PLUSASAASSETCAT object set
 */
public class PlusASAAssetCatSet extends MboSet implements PlusASAAssetCatSetRemote
{

	/**
	 * Class constructor
	 */
	public PlusASAAssetCatSet(MboServerInterface ms)
			throws RemoteException
	{
		super(ms);
	}
	
	protected Mbo getMboInstance(MboSet ms)
		throws MXException, RemoteException
	{
		return (Mbo) new PlusASAAssetCat(ms);
	}
	
	/**
	 * update "from cm item" for the PlusASAAssetCat mboset
	 */
	public void updateFromCMItem()
	throws MXException, RemoteException {
		// PlusASAAssetCat.add calls this after each new row, so unsaved rows take part. For each
		// row, the inner loop finds the other row with the latest transtime strictly before its
		// own and copies that row's item.
		Iterator i = mboVec.iterator();
		while(i.hasNext())
		{
			MboRemote saAssetCat = (MboRemote)i.next();
			Date thisDate = saAssetCat.getDate("transtime");
			Date maxDate = null;
			String item = null;
			Iterator j = mboVec.iterator();
			while(j.hasNext())
			{
				MboRemote currentMbo= (MboRemote)j.next();
				if(currentMbo.getUniqueIDValue() != saAssetCat.getUniqueIDValue())
				{
					Date currDate = currentMbo.getDate("transtime");
					// A row sharing the same transtime is not counted as earlier.
					if (currDate.before(thisDate))
					{
						if(maxDate == null || currDate.after(maxDate))
						{
							maxDate = currDate;
							item = currentMbo.getString("item");
						}	
					}
				}
			}
			// Example: rows at t1<t2<t3 with items A, B, C get fromcmitem null, A, B; with no
			// earlier row the value becomes null.
			saAssetCat.setValue("fromcmitem", item,11L);
		}
	}
}
