/*
 * Builds or updates an asset from a new-asset input record, which is either a PLUSANEWASSET row or
 * a PLUSANEWSUB row owned by one. createAsset adds a row to the given asset set, fills it from the
 * input, its build row and the PLUSANEWASSET record found by getValidMbo, saves it, then stamps
 * the receipt date on related history rows. updateAsset compares the first asset in the set with
 * the input and, for each changed value, updates the asset and adds a history row to the table
 * found by getRelationship. It may then move the asset to a new site or location. Both methods end
 * with createMeters, which adds any asset meters that do not yet exist, and callers reach both
 * through one lazily created instance.
 */
package psdi.plusa.util;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.plusa.app.asset.PlusAAssetRemote;
import psdi.plusa.app.asset.PlusAAssetSet;
import psdi.plusa.app.plusanewas.PlusANewSubRemote;
import psdi.plusa.app.plusasa.PlusASAServiceRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * This utility class contains logic for creating a new asset or updating an
 * existing asset.
 */
public class PlusANewAssetCreation {
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static PlusANewAssetCreation instance;

	/**
	 * Private, so instances come only through getInstance.
	 */
	private PlusANewAssetCreation() {
	}

	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static PlusANewAssetCreation getInstance() {
		if (instance == null) {
			instance = new PlusANewAssetCreation();
		}

		return instance;
	}

