/*
 * Validates the remove-to site against active sites. At initialisation it defaults to the user's
 * insert site when the record has an asset. Whenever the site is changed, the remove-to location
 * is cleared, because the location lookup is filtered by this site.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldSAOnOffRemoveToSite extends MAXTableDomain
{
	public PlusAFldSAOnOffRemoveToSite(MboValue mbv)
	{
		super(mbv);
		setRelationship("SITE", "siteid = :removetosite and active = :yes");
		setListCriteria("active = :yes");
		setLookupKeyMapInOrder(
			new String[]{
				"removetosite"
			}, 
			new String[]{
				"siteid"
			}
		);
	}

	public void initValue() throws MXException, RemoteException
	{
		super.initValue();
		
		MboValue mbv = getMboValue();
		Mbo saOnOff = mbv.getMbo();
		// Records without an asset keep the default site.
		if (!saOnOff.isNull("assetid"))
		{
			try
			{
				// If the insert site cannot be read, the MXException is caught and the field keeps
				// its default.
				mbv.setValue(mbv.getMbo().getUserInfo().getInsertSite(), MboConstants.NOACCESSCHECK);
			}
			catch (MXException e)
			{
				//swallow
			}
		}
	}

	public void action() throws MXException, RemoteException
	{
		super.action();
		//clear the location when the site changes
		getMboValue().getMbo().setValueNull("removetolocation", 11L);
	}
	
}
