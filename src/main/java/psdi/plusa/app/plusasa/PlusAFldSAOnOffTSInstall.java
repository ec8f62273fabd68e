/*
 * Fills the component's tsinstall value from the owning asset's default meter. It scans the
 * owner's PLUSAASSETMETER rows for the first one flagged plusaisdefault. It then asks
 * RapCall.calcLife for the life on that meter up to the as-of date, using offtime instead when
 * offtime is earlier. Without a default meter the value is set to 0; without an owner nothing is
 * set.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.plusa.orapiranha.RapCall;
import psdi.util.MXException;

public class PlusAFldSAOnOffTSInstall extends MboValueAdapter
{

	//db connection
	private Connection m_dbConn;
	
	//constructor
	public PlusAFldSAOnOffTSInstall(MboValue mbv) 
	{
		super(mbv);
	}

	//Initialize the life of the component from the owner's default meter
	public void initValue() throws MXException, RemoteException 
	{
		long accessModifier = 11L;
		MboRemote mbo = getMboValue().getMbo();
		MboRemote owner = mbo.getOwner();
		if(owner != null)
		{
			String meterName = null;
			MboSetRemote assetMeterSet = owner.getMboSet("PLUSAASSETMETER");
			MboRemote assetMeter = assetMeterSet.getMbo(0);
			int i = 0;
			while(assetMeter != null)
			{
				if(assetMeter.getBoolean("plusaisdefault"))
				{
					meterName = assetMeter.getString("metername");
					break;
				}
				i++;
				assetMeter = assetMeterSet.getMbo(i);
			}
			if(meterName != null)
			{
				Date date = mbo.getDate("asofdate");
				// Example: an as-of date later than a set offtime is replaced by the offtime, so
				// life stops counting at removal.
				if(!mbo.isNull("offtime") && date.after(mbo.getDate("offtime")))
					date = mbo.getDate("offtime");
				m_dbConn = ((Mbo)mbo).getMboServer().getDBConnection(((Mbo)mbo).getUserInfo().getConnectionKey());
				try{
					mbo.setValue("tsinstall",RapCall.calcLife(m_dbConn,owner.getLong("assetid"),meterName,date,owner.getString("siteid")),accessModifier);
				}catch(Exception e)
				{
					// A failed calculation is only printed and leaves tsinstall as it was.
					e.printStackTrace();
				}
				finally
				{
					((Mbo)mbo).getMboServer().freeDBConnection(((Mbo)mbo).getUserInfo().getConnectionKey());
					// Freeing in finally returns the connection on both success and failure.
					m_dbConn = null;
				}
			}
			else
				mbo.setValue("tsinstall",0.0,accessModifier);
		}
	}
}