	/**
	 * Creates the asset based on the new asset input
	 */
	public void createAsset(MboRemote newAssetSub, MboSetRemote assets)
			throws MXException, RemoteException {
		
		// Flag value passed to most setValue calls here; updateAsset and createMeters use the same
		// value.
		long flags = 11L;
		String message = newAssetSub.getMessage("plusanewas", "assetCreation");
		// This is the input itself for a PLUSANEWASSET row, or its owner for a PLUSANEWSUB row.
		// Location, status, receipt date, config id and registration are read from it rather than
		// from the input.
		MboRemote newAssetMbo = getValidMbo(newAssetSub);

		// The new asset goes into the caller's set, which is saved further down through
		// asset.getThisMboSet().
		PlusAAssetRemote asset = (PlusAAssetRemote) assets.add();
		asset.setValue("assetnum", newAssetSub.getString("assetnum"), flags);
		
		// Parent is copied only when the input implements PlusANewSubRemote.
		if (newAssetSub instanceof PlusANewSubRemote) {
			asset.setValue("parent", newAssetSub.getString("parent"), flags);
		}

		
		//检查位置编号是否为空，并设置资产值
		MboRemote cmBuild = newAssetSub.getMboSet("PLUSACMVBUILD").getMbo(0);
		// cmBuild is the first PLUSACMVBUILD row of the input, and its position is copied only
		// when it is not null.
		if(!cmBuild.isNull("position")) {
			asset.setValue("plusaposition", cmBuild.getString("position"), flags);
		}
		asset.setValue("plusacatid", newAssetSub.getLong("catid"), flags);
		asset.setValue("plusabuildid", newAssetSub.getLong("buildid"), flags);

		// Item number is taken from the category's first ITEM row and set without access checks;
		// if either lookup finds nothing, itemnum stays unset.
		MboRemote caCat = asset.getMboSet("PLUSACACAT").getMbo(0);
		if (caCat != null) {

			MboRemote item = caCat.getMboSet("ITEM").getMbo(0);
			if (item != null) {
			    asset.setValue("itemnum", item.getString("itemnum"), MboConstants.NOACCESSCHECK);
			}
		}

		asset.setValue("serialnum", newAssetSub.getString("serialnum"), flags);
		// Location is copied only when the input is based on PLUSANEWASSET.
		if(newAssetSub.isBasedOn("PLUSANEWASSET")){
			asset.setValue("location", newAssetMbo.getString("location"), flags);
		}
		asset.setValue("status", newAssetMbo.getString("assetstatus"), flags);
		// 设置设备状态日期
		asset.setValue("statusdate", newAssetMbo.getDate("receiptdate"), flags);

		// Called before plusaisenditem is read, because that flag decides whether model, config,
		// revision and registration are filled.
		asset.refreshIsEndItem();
		if (asset.getBoolean("plusaisenditem")) {

			// 最终项目关系
			long modelID = newAssetSub.getMboSet("PLUSACMVBUILD").getMbo(0)
					.getLong("plusacmmodelid");
			
			asset.setValue("plusamodelid", modelID, flags);

			// 设定配置id
			asset.setValue("plusaconfigid", newAssetMbo.getLong("configid"),
					flags);

			PlusASAServiceRemote saService = (PlusASAServiceRemote) MXServer
					.getMXServer().lookup("PLUSASA");

			// Revision comes first from the PLUSASA service by build id. If that returns null, the
			// first revision of the asset's model is used. If neither gives a row, plusarevisionid
			// stays unset.
			MboRemote cmRevision = saService.getRevision(newAssetSub
					.getLong("buildid"), newAssetSub.getUserInfo());

			if (cmRevision == null) {
				MboRemote cmModel = asset.getMboSet("PLUSACMMODEL").getMbo(0);
				if (cmModel != null) {
					cmRevision = cmModel.getMboSet("PLUSACMREVISION").getMbo(0);
				}

			}

			if (cmRevision != null) {
				asset.setValue("plusarevisionid",
						cmRevision.getUniqueIDValue(), flags);
			}
			asset.setValue("plusareg", newAssetMbo.getString("reg"), flags);
		}

		// Item set comes from the profile's insert item set and is skipped when that is null.
		String itemset = assets.getProfile().getInsertItemSet();
		if (itemset != null) {
			asset.setValue("itemsetid", itemset, MboConstants.NOACCESSCHECK);
		}

		// The asset is saved before the status change and before the history updates below, which
		// query related tables by this asset's assetid.
		MboSet assetSet =  (MboSet) asset.getThisMboSet();
		assetSet.saveMbos();
		

		// 设置设备状态
		String newAssetStatus = MXServer.getMXServer().getMaximoDD()
				.getTranslator().toInternalString("LOCASSETSTATUS",
						newAssetMbo.getString("ASSETSTATUS"));

		String assetStatus = MXServer.getMXServer().getMaximoDD()
				.getTranslator().toInternalString("LOCASSETSTATUS",
						asset.getString("STATUS"));

		// Both values are turned into internal LOCASSETSTATUS values, so two external values for
		// the same internal status compare equal. changeMaxStatus runs only when they differ,
		// dated with the receipt date, and only after canChangeMaxStatus returns without throwing.
		if (!newAssetStatus.equals(assetStatus)) {
			asset.canChangeMaxStatus(newAssetStatus);
			asset.changeMaxStatus(newAssetStatus, newAssetMbo
					.getDate("receiptdate"), message);
		}

		// ------------------------
		// 更新所有新添加的关系表
		// ------------------------
		String[] relatioships = {
				"PLUSASAASSETCAT",
				"PLUSASAASSETSN" , 
				"PLUSASAEICONFIG", 
				"PLUSASAEIREG" };
		// For each history table, only the first row matching the asset's id gets transtime set to
		// the receipt date; empty sets are skipped.
		MboSetRemote relMboSet = null;
		for (int i = 0; i < relatioships.length; i++) {
			String relationship = relatioships[i];
			relMboSet = asset.getMboSet("$" + relationship, relationship,
					"assetid = :assetid");
			if (!relMboSet.isEmpty()) {
				relMboSet.getMbo(0).setValue("transtime",
						newAssetMbo.getDate("receiptdate"), flags);
				relMboSet.save();
			}
		}
		// 将ontime 设置为收据日期 在PLUSASAONOFF关系表中
		relMboSet = asset.getMboSet("$PLUSASAONOFF", "PLUSASAONOFF",
				"assetid = :assetid");
		if (!relMboSet.isEmpty()) {
			relMboSet.getMbo(0).setValue("ontime",
					newAssetMbo.getDate("receiptdate"), flags);
			relMboSet.save();
		}

		// Meters are created last, once the asset has been saved.
		createMeters(newAssetSub, asset);
	}

