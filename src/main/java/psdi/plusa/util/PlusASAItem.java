/*
 * Chooses a configuration build record (PLUSACMBUILD) for an asset and writes asset tracking rows.
 * createEmptyNextHigher drives the main path. It clears the asset's on/off rows that have no
 * parent and reads category, parent and position from the asset's latest removal. It then asks
 * findBuildID for a matching build, falls back to getOrCreateUnknownBuildID, and adds a new
 * PLUSASAONOFF row copied from that build. updateAssetCat separately replaces category
 * transactions. Each method opens its own MBO sets through MXServer with the caller's UserInfo and
 * saves them before returning.
 */
package psdi.plusa.util;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.plusa.app.plusasa.PlusASAOnOffRemote;
import psdi.plusa.app.plusasa.PlusASAServiceRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusASAItem
{
    public static long findBuildID(UserInfo userInfo, long nextHigherItemID, long catID, String position) throws RemoteException, MXException
    {
        long buildID = 0;
        long modelID = 0;
        if (nextHigherItemID != 0)
        {
            PlusASAServiceRemote saService = (PlusASAServiceRemote)MXServer.getMXServer().lookup("PLUSASA");
            // The parent's on/off record at the current server date supplies the build it occupies
            // and its model; both stay 0 when nextHigherItemID is 0.
            MboRemote saOnOff = saService.getSAOnOff(userInfo, nextHigherItemID, MXServer.getMXServer().getDate());
            buildID = saOnOff.getLong("buildid");
            modelID = saOnOff.getLong("modelid");
        }
        SqlFormat sqf = null;
        String SQL = "builditemid in (select builditemid from plusacmxcat where catid = :1)";
        if (nextHigherItemID == 0)
        {
            SQL += " and indicator != :2";
            sqf = new SqlFormat(SQL);
            sqf.setLong(1, catID);
            sqf.setObject(2, "PLUSACMBUILD", "INDICATOR", MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("PLUSACMINDICATOR","I",null,null));
        }
        else
        {
            MboSetRemote cmBuildSet = MXServer.getMXServer().getMboSet("PLUSACMBUILD", userInfo);
            MboRemote cmBuild = cmBuildSet.getMboForUniqueId(buildID);
            if(cmBuild != null)
            {
                // For a parent build with LCN A1 and indenture 3, this matches LCN like A1% and
                // indenture 4.
                SQL += " and modelid = :3 and lcn like :4 and indenture = :5";
                // position must be non-null here; an empty string selects rows whose position is
                // null, not rows holding an empty string.
                if (position.equals(""))
                {
                    SQL += " and position is null";
                    sqf = new SqlFormat(SQL);
                    sqf.setLong(1, catID);
                    sqf.setLong(3, modelID);
                    sqf.setObject(4, "PLUSACMBUILD", "LCN", cmBuild.getString("lcn") + "%");
                    sqf.setInt(5, cmBuild.getInt("indenture") + 1);
                }
                else
                {
                    SQL += " and position = :6";
                    sqf = new SqlFormat(SQL);
                    sqf.setLong(1, catID);
                    sqf.setLong(3, modelID);
                    sqf.setObject(4, "PLUSACMBUILD", "LCN", cmBuild.getString("lcn") + "%");
                    sqf.setInt(5, cmBuild.getInt("indenture") + 1);
                    sqf.setObject(6, "PLUSACMBUILD", "POSITION", position);
                }
            }
        }
        // sqf stays null when a next higher item is given but its build record is missing, so that
        // case is reported as no matching build.
        if (sqf == null)
            return 0;
        // find valid build lcn
        MboSetRemote cmBuildSet = MXServer.getMXServer().getMboSet("PLUSACMBUILD", userInfo);
        cmBuildSet.setWhere(sqf.format());
		cmBuildSet.reset();
		// No order is set, so with several matches the first row of the set's default order wins.
		MboRemote cmBuild = cmBuildSet.getMbo(0);
        if(cmBuild == null)
        	return 0;
        return cmBuild.getUniqueIDValue();
    }
    
    /**
     * Returns the build of the build item named UNKNOWN, creating the item, its build and an UNK
     * label when no such build is found.
     */
    public static long getOrCreateUnknownBuildID(UserInfo userInfo) throws RemoteException, MXException
    {
        // first, search for UNKNOWN build item
        SqlFormat sqf = new SqlFormat("name = :1");
        sqf.setObject(1, "PLUSACMBUILDITEM", "NAME", "UNKNOWN");
        MboSetRemote cmBuildItemSet = MXServer.getMXServer().getMboSet("PLUSACMBUILDITEM", userInfo);
        cmBuildItemSet.setWhere(sqf.format());
		cmBuildItemSet.reset();
		MboRemote cmBuildItem = cmBuildItemSet.getMbo(0);
		if (cmBuildItem != null)
		{
	        // found UNKNOWN build item, search for existing UNKNOWN build
	        MboRemote cmBuild = cmBuildItem.getMboSet("$PLUSACMBUILD", "PLUSACMBUILD", "builditemid = :plusacmbuilditemid").getMbo(0);
	        if (cmBuild != null)
	        {
	        	// found UNKNOWN build, done
	        	return cmBuild.getUniqueIDValue();
	        }
		}

		long flags = 11L;
		// create new UNKNOWN build item
		cmBuildItem = cmBuildItemSet.add();
		cmBuildItem.setValue("name", "UNKNOWN", flags);
		// create new UNKNOWN build
		MboRemote cmBuild = cmBuildItem.getMboSet("$PLUSACMBUILD", "PLUSACMBUILD", "builditemid = :plusacmbuilditemid").add();		
		// The new build is a placeholder with LCN 0, indenture 2, model 0 and an indicator
		// translated from the internal value S.
		cmBuild.setValue("lcn", "0", flags);
		cmBuild.setValue("indicator", MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("PLUSACMINDICATOR","S",null,null), flags);
		cmBuild.setValue("indenture", 2, flags);
		cmBuild.setValue("builditemid", cmBuildItem.getUniqueIDValue(), flags);
		cmBuild.setValue("builditem", cmBuildItem.getString("name"), flags);
		cmBuild.setValue("modelid", 0, flags);
		// add UNK label
		MboRemote cmLabel = cmBuildItem.getMboSet("PLUSACMLABEL").add();
		cmLabel.setValue("label", "UNK", flags);
		// save changes
		cmBuildItemSet.save();
		return cmBuild.getUniqueIDValue();
    }
    
    /**
     * Adds an open on/off row for an asset that has no next higher assembly, filled from the build
     * found for it. dateTime is used as the on time only when the asset has no earlier on/off row.
     */
    public static void createEmptyNextHigher(UserInfo userInfo, long assetID, Date dateTime) throws RemoteException, MXException
    {
       	// First, delete all records without a next higher item.
    	{
	    	SqlFormat sqf = new SqlFormat("assetid = :1 and parentassetid is null");
	    	sqf.setLong(1, assetID);
	    	MboSetRemote saOnOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
	    	saOnOffSet.setWhere(sqf.format());
			saOnOffSet.reset();
			// Because this deletion is saved first, the latest-removal search below only sees rows
			// that have a parent.
			saOnOffSet.deleteAll();
			saOnOffSet.save();
			
			sqf = new SqlFormat("assetid = :1 and offtime is null");
	    	sqf.setLong(1, assetID);
	    	saOnOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
	    	saOnOffSet.setWhere(sqf.format());
			saOnOffSet.reset();
			// An open row (no off time) means the asset is still installed, so no empty row is
			// added; it also ensures the latest row found below has an off time.
			if(saOnOffSet.getMbo(0) != null)
				return;
    	}

    	// check if we have a dummy to substitute
    	long parentAssetID = 0;
    	long catID = 0;
    	String position = "";
    	Date offDateTime = dateTime;
    	// get cat of installed item
    	{
	    	MboSetRemote assetSet = MXServer.getMXServer().getMboSet("ASSET", userInfo);
	    	MboRemote asset = assetSet.getMboForUniqueId(assetID);
	    	// catID stays 0 when the asset is not found.
	    	if(asset != null)
	    		catID = asset.getLong("plusacatid");
    	}
    	// find the most recent removal of this asset
    	{
	    	SqlFormat sqf = new SqlFormat("assetid = :1");
	    	sqf.setLong(1, assetID);
	    	MboSetRemote saOnOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
	    	saOnOffSet.setWhere(sqf.format());
	    	// Newest removal first; its parent, position and off time describe where the asset
	    	// last sat.
	    	saOnOffSet.setOrderBy("offtime desc");
			saOnOffSet.reset();
			MboRemote saOnOff = saOnOffSet.getMbo(0);
			if(saOnOff != null)
			{
		    	parentAssetID = saOnOff.getLong("parentassetid");
		        position = saOnOff.getString("position");
		        offDateTime = saOnOff.getDate("offtime");
		        // does the removed item have a build id?
		        {
					MboRemote cmBuild = saOnOff.getMboSet("$PLUSACMBUILD", "PLUSACMBUILD", "plusacmbuildid = :buildid").getMbo(0);
					if (cmBuild != null)
					{
						// get build item indicator
						String buildIndicator = "";
						buildIndicator = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("PLUSACMINDICATOR", cmBuild.getString("indicator"), cmBuild);
						// The stored indicator is external, so it is translated to its internal
						// value before comparing with E.
						if (buildIndicator.equals("E"))
						{
							// build item is empty. Use parent asset's
							// builditem to find incoming position.
					    	// the fact that the position is populated with
					    	// an empty should be sufficient to find an
					    	// incoming dummy.  But, if for some reason,
					    	// the position is blank, we can use the parent
					    	// asset's builditem id which MUST have a position.
							MboRemote eiBuild = ((PlusASAOnOffRemote)saOnOff).eiSAOnOff().
															getMboSet("$PLUSACMBUILD", "PLUSACMBUILD", "plusacmbuildid = :buildid").getMbo(0);
							if(eiBuild != null)
								position = eiBuild.getString("position");
							// reset parent id so a fresh one can be searched for when looking
							// for an empty position
							parentAssetID = 0;
						}
					}
		        }
			}
    	}
    	
    	// find valid build
        long buildID = findBuildID(userInfo, parentAssetID, catID, position);
        if(buildID == 0)
        	// find UNKNOWN build or create one
        	buildID = getOrCreateUnknownBuildID(userInfo);
        MboSetRemote cmBuildSet = MXServer.getMXServer().getMboSet("PLUSACMBUILD", userInfo);
        MboRemote cmBuild = cmBuildSet.getMboForUniqueId(buildID);
        String lcn = "";
        String alc = "";
        String name = "";
        String label = "";
        // A found build overrides the removal's position; if the id has no record, LCN, ALC, name
        // and label stay empty and position keeps the removal's value.
        if(cmBuild != null)
        {
            position = cmBuild.getString("position");
            lcn = cmBuild.getString("lcn");
            alc = cmBuild.getString("alc");
            name = cmBuild.getString("plusacmbuilditem.name");
            label = cmBuild.getString("plusacmbuilditem.plusacmlabel.label");
        }
        
    	MboSetRemote saOnOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
    	// The always-false filter yields an empty set, so add does not load existing rows.
    	saOnOffSet.setWhere("1=2");
		saOnOffSet.reset();
		MboRemote saOnOff = saOnOffSet.add();
		
		long flags = 11L;
        saOnOff.setValue("assetid", assetID, flags);
        saOnOff.setValue("Position", position, flags);
        saOnOff.setValue("LCN", lcn, flags);
        saOnOff.setValue("ALC", alc, flags);
        saOnOff.setValue("Name", name, flags);
        saOnOff.setValue("Label", label, flags);
        // The new row opens at the last removal's off time, or at dateTime when the asset had no
        // on/off row.
        saOnOff.setValue("OnTime", offDateTime, flags);
		saOnOffSet.save();
    }    
    
    /**
     * Records a category change at dateTime. Any category row already stored for the same asset
     * and exact timestamp is deleted first, so repeated calls at one time leave one row.
     */
    public static void updateAssetCat(UserInfo ui, long assetID, long newCatID, 
    		Date dateTime, String transactionUserID, String comments) throws RemoteException, MXException
	{
		MXServer server = MXServer.getMXServer();
		// A null time means now by the server clock.
		if(dateTime == null)
			dateTime = server.getDate();
		SqlFormat sqf = new SqlFormat("assetid = :1 and transtime = :2");
		sqf.setLong(1, assetID);
		sqf.setTimestamp(2, dateTime);
		MboSetRemote saAssetCatSet = server.getMboSet("PLUSASAASSETCAT", ui);
		saAssetCatSet.setWhere(sqf.format());
		saAssetCatSet.reset();
		saAssetCatSet.deleteAll();
		MboRemote saAssetCat = saAssetCatSet.add();
		saAssetCat.setValue("assetid", assetID);
		saAssetCat.setValue("CatID", newCatID);
		saAssetCat.setValue("personid", transactionUserID);
		saAssetCat.setValue("TransTime", dateTime);
		saAssetCat.setValue("CommentsText", comments);
		saAssetCatSet.save();
	}

}
