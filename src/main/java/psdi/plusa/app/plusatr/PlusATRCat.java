/*
 * Category row under a TR. add sets trid from an owner based on PLUSATR. save rejects a row whose
 * catid and srexpression match another live row of the same set. duplicate refuses zombie records,
 * and copies leave out srexpression and trid.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.MboValueInfoStatic;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusATRCat extends Mbo implements PlusATRCatRemote
{

	public PlusATRCat(MboSet ms) throws RemoteException
	{
		super(ms);
	}
	
	public void add() throws MXException, RemoteException
	{
		super.add();
		MboRemote owner = getOwner();
		if (owner != null && owner.isBasedOn("PLUSATR"))
			setValue("trid", owner.getLong("plusatrid"),MboConstants.NOACCESSCHECK);
	}

	protected void save() throws MXException, RemoteException
	{
		// A row marked for deletion is not checked, and other rows marked for deletion are not
		// counted as matches, so deleting one of two clashing rows lets the other save.
		if (!toBeDeleted())
		{
			MboSetRemote trCatSet = getThisMboSet();
			for (MboRemote trCat = trCatSet.moveFirst(); trCat!=null; trCat = trCatSet.moveNext())
			{
				// Comparing unique IDs keeps the row from matching itself; srexpression is
				// compared with equals, so case matters.
				if (!trCat.toBeDeleted() && trCat.getLong("catid")==getLong("catid") &&
					trCat.getString("srexpression").equals(getString("srexpression"))    &&
					trCat.getUniqueIDValue() != getUniqueIDValue())
				{
					MboValueInfoStatic itemValue = getMboValueInfoStatic("item");
					MboValueInfoStatic srExpressionValue = getMboValueInfoStatic("srexpression");
					String[] params = { 
							itemValue.getTitle()          +"="+getString("item")          +", "+
							srExpressionValue.getTitle()  +"="+getString("srexpression")};
					throw new MXApplicationException("system", "duplicatekey",params);
				}
			}
		}
		super.save();
	}

	public MboRemote duplicate() throws MXException, RemoteException
	{
		if (isZombie())
		{
			throw new MXApplicationException("plusatr", "zombieRecord");
		}
		return copy();
	}

	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException
	{
		String attrName = mvi.getAttributeName();
		// Returns false for every other attribute instead of asking the base class, unlike the
		// build classes.
		if (attrName.equalsIgnoreCase("srexpression") ||
			attrName.equalsIgnoreCase("trid"))
			return true;
		else
			return false;
	}
}