	/**
	 * 更新响应的设备表
	 */
	public void updateAsset(MboRemote newAssetSub, MboSetRemote assets)
			throws MXException, RemoteException {
		
		long flags = 11L;
		// Person id is recorded only on the config history row.
		String personID = newAssetSub.getUserInfo().getPersonId();
		String message = newAssetSub.getMessage("plusanewas", "assetUpdate");
		MboRemote newAssetMbo = getValidMbo(newAssetSub);
		// Only the first row of the given set is updated.
		PlusAAssetRemote asset = (PlusAAssetRemote) assets.getMbo(0);

		// 类别id变化时更新资产，并在 PLUSASAASSETCAT 表中添加一条记录
		if(newAssetSub.getLong("catid")!=asset.getLong("plusacatid")){
	
			asset.setValue("plusacatid", newAssetSub.getLong("catid"), flags);
		
			MboRemote relatedMbo = getRelationship("PLUSASAASSETCAT",
					newAssetSub).add();
	
			relatedMbo.setValue("assetid", asset.getLong("assetid"),
					flags);
			relatedMbo.setValue("catid", newAssetSub.getLong("catid"), flags);
			relatedMbo.setValue("transtime", newAssetMbo
					.getDate("receiptdate"), flags);
			relatedMbo.setValue("commentstext", message, flags);
		}
		// 构建id
		if(asset.getLong("plusabuildid")!=newAssetSub.getLong("buildid"))
			asset.setValue("plusabuildid", newAssetSub.getLong("buildid"));

		// Model id is changed only when the asset already has one and it differs from the build
		// row's model id.
		if(!asset.isNull("plusamodelid")){
			if(newAssetSub.getMboSet("PLUSACMVBUILD")
					.getMbo(0).getLong("plusacmmodelid")!=asset.getLong("plusamodelid")){
				asset.setValue("plusamodelid", newAssetSub.getMboSet(
									"PLUSACMVBUILD").getMbo(0).getLong("plusacmmodelid"), flags);
		
			}	
		}
		

		// 设置设备状态
		String newAssetStatus = MXServer.getMXServer().getMaximoDD()
				.getTranslator().toInternalString("LOCASSETSTATUS",
						newAssetMbo.getString("ASSETSTATUS"));

		String assetStatus = MXServer.getMXServer().getMaximoDD()
				.getTranslator().toInternalString("LOCASSETSTATUS",
						asset.getString("STATUS"));

		// Same internal-status comparison as in createAsset. An MXException from changeMaxStatus
		// is caught so the rest of the update still runs, but one from canChangeMaxStatus is not
		// caught.
		if (!newAssetStatus.equals(assetStatus)) {
			asset.canChangeMaxStatus(newAssetStatus);
			try {
				asset.changeMaxStatus(newAssetStatus, newAssetMbo
						.getDate("receiptdate"), message);
			} catch (MXException e) {

			}

		}

		asset.refreshIsEndItem();
		// 如果这是一项最终项目
		if (asset.getBoolean("plusaisenditem")) {
			// 更新配置id
			if(newAssetMbo.getLong("configid")!=asset.getLong("plusaconfigid")){
				asset.setValue("plusaconfigid", newAssetMbo.getLong("configid"),
						flags);
	
				MboRemote relatedMbo = getRelationship("PLUSASAEICONFIG", newAssetSub).add();

				relatedMbo.setValue("assetid", asset.getLong("assetid"),
						flags);
	
				relatedMbo.setValue("modelid", 
									newAssetSub.getMboSet("PLUSACMVBUILD").getMbo(0).getLong("plusacmmodelid"),
									flags);
	
				relatedMbo.setValue("configid", newAssetMbo.getLong("configid"),flags);
	
				relatedMbo.setValue("revisionid", asset.getLong("plusarevisionid"),flags);
	
				relatedMbo.setValue("personid", personID, flags);
	
				relatedMbo.setValue("transtime", newAssetMbo
						.getDate("receiptdate"), flags);
	
				relatedMbo.setValue("commentstext", message, flags);
			}
		}

		// Three cases decide a serial change. A null input clears a non-null asset serial; a null
		// asset serial takes the input's value; two differing non-null values are replaced. For
		// example, asset "A1" and input "A2" become "A2", and a PLUSASAASSETSN row with serial
		// "A2" is added.
		boolean hasChgSerialNum = false;
		// 更新序列号
		if (newAssetSub.isNull("serialnum")) {
			if(!asset.isNull("serialnum")){
				asset.setValueNull("serialnum", flags);
				hasChgSerialNum = true;
			}
		} else {
			if(asset.isNull("serialnum")){
				if(!newAssetSub.isNull("serialnum")){
					asset.setValue("serialnum", newAssetSub.getString(
						"serialnum"), flags);
					hasChgSerialNum = true;
				}
			}else{
				if (!newAssetSub.getString("serialnum").equals(
						asset.getString("serialnum"))) {
					asset.setValue("serialnum", newAssetSub.getString("serialnum"), flags);
					hasChgSerialNum = true;
				}
			}	
		}
		if (hasChgSerialNum) {
			
			MboRemote relatedMbo = getRelationship("PLUSASAASSETSN", newAssetSub).add();

			relatedMbo.setValue("assetid", asset.getLong("assetid"), flags);

			relatedMbo.setValue("serial",newAssetSub.getString("serialnum"), flags);

			relatedMbo.setValue("commentstext", message, flags);

			relatedMbo.setValue("transtime", newAssetMbo.getDate("receiptdate"), flags);
		}

		// Registration follows the same three cases as the serial, using reg from newAssetMbo, and
		// applies only to end items.
		if (asset.getBoolean("plusaisenditem")) {

			boolean hasChgReg = false;
			if(newAssetMbo.isNull("reg")){
				if(!asset.isNull("plusareg")){
					asset.setValueNull("plusareg", flags);
					hasChgReg = true;
				}
			}else{
				if(asset.isNull("plusareg")){
					if(!newAssetMbo.isNull("reg")){
						asset.setValue("plusareg", newAssetMbo.getString("reg"), flags);
						hasChgReg = true;
					}
				}else{
					if (!newAssetMbo.getString("reg").equals(asset.getString("plusareg"))) {
						asset.setValue("plusareg", newAssetMbo.getString("reg"), flags);
						hasChgReg = true;
					}		
				}	
			}

			if (hasChgReg) {
				MboRemote relatedMbo = getRelationship("PLUSASAEIREG", newAssetSub)
						.add();
	
				relatedMbo.setValue("assetid", asset.getLong("assetid"),
						flags);
	
				relatedMbo.setValue("registration", newAssetMbo.getString("reg"),
						flags);
	
				relatedMbo.setValue("commentstext", message, flags);
	
				relatedMbo.setValue("transtime", newAssetMbo
						.getDate("receiptdate"), flags);
			}
	
		}
		// The on/off row is updated only when one exists and its offtime is null.
		MboSetRemote relatedMboSet = getRelationship("PLUSASAONOFF", newAssetSub);
	
		// 设置开关关系表
		if (relatedMboSet != null && relatedMboSet.count() > 0) {
			MboRemote relatedMbo = relatedMboSet.getMbo(0);
			if(relatedMbo.isNull("offtime")){
				
				relatedMbo.setValue("ontime", newAssetMbo.getDate("receiptdate"), flags);
				
				// parentassetid is set only when the asset's PARENT relationship returns a row.
				MboRemote parent = asset.getMboSet("PARENT").getMbo(0);
				if (parent != null) {
					relatedMbo.setValue("parentassetid", parent.getLong("assetid"), flags);
				}
		
				String position = null;
				MboRemote cmBuild = newAssetSub.getMboSet(
						"PLUSACMVBUILD").getMbo(0);
				if(!cmBuild.isNull("position")){
					position = cmBuild.getString("position");
					relatedMbo.setValue("position", position, flags);
				}
				relatedMbo.setValue("lcn", cmBuild.getString("lcn"), flags);
				relatedMbo.setValue("alc", cmBuild.getString("alc"), flags);
				relatedMbo.setValue("nonserialized", cmBuild.getBoolean("nonserialized"), flags);
				relatedMbo.setValue("name", cmBuild.getString("name"), flags);
		
				// Label system comes from the model whose id matches the build row of newAssetMbo,
				// and it stays null when there is no model or its labelsystem is empty.
				String labelSystem = null;
				  SqlFormat sqFmt = new SqlFormat("plusacmmodelid = :1");
				  sqFmt.setLong(1, newAssetMbo.getMboSet("PLUSACMVBUILD").getMbo(0).getLong("plusacmmodelid"));
				  MboRemote cmModel = newAssetMbo.getMboSet("$PLUSACMMODEL", "PLUSACMMODEL",sqFmt.format()).getMbo(0);
				if(cmModel != null && !cmModel.isNull("labelsystem")) {
					labelSystem = cmModel.getString("labelsystem");
				}
			
				// The label is built from the user info, build id, build item id, label system and
				// position, where position may be null.
				PlusACMLabelUtil cmLabelUtil = new PlusACMLabelUtil(newAssetSub.getUserInfo(),
						cmBuild.getLong("buildid"), cmBuild.getLong("plusacmbuilditemid"), 
						labelSystem,position);
				
				relatedMbo.setValue("label", cmLabelUtil.getLabel(), flags);
			}
		}

		// Meters are created before any move, so they exist when moveAsset runs.
		createMeters(newAssetSub, asset);
				
		// A move happens only when the input's site or newAssetMbo's location differs from the
		// asset's. newsite and newlocation must be set before moveAsset, and afterwards the first
		// ASSETTRANSID row takes the receipt date as transdate.
		if (!newAssetSub.getString("siteid").equals(asset.getString("siteid"))
				|| !newAssetMbo.getString("location").equals(
						asset.getString("location"))) {

			asset.setValue("newsite", newAssetSub.getString("siteid"), flags);

			asset.setValue("newlocation", newAssetMbo.getString("location"),
					flags);
			// newAsset资产移动
			((PlusAAssetSet)asset.getThisMboSet()).moveAsset();

			MboSetRemote assetTransSet = asset.getMboSet("ASSETTRANSID");
			if (assetTransSet != null && assetTransSet.count() > 0) {
				assetTransSet.getMbo(0).setValue("transdate",
						newAssetMbo.getDate("receiptdate"), flags);
			}
		}

	}

