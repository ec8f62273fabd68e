/*
 * Stand-in for the host framework's class MasterPM: a master PM (object MASTERPM) from which PMs
 * are made for assets or locations and whose schedule is pushed to those PMs.
 */
package psdi.app.masterpm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class MasterPM extends Mbo implements MasterPMRemote
{
	/** The fields a PM takes from its master PM. */
	private static final String[] PUSHED = {"description", "worktype", "frequency", "frequnit"};

	public MasterPM(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/** Adds one PM for each selected asset and each selected location, set up from this master PM. */
	public void createAssociatedPMs(MboSetRemote assetSet, MboSetRemote locSet) throws MXException, RemoteException
	{
		MboSetRemote pmSet = getMboSet("$MASTERPMNEWPM", "PM", "1=2");
		MboSetRemote[] sets = {assetSet, locSet};
		String[] keys = {"assetnum", "location"};
		for (int s = 0; s < sets.length; s++)
		{
			if (sets[s] == null)
				continue;
			for (MboRemote target = sets[s].moveFirst(); target != null; target = sets[s].moveNext())
			{
				if (!target.isSelected())
					continue;
				MboRemote pm = pmSet.add();
				pm.setValue("siteid", target.getString("siteid"), NOACCESSCHECK);
				pm.setValue(keys[s], target.getString(keys[s]), NOACCESSCHECK);
				pm.setValue("masterpm", getString("masterpmnum"), NOACCESSCHECK);
				copyTo(pm);
			}
		}
	}

	/**
	 * Pushes this master's schedule fields to its PMs on each selected site, except PMs flagged
	 * overridemasterupd, and saves them.
	 */
	public void updateAssociatedPMs(MboSetRemote siteSet) throws MXException, RemoteException
	{
		for (int i = 0; siteSet.getMbo(i) != null; i++)
		{
			MboRemote site = siteSet.getMbo(i);
			if (!site.isSelected())
				continue;
			SqlFormat sqf = new SqlFormat(this, "masterpm = :masterpmnum and overridemasterupd = :no and siteid = :1");
			sqf.setObject(1, "PM", "SITEID", site.getString("siteid"));
			MboSetRemote pms = getMboSet("$MASTERPMUPDPM" + site.getString("siteid"), "PM", sqf.format());
			for (MboRemote pm = pms.moveFirst(); pm != null; pm = pms.moveNext())
				copyTo(pm);
			pms.save();
		}
	}

	private void copyTo(MboRemote pm) throws MXException, RemoteException
	{
		for (String attr : PUSHED)
			if (isNull(attr))
				pm.setValueNull(attr, NOACCESSCHECK);
			else
				pm.setValue(attr, getString(attr), NOACCESSCHECK);
	}
}
