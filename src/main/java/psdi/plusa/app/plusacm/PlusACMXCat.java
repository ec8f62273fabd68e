/*
 * Models one category link of a build item. When loaded, it marks the model's default category
 * read-only. When added under a build item, it copies that item's id. Deletion is refused for the
 * default or the last remaining category; otherwise it also deletes the apple records that
 * reference this category on each build of the same build item. init sets defaultCMXCat, which
 * canDelete reads, and delete fills deletedSets, which undelete walks to restore the deleted
 * apples.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import psdi.app.common.MboSetEnumeration;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * PlusACMXCat  class.
 * 
 */

public class PlusACMXCat extends Mbo implements PlusACMXCatRemote
{
	/**
	 * Constructor
	 * @param ms MboSet
	 */
	public PlusACMXCat(MboSet ms) throws RemoteException
	{		
		super(ms);
	}

	/**
	 * Set in init when this is the model's default category; canDelete refuses deletion while it
	 * is true.
	 */
	protected boolean defaultCMXCat = false;
	/**
	 * Apple sets marked for deletion by delete; stays null until delete runs its cascade, so
	 * undelete then restores only this record.
	 */
	protected ArrayList deletedSets;
	
	public void init() throws MXException
	{
		super.init();
		try 
		{
			//the cat of the default build item is read-only and can't be removed
			MboRemote cmBuildItem = getOwner();
			// Applies only under a build item whose owner is a model; any other owner leaves both
			// fields editable.
			if ((cmBuildItem != null)&&(cmBuildItem.isBasedOn("PLUSACMBUILDITEM")))
			{
				MboRemote cmModel = cmBuildItem.getOwner();
				if ((cmModel != null)&&(cmModel.isBasedOn("PLUSACMMODEL")))
				{
					// A new record is the default when the model is new and both this record and
					// its build item are the first of their sets. A stored record is the default
					// when its build item is the one named by the model's first build and its
					// catid matches the model's first config.
					if (toBeAdded())
					{
						//check if default, then...
						if (cmModel.toBeAdded()&&
							(getThisMboSet().getMbo(0).getUniqueIDValue() == getUniqueIDValue()) &&
							(cmBuildItem.getThisMboSet().getMbo(0).getUniqueIDValue() == cmBuildItem.getUniqueIDValue()))
						{
							setFieldFlag(new String[] {"catid","item"},MboConstants.READONLY,true);
							defaultCMXCat = true;
						}
					} 
					else 
					{
						//check if default, then...
						MboRemote cmBuild = cmModel.getMboSet("PLUSACMBUILD").getMbo(0);
						if ((cmBuild != null)&&(cmBuild.getLong("builditemid") == cmBuildItem.getUniqueIDValue())) 
						{
							MboRemote cmConfig = cmModel.getMboSet("PLUSACMCONFIG").getMbo(0);
							if ((cmConfig != null)&&(cmConfig.getLong("catid") == getLong("catid")))
							{
								setFieldFlag(new String[] {"catid","item"},MboConstants.READONLY,true);
								defaultCMXCat = true;
							}
						}
					}
				}
			}
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
			// The remote failure is printed and rethrown as an application error, so init keeps
			// its MXException signature.
			throw new MXApplicationException("system","remoteexception");
		}
	}
	
	public void add() throws MXException, RemoteException
	{
		super.add();
		
		MboRemote owner = getOwner();

		// builditemid is filled only under a build item owner; NOACCESSCHECK skips field access
		// checks for this write.
		if ((owner != null)&&(owner instanceof PlusACMBuildItemRemote))
		{					
			setValue("builditemid", owner.getLong("plusacmbuilditemid"), MboConstants.NOACCESSCHECK);
		}
	}
	
