/*
 * Backs boolean flag fields on a build whose values are stored per model config and revision in
 * separate flag records. initValue has the build refresh the field from the model's config, turns
 * a null into false, and locks MANDATORY on indenture 1 builds. action writes the field into a
 * flag record for the build's current revisioncontext. Both methods find the config the same way:
 * the model's getCMConfig, else the current or first row of its PLUSACMCONFIG set.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * A CMBuild flag kept per CM config and revision.
 */
public class PlusAFldCMBuildFlag extends MboValueAdapter
{
	
	public PlusAFldCMBuildFlag(MboValue mbv) 
	{
		super(mbv);
	}
	
	/**
     * Refresh flags based on CM Config
     */
	public void initValue() throws MXException, RemoteException
	{
		super.initValue();
		MboValue mbv = getMboValue();
		// The cast requires the owning record to be a PlusACMBuild.
		PlusACMBuild cmBuild = (PlusACMBuild)mbv.getMbo();
		MboRemote cmModel = cmBuild.getOwner();
		if ((cmModel != null)&&(cmModel.isBasedOn("PLUSACMMODEL")))
		{
			MboRemote cmConfig = ((PlusACMModelRemote)cmModel).getCMConfig();
			if(cmConfig == null) 
			{
				MboSetRemote cmConfigSet = cmModel.getMboSet("PLUSACMCONFIG");
				// Falls back to the set's current record, then to its first record when there is
				// no current one.
				cmConfig = cmConfigSet.getMbo();
				if (cmConfig == null) 
				{
					cmConfig = cmConfigSet.moveFirst();
				}
			}
						
			if ((cmConfig != null)&&(cmConfig.isBasedOn("PLUSACMCONFIG")))
			{							
				cmBuild.updateFlag(cmConfig, mbv.getAttributeName());
			}
		}
		// A value still null after the refresh is stored as false.
		if (mbv.isNull()) 
		{
			mbv.setValue(false, 11L);
		}
		
		// Only MANDATORY on an indenture 1 build becomes read-only.
		if ((cmBuild.getInt("indenture") == 1)&&(mbv.getAttributeName().equalsIgnoreCase("MANDATORY")))
		{
			mbv.setFlag(MboConstants.READONLY,true);	
		}
	}
	
	/**
     * Store this flag in the flag record of the cm config
     * for the current revision
     */
	public void action() throws MXException, RemoteException
    {
        super.action();
        MboValue mbv = getMboValue();
        Mbo cmBuild = mbv.getMbo();
        
        MboRemote cmModel = cmBuild.getOwner();
		if ((cmModel != null)&&(cmModel.isBasedOn("PLUSACMMODEL")))
		{
			MboRemote cmConfig = ((PlusACMModelRemote)cmModel).getCMConfig();
			if(cmConfig == null) 
			{
				MboSetRemote cmConfigSet = cmModel.getMboSet("PLUSACMCONFIG");
				cmConfig = cmConfigSet.getMbo();
				if (cmConfig == null) 
				{
					cmConfig = cmConfigSet.moveFirst();
				}
			}
						
			if ((cmConfig != null)&&(cmConfig.isBasedOn("PLUSACMCONFIG")))
			{
				//update flag object
				SqlFormat sqf = new SqlFormat(cmBuild, "foreignentity = :1 and foreignkey = :2 and flagtype = :3 and buildid = :plusacmbuildid and revision <= :revisioncontext");
				sqf.setObject(1, "PLUSACMFLAG", "foreignentity", cmConfig.getName());
				sqf.setObject(2, "PLUSACMFLAG", "foreignkey", cmConfig.getUniqueIDValue() + "");
				sqf.setObject(3, "PLUSACMFLAG", "flagtype", mbv.getAttributeName());
				// The relationship name combines revision, flag name and config id, so each
				// combination gets its own set.
				MboSetRemote cmFlagSet = cmBuild.getMboSet("$PLUSACMFLAG_" + cmBuild.getInt("revisioncontext") + mbv.getAttributeName() + cmConfig.getUniqueIDValue(), "PLUSACMFLAG", sqf.format());
				// Sorting by revision descending and resetting puts the latest qualifying record
				// first.
				cmFlagSet.setOrderBy("revision desc");
				cmFlagSet.reset();
				MboRemote cmFlag = cmFlagSet.getMbo(0);
				// A new record is added when none exists or the latest is from an earlier
				// revision, so older revisions keep their values; for example, with records for
				// revisions 1 and 2 and revisioncontext 3, a revision 3 record is created.
				if (cmFlag == null || cmFlag.getInt("revision") != cmBuild.getInt("revisioncontext"))
				{
					//create a new flag record for the current revision
					cmFlag = cmFlagSet.add();
					cmFlag.setValue("foreignentity", cmConfig.getName(), MboConstants.NOACCESSCHECK);
					cmFlag.setValue("foreignkey", cmConfig.getString("plusacmconfigid"), MboConstants.NOACCESSCHECK);
					cmFlag.setValue("flagtype", mbv.getAttributeName(), MboConstants.NOACCESSCHECK);
					cmFlag.setValue("buildid", cmBuild.getUniqueIDValue(), MboConstants.NOACCESSCHECK);
					cmFlag.setValue("revision", cmBuild.getInt("revisioncontext"), MboConstants.NOACCESSCHECK);
				}
				cmFlag.setValue("flag", mbv.getBoolean());
				// The flag set is saved immediately inside action.
				cmFlagSet.save();
			}
		}
    }
}