	// 获取关联记录
	private MboRemote getValidMbo(MboRemote mbo) throws MXException,
			RemoteException {
		// Returns the input for PLUSANEWASSET, its owner for PLUSANEWSUB, and null for any other
		// name or a missing owner.
		MboRemote ret = null;
		if (mbo.getName().equals("PLUSANEWASSET"))
			return mbo;
		if (mbo.getName().equals("PLUSANEWSUB")) {
			if (mbo.getOwner() != null)
				ret = mbo.getOwner();
		}
		return ret;
	}

	//根据relationshipTableName生成mbossetremote
	private MboSetRemote getRelationship(String relationshipTableName,MboRemote mbo)
			throws MXException, RemoteException {
		// For PLUSANEWASSET the where clause binds :existingassetid. For PLUSANEWSUB it uses the
		// first ASSET row's id, for example "assetid = 42", or else the owner's existingassetid.
		// Any other name returns null.
		MboSetRemote ret = null;
		if (mbo.getName().equals("PLUSANEWASSET")) {
			ret = mbo.getMboSet("$" + relationshipTableName,
					relationshipTableName, "assetid = :existingassetid");
		} else if (mbo.getName().equals("PLUSANEWSUB")) {
			MboSetRemote assets = mbo.getMboSet("ASSET");
			String sqlWhere = "";
			if (!assets.isEmpty()){
				sqlWhere = "assetid = " + assets.getMbo(0).getLong("assetid");
			}else{
				sqlWhere = "assetid = " + getValidMbo(mbo).getLong("existingassetid");
			}
			ret = mbo.getMboSet("$" + relationshipTableName,
					relationshipTableName, sqlWhere);
		}
		return ret;
	}