	public void canDelete() throws MXException, RemoteException
	{
		super.canDelete();
		//don't allow deletion of the default or the last cat
		if (defaultCMXCat) 
		{
			throw new MXApplicationException("plusacm", "cannotDeleteDefaultItem");
		} 
		else 
		{
			// Looks for any other record in the set not already marked for deletion. For example,
			// with two records where the other is already marked deleted, allDeleted stays true
			// and deletion is refused.
			boolean allDeleted = true;		
			MboSetEnumeration setEnum = new MboSetEnumeration(getThisMboSet());
			while (setEnum.hasMoreElements())
			{
				MboRemote cmXCat = setEnum.nextMbo();
				if ((cmXCat.getUniqueIDValue() != getUniqueIDValue())&&(!cmXCat.toBeDeleted()))
				{
					allDeleted = false;
					break;
				}					
			}
			
			if (allDeleted)
			{
				throw new MXApplicationException("plusacm","buildItemXCMItem");
			}
		}
	}
	
	public void delete(long accessModifier) throws MXException, RemoteException
	{
		MboRemote cmModel = null;
		//delete the related apples as well
		MboRemote cmBuildItem = getOwner();
		if ((cmBuildItem != null)&&(cmBuildItem.isBasedOn("PLUSACMBUILDITEM"))) 
		{
			cmModel = cmBuildItem.getOwner();
			if ((cmModel != null)&&(!cmModel.isBasedOn("PLUSACMMODEL")))
			{
				cmModel = null;
			}
		}
		
		// The cascade is skipped when the model itself is being deleted; with no model owner
		// (cmModel null) it still runs.
		if ((cmModel == null)||(!cmModel.toBeDeleted()))
		{
			deletedSets = new ArrayList();
			// Loads every build row sharing this record's builditemid; each one gets two apple
			// deletions keyed by its id and this catid.
			MboSetRemote cmBuildSet = getMboSet("$PLUSACMBUILD", "PLUSACMBUILD", "builditemid = :builditemid");
			for (MboRemote cmBuild = cmBuildSet.moveFirst(); cmBuild != null; cmBuild = cmBuildSet.moveNext())
			{
				//paths for this catId can be primary (rx) for respective option or dependent (ry)
				//first delete options			
				SqlFormat sqf = new SqlFormat(cmBuild, "appletype in (:1,:2) and ((rx1 = :plusacmbuildid and rx2 = :3) or (ry1 = :plusacmbuildid and ry2 = :4))");
				sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "H2");
				sqf.setObject(2, "PLUSACMAPPLE", "APPLETYPE", "H3");
				sqf.setLong(3, getLong("catid"));
				sqf.setLong(4, getLong("catid"));
				MboSetRemote cmAppleSet = cmBuild.getMboSet("$PLUSACMAPPLE_1", "PLUSACMAPPLE", sqf.format());
				cmAppleSet.deleteAll(accessModifier);
				deletedSets.add(cmAppleSet);
				
				//now delete dependent if they exist
				sqf = new SqlFormat(cmBuild, "appletype in (:1,:2,:3,:4,:5,:6) and ry1 = :plusacmbuildid and ry2 = :7");
				sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "H1");
				sqf.setObject(2, "PLUSACMAPPLE", "APPLETYPE", "HO");
				sqf.setObject(3, "PLUSACMAPPLE", "APPLETYPE", "HN");					
				sqf.setObject(4, "PLUSACMAPPLE", "APPLETYPE", "C1");
				sqf.setObject(5, "PLUSACMAPPLE", "APPLETYPE", "C2");
				sqf.setObject(6, "PLUSACMAPPLE", "APPLETYPE", "C3");
				sqf.setLong(7, getLong("catid"));
				cmAppleSet = cmBuild.getMboSet("$PLUSACMAPPLE_2", "PLUSACMAPPLE", sqf.format());
				cmAppleSet.deleteAll(accessModifier);
				deletedSets.add(cmAppleSet);
			}
		}
		
		// The parent delete runs only after the cascade has marked the related apples.
		super.delete(accessModifier);
	}
	
	public void undelete() throws MXException, RemoteException
	{
		super.undelete();
		// Null when delete never ran the cascade, so there is nothing more to restore.
		if (deletedSets == null)
		{
			return;
		}
		Iterator iter = deletedSets.iterator();
		while (iter.hasNext()) 
		{
			((MboSetRemote)iter.next()).undeleteAll();
		}
	}	
}
