package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusACMBuildItem extends Mbo implements PlusACMBuildItemRemote { 

	public PlusACMBuildItem(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void add() throws MXException, RemoteException {

		super.add();

		// Every new build item starts with one label and one catalog cross-reference record.
		getMboSet("PLUSACMLABEL").add();
		getMboSet("PLUSACMXCAT").add();
        MboRemote owner = getOwner();
        if (owner != null && owner.isBasedOn("PLUSACMMODEL")) {
            setValue("modelid", owner.getLong("plusacmmodelid"), NOACCESSCHECK);
        }

	}

	/**
	 * Class specific validation on deletion 
	 *
	 */
	public void canDelete() throws MXException, RemoteException
	{
		super.canDelete();
        
        //verify that the build item is not used by a build of the model
        MboRemote owner = getOwner();
        if (owner != null && owner.isBasedOn("PLUSACMMODEL"))
        {
            MboSetRemote cmBuildSet = null;
            //if the Model is not persistent yet, we use the PLUSACMPARENTBUILD which shows the new PLUSACMBUILD
            if (owner.toBeAdded())
                cmBuildSet = owner.getMboSet("PLUSACMPARENTBUILD");
            else
                cmBuildSet = owner.getMboSet("PLUSACMBUILD");
            
            for (MboRemote cmBuild = cmBuildSet.moveFirst(); cmBuild != null; cmBuild = cmBuildSet.moveNext())
            {
                // The item's unique id is compared with each build's builditemid. Any build still
                // using the item blocks the deletion.
                if (cmBuild.getLong("builditemid") == this.getUniqueIDValue()) 
                {
                    throw new MXApplicationException("plusacm","cannotDeleteBuildItem");    
                }    
            }
        }
                
    }

	/**
	 * Cascade delete for labels and xcats
	 */	
	public void delete(long accessModifier) throws MXException, RemoteException
	{
		super.delete(accessModifier);

		// Labels and cross-references are deleted without access checks, and undelete() restores
		// both.
		getMboSet("PLUSACMLABEL").deleteAll(NOACCESSCHECK | accessModifier);
		getMboSet("PLUSACMXCAT").deleteAll(NOACCESSCHECK | accessModifier);
	}

	/**
	 * Cascade undelete for labels and xcats
	 */	
	public void undelete() throws MXException, RemoteException
	{
		super.undelete();

		getMboSet("PLUSACMLABEL").undeleteAll();
		getMboSet("PLUSACMXCAT").undeleteAll();
	}

}