	private void createMeters(MboRemote newAssetSub, MboRemote asset)
		throws MXException, RemoteException {
		
		long flags = 11L;
		MboSetRemote newMeters = null;
		// The meter source set is chosen by the input's name.
		if(newAssetSub.getName().equals("PLUSANEWASSET")){
			newMeters = newAssetSub.getMboSet("PLUSANEWASSETMETER");
		}else if(newAssetSub.getName().equals("PLUSANEWSUB")){
			newMeters = newAssetSub.getMboSet("PLUSANEWSUBMETER");
		}
		
		if(!newMeters.isEmpty()){
			for (int metCnt = 0; metCnt < newMeters.count(); metCnt++) {
				MboRemote newMeter = newMeters.getMbo(metCnt);
				// Looks for an existing meter by the owner's assetnum, the meter's siteid and its
				// metername.
				SqlFormat sqFmt = new SqlFormat("assetnum = :1 and siteid = :2 and metername = :3");
				sqFmt.setObject(1, "ASSETMETER", "assetnum", newMeter.getOwner().getString("assetnum"));
				sqFmt.setObject(2, "ASSETMETER", "siteid", newMeter.getString("siteid"));
				sqFmt.setObject(3, "ASSETMETER", "metername", newMeter.getString("metername"));	
				
				// Meters owned by a PLUSANEWASSET row are copied only when copytoenditem is true;
				// meters with any other owner are always considered.
				if(!newMeter.getOwner().getName().equals("PLUSANEWASSET") ||
					newMeter.getBoolean("copytoenditem")){	
					
					MboSetRemote meters = newAssetSub.getMboSet("$ASSETMETER", "ASSETMETER", sqFmt.format());	
					// A meter is added only when no ASSETMETER row matches, so repeated runs do
					// not create duplicates.
					if(meters.isEmpty()){
						// Added through the asset's ASSETMETER set without access checks, and
						// metername uses flag value 3L instead of flags.
						MboRemote meter = asset.getMboSet("ASSETMETER").add(MboConstants.NOACCESSCHECK);
						
						meter.setValue("metername", newMeter.getString("metername"), 3L);
						meter.setValue("siteid", newMeter.getString("siteid"), flags);
						meter.setValue("orgid", newMeter.getString("orgid"), flags);
					
						meter.setValue("plusaanchordate", newMeter.getDate("anchordate"), flags);
						meter.setValue("plusaanchorcount", newMeter.getDouble("anchorcount"), flags);
						// 平均计算方法
						String averageMethod = MXServer.getMXServer()
								.getMaximoDD().getTranslator()
								.toInternalString("AVERAGEMETHOD", "ALL");
						averageMethod = "ALL";
						// avgcalcmethod is stored as ALL.
						meter.setValue("avgcalcmethod", averageMethod, flags);
		
						// rolldownsource takes the default external value that the translator
						// gives for internal NONE in the ROLLDOWNSOURCE domain.
						meter.setValue("rolldownsource", MXServer.getMXServer()
								.getMaximoDD().getTranslator()
								.toExternalDefaultValue("ROLLDOWNSOURCE",
										"NONE", meter), flags);
						((MboSet)meters).saveMbos();
					}
				}
				
			}
		}
	}
}
