/*
 * Maintains a new-asset record through its status lifecycle and builds real assets from it. While
 * the record is in DRAFT, createMeters and createSubAssets fill its meter and sub-assembly sets
 * from the CM build structure found under the record's build position. Once it is ACTIVE,
 * createAsset turns the record and its sub-assemblies into ASSET rows, either creating them or
 * updating existing ones. Sub-assembly numbers come from this record's prefix and suffix fields
 * plus a running counter. A static set of field names, filled on the first duplicate, controls
 * which fields copy() leaves out.
 */
package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import psdi.app.common.MboSetEnumeration;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.plusa.app.plusanewas.virtual.PlusANAStatusHandler;
import psdi.plusa.app.plusanewas.virtual.PlusNAFldAccess;
import psdi.plusa.app.plusanewas.virtual.PlusNAFldAccessFactory;
import psdi.plusa.app.plusasa.PlusASAServiceRemote;
import psdi.plusa.util.PlusACMApplicabilityJudge;
import psdi.plusa.util.PlusACMLabelUtil;
import psdi.plusa.util.PlusANewAssetCreation;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * This is the business object class for the plusanewasset object.
 * 
 * 
 */

@SuppressWarnings({ "rawtypes" })
public class PlusANewAsset extends StatefulMbo implements PlusANewAssetRemote {
	/**
	 * Constructs the PlusANewAsset object based on the object structure and MboSet.
	 * 
	 * @param ms
	 */
	public PlusANewAsset(MboSet ms) throws RemoteException {
		super(ms);
	}

	/**
	 * Configures field access for existing records according to their current status.
	 */
	public void init() throws MXException {
		super.init();
		// Only records already stored get status-based field access here; new records receive
		// their DRAFT status in add() instead.
		if (!toBeAdded()) {
			try {
				// The status field holds the external synonym, so it is translated to the internal
				// value, which is what the field access configuration is keyed on.
				String currentStatus = getTranslator().toInternalString("PLUSANEWASSETSTAT", getString("status"));
				PlusNAFldAccess newAssetFldAccess = PlusNAFldAccessFactory.getInstance(this).getFldConfiguration(
						currentStatus);
				// A null configuration means no field rules exist for that status, and field
				// access is left unchanged.
				if (newAssetFldAccess != null) {
					newAssetFldAccess.configureFields();
				}
			} catch (RemoteException e) {
				throw new MXApplicationException("plusanewas", "fldconfigexception", e);
			}
		}
	}

	protected StatusHandler getStatusHandler() {
		// A new handler is built on each call; setStatusOfDupe casts the result to reach
		// changeStatus.
		return new PlusANAStatusHandler(this);
	}

	protected MboSetRemote getStatusHistory() throws MXException, RemoteException {
		return getMboSet("PLUSANASTATDUMMY");
	}

	public String getStatusListName() {
		return "PLUSANEWASSETSTAT";
	}

	/**
	 * Sets the initial DRAFT status and the status and receipt dates.
	 */
	public void add() throws MXException, RemoteException {
		super.add();
		// Stores the external synonym of the internal DRAFT value, so later status checks
		// translate it back before comparing.
		setValue("status", getTranslator().toExternalDefaultValue("PLUSANEWASSETSTAT", "DRAFT", this));
		// The status date and receipt date both take the server date, so a fresh record passes the
		// future-receipt-date check in save().
		setValue("statusdate", MXServer.getMXServer().getDate());
		setValue("receiptdate", MXServer.getMXServer().getDate());
	}

	/**
	 * Validates prefix/suffix lengths and that the receipt date is not in the future.
	 */
	protected void save() throws MXException, RemoteException {

		// Both length checks run before the date check, and all three must pass before
		// super.save() persists anything.
		validateAssetPrefixSuffix();
		validateSerialPrefixSuffix();

		// Only a date strictly after the server date is rejected; a receipt date equal to now is
		// accepted.
		if (getDate("receiptdate").after(MXServer.getMXServer().getDate())) {
			throw new MXApplicationException("plusanewas", "receiptdate");
		}
		super.save();
	}

	/**
	 * validate asset prefix and suffix
	 */
	private void validateAssetPrefixSuffix() throws MXException, RemoteException {
		StringBuffer assetPrefixSuffix = new StringBuffer();
		assetPrefixSuffix.append(getString("assetprefix"));
		assetPrefixSuffix.append(getString("assetsuffix"));

		// The limit applies to the concatenated text; for example, prefix "PUMP-" (5 characters)
		// plus suffix "12345678" (8 characters) gives 13 characters and is rejected.
		if (assetPrefixSuffix.toString().length() > 12) {
			throw new MXApplicationException("plusanewas", "assetlengthoverflow");
		}
	}

	/**
	 * validate serial prefix and suffix
	 */
	private void validateSerialPrefixSuffix() throws MXException, RemoteException {
		StringBuffer serialPrefixSuffix = new StringBuffer();
		serialPrefixSuffix.append(getString("serialprefix"));
		serialPrefixSuffix.append(getString("serialsuffix"));

		// The same rule as for asset numbers, with a limit of 15 characters instead of 12.
		if (serialPrefixSuffix.toString().length() > 15) {
			throw new MXApplicationException("plusanewas", "seriallengthoverflow");
		}
	}

	/**
	 * Add asset meters for all distinct masterpm meters that are applicable to the build item.
	 * 
	 * 
	 */
	public void createMeters() throws MXException, RemoteException {
		// Meters can only be generated while the record is in DRAFT.
		validateNewAssetStatus("DRAFT");

		StringBuffer sb = new StringBuffer();
		sb.append("masterpmnum in (");
		sb.append("select masterpmnum from masterpm where masterpmid in (");
		sb.append("select masterpmid from plusacaxmasterpm where catid in (");
		sb.append("select catid from plusacmxcat where builditemid in (");
		// The nested subqueries walk from builds of this model under the lcn prefix, to their
		// build items, category links and master PM links, and then to master PM numbers. Meters
		// that this new asset already has are excluded.
		sb.append("select builditemid from plusacmbuild where modelid = :1 and lcn like :2)))) and metername not in (");
		sb.append("select metername from plusanassetmeter where newassetid = :plusanewassetid and metername = masterpmmeter.metername)");

		MboSetRemote modelSet = getMboSet("PLUSACMVBUILD");
		MboRemote model = modelSet.getMbo(0);

		SqlFormat sqf = new SqlFormat(this, sb.toString());
		sqf.setObject(1, "PLUSACMVBUILD", "plusacmmodelid", model.getString("plusacmmodelid"));
		// Appending "%" makes the LIKE match the build position and everything below it; for
		// example, lcn "A1" matches "A1" and "A1B".
		sqf.setObject(2, "PLUSACMVBUILD", "lcn", new StringBuffer().append(model.getString("lcn")).append("%")
				.toString());

		MboSetRemote masterPMMeterSet = getMboSet("$MASTERPMMETER", "MASTERPMMETER", sqf.format());

		if (masterPMMeterSet != null && masterPMMeterSet.count() > 0) {
			MboSetRemote meterSet = getMboSet("PLUSANEWASSETMETER");
			// Used only as a set of meter names, so a meter linked through several master PMs is
			// added once; the stored value is never read.
			HashMap meters = new HashMap();

			for (int i = 0; i < masterPMMeterSet.count(); i++) {
				if (!meters.containsKey(masterPMMeterSet.getMbo(i).getString("metername"))) {
					meters.put(masterPMMeterSet.getMbo(i).getString("metername"), "Meter name");

					meterSet.addAtEnd();
					MboRemote meter = meterSet.getMbo();
					meter.setValue("newassetid", getString("plusanewassetid"));
					meter.setValue("metername", masterPMMeterSet.getMbo(i).getString("metername"));
					// Each generated meter is anchored at the receipt date with a count of 0 and
					// is flagged to copy to the end item but not to be forced onto subs.
					meter.setValue("anchordate", getDate("receiptdate"));
					meter.setValue("anchorcount", 0);
					meter.setValue("copytoenditem", true);
					meter.setValue("forcecopytosubs", false);
				}
			}
		}
	}

	/**
	 * Creates new sub-assemblies for this New Asset from the applicable CM build items below its build position,
	 * and creates their meters.
	 * 
	 */
	public void createSubAssets() throws MXException, RemoteException {
		validateNewAssetStatus("DRAFT");

		StringBuffer sb = new StringBuffer();
		// Selects builds of the same model under this lcn prefix, excluding this record's own
		// build, builds with indicator 'I', and builds that already have a sub-assembly for this
		// new asset.
		sb.append("modelid = :1 and ").append("lcn like :2 and ").append("plusacmbuildid <> :buildid and ")
				.append("indicator <> 'I' and ").append("plusacmbuildid not in (")
				.append("select buildid from plusanewsub where newassetid = :plusanewassetid and ")
				.append("buildid = plusacmbuild.plusacmbuildid)");

		MboSetRemote modelSet = getMboSet("PLUSACMVBUILD");
		MboRemote model = modelSet.getMbo(0);

		SqlFormat sqf = new SqlFormat(this, sb.toString());
		sqf.setObject(1, "PLUSACMVBUILD", "plusacmmodelid", model.getString("plusacmmodelid"));
		sqf.setObject(2, "PLUSACMVBUILD", "lcn", new StringBuffer().append(model.getString("lcn")).append("%")
				.toString());

		MboSetRemote cmBuildSet = getMboSet("$PLUSACMBUILD", "PLUSACMBUILD", sqf.format());
		// Ordering by lcn puts a position before the positions under it ("A1" sorts before "A1B"),
		// so setParent can find parents among the subs already added.
		cmBuildSet.setOrderBy("lcn, alc");

		MboSetRemote newSubSet = getMboSet("PLUSANEWSUB");

		// The counters advance only when the matching suffix is set, and they carry across loop
		// iterations so each created sub gets the next number.
		int assetNumCounter = 0;
		int serialNumCounter = 0;

		PlusACMApplicabilityJudge judge = new PlusACMApplicabilityJudge(getUserInfo());

		PlusASAServiceRemote saService = (PlusASAServiceRemote) MXServer.getMXServer().lookup("PLUSASA");

		// Security filter check
		// through CM revision object
		int revision = 0;

		// The revision comes from the SA service by build id, then from the first revision of the
		// build's model, and stays 0 if neither exists.
		MboRemote cmRevision = saService.getRevision(getLong("buildid"), getUserInfo());
		if (cmRevision == null) {
			MboRemote cmVBuild = getMboSet("PLUSACMVBUILD").getMbo(0);

			if (cmVBuild != null) {
				MboRemote cmModel = cmVBuild.getMboSet("$PLUSACMMODEL", "PLUSACMMODEL",
						"plusacmmodelid = :plusacmmodelid").getMbo(0);

				if (cmModel != null) {
					cmRevision = cmModel.getMboSet("PLUSACMREVISION").getMbo(0);
				}
			}
		}

		if (cmRevision != null) {
			revision = cmRevision.getInt("revision");
		}

		MboSetEnumeration setEnum = new MboSetEnumeration(cmBuildSet);
		while (setEnum.hasMoreElements()) {
			MboRemote cmBuild = setEnum.nextMbo();

			// Builds that CheckXF rejects are skipped entirely, so they get no sub and do not
			// advance the number counters.
			if (judge.CheckXF(revision, getLong("configid"), cmBuild.getUniqueIDValue())) {

				PlusANewSubRemote newSub = (PlusANewSubRemote) newSubSet.addAtEnd();

				newSub.setValue("newassetid", getLong("plusanewassetid"));
				newSub.setValue("buildid", cmBuild.getLong("plusacmbuildid"));

				setNewSubLabel(newSub, cmBuild.getLong("plusacmbuildid"), cmBuild.getLong("builditemid"),
						cmBuild.getString("position"));
				// The asset number must be set before setParent, because setParent copies the
				// asset numbers of subs added earlier.
				assetNumCounter = setNewAssetNum(newSub, assetNumCounter);
				serialNumCounter = setNewSerialNum(newSub, serialNumCounter);
				setCatId(newSub);
				setParent(newSub, newSubSet);

				newSub.createMeters();
			}
		}
	}

	/**
	 * Helper method used to determine which status the New Asset is in.
	 * 
	 * 
	 */
	public void validateNewAssetStatus(String status) throws MXException, RemoteException {
		// Only DRAFT and ACTIVE are enforced; any other requested status returns without a check.
		String currentMaxStatus = getTranslator().toInternalString("PLUSANEWASSETSTAT", getString("STATUS"));

		if (status.equals("DRAFT")) {
			if (!currentMaxStatus.equals("DRAFT")) {
				throw new MXApplicationException("plusanewas", "statusexception", new String[] { getTranslator()
						.toExternalDefaultValue("PLUSANEWASSETSTAT", "DRAFT", this) });
			}
		} else if (status.equals("ACTIVE")) {
			if (!currentMaxStatus.equals("ACTIVE")) {
				throw new MXApplicationException("plusanewas", "statusexception", new String[] { getTranslator()
						.toExternalDefaultValue("PLUSANEWASSETSTAT", "ACTIVE", this) });
			}
		}
	}

	/**
	 * Helper method used to determine whether the New Asset has been created as a final Item.
	 * 
	 * 
	 */
	public void validateAssetCreation() throws MXException, RemoteException {
		validateNewAssetStatus("ACTIVE");
		// An ACTIVE record can produce assets only once; assetcreated is set to true at the end of
		// createAsset.
		if (getBoolean("ASSETCREATED") == true) {
			throw new MXApplicationException("plusanewas", "assetalreadycreated");
		}
	}

	/**
	 * Creates or updates the actual assets for this New Asset and its sub-assemblies. Throws an exception when the
	 * asset numbers of the New Asset and its sub-assemblies conflict.
	 * 
	 * 
	 */
	public void createAsset() throws MXException, RemoteException {
		validateAssetCreation();

		// validate for unique assetnums
		MboSetRemote subAssets = getMboSet("PLUSANEWSUB");

		// Rejects a sub whose asset number equals this record's number or another sub's; for
		// example, parent "P100" with subs "P101" and "P101" fails on the second sub and reports
		// "P101".
		if (!subAssets.isEmpty()) {
			HashMap assetNums = new HashMap();
			String subAssetNum = "";

			for (int i = 0; i < subAssets.count(); i++) {
				MboRemote subAsset = subAssets.getMbo(i);
				subAssetNum = subAsset.getString("assetnum");

				if (getString("assetnum").equals(subAssetNum)) {
					throw new MXApplicationException("plusanewas", "assetnumconfict", new String[] { getString("assetnum") });
				}

				if (assetNums.containsKey(subAssetNum)) {
					throw new MXApplicationException("plusanewas", "assetnumconfict", new String[] { subAssetNum });
				}

				assetNums.put(subAssetNum, new Integer(i));
			}
		}

		MboSetRemote assets = MXServer.getMXServer().getMboSet("ASSET", getUserInfo());
		// The WHERE clause is bound to this record's assetnum and siteid; reset() then loads the
		// matches, and a non-empty result means an existing asset is updated rather than a new one
		// created.
		assets.setWhere(new SqlFormat(this, "assetnum = :assetnum and siteid = :siteid").format());
		assets.reset();
		if (!assets.isEmpty()) {
			PlusANewAssetCreation.getInstance().updateAsset(this, assets);
		}

		else {
			PlusANewAssetCreation.getInstance().createAsset(this, assets);
		}

		subAssets = getMboSet("PLUSANEWSUB");
		// The subs are reloaded ordered by plusanewsubid before assets are made for them.
		subAssets.setOrderBy("plusanewsubid asc");
		subAssets.reset();

		// The build id is read before the save, because the ASSET set is fetched again afterwards
		// and the value is set again on the new copy.
		long buildID = assets.getMbo(0).getLong("plusabuildid");

		if (!subAssets.isEmpty()) {
			assets.getMbo(0).setValue("children", true, 11L);
		}

		// The top-level asset is saved before any sub assets are made, so the re-fetched set
		// passed to createAsset for each sub already contains it.
		assets.save();

		assets = getMboSet("$ASSET", "ASSET", "assetnum = :assetnum and siteid = :siteid");
		assets.reset();
		assets.getMbo(0).setValue("plusabuildid", buildID, 11L);

		if (!subAssets.isEmpty()) {
			for (int subCnt = 0; subCnt < subAssets.count(); subCnt++) {
				MboRemote subAsset = subAssets.getMbo(subCnt);

				// Each sub uses its own ASSET relationship: matching rows are updated, and
				// otherwise a new asset is created using the parent asset set.
				MboSetRemote existingAssets = subAsset.getMboSet("ASSET");

				if (!existingAssets.isEmpty()) {
					PlusANewAssetCreation.getInstance().updateAsset(subAsset, existingAssets);
				} else {
					PlusANewAssetCreation.getInstance().createAsset(subAsset, assets);
				}
			}
		}

		setValue("assetcreated", true);

		MboSetRemote thisSet = getThisMboSet();

		MboRemote thisMbo = thisSet.getMbo(0);
		// The flag is also set on the first row of this record's set when that row is this record,
		// and then the whole set is saved.
		if (getUniqueIDValue() == thisMbo.getUniqueIDValue()) {
			thisMbo.setValue("assetcreated", true);
		}

		thisSet.save();
	}

	/**
	 * Setting the label for a New Sub mbo based on the label system of the CM model
	 * 
	 */
	private void setNewSubLabel(MboRemote mbo, long buildId, long buildItemId, String position) throws MXException,
			RemoteException {
		String labelSystem = null;

		SqlFormat sqFmt = new SqlFormat("plusacmmodelid = :1");
		sqFmt.setLong(1, mbo.getMboSet("PLUSACMVBUILD").getMbo(0).getLong("plusacmmodelid"));

		MboRemote cmModel = mbo.getMboSet("$PLUSACMMODEL", "PLUSACMMODEL", sqFmt.format()).getMbo(0);

		// The label system stays null when the model is missing or has no label system;
		// PlusACMLabelUtil receives it as given.
		if (cmModel != null && !cmModel.isNull("labelsystem"))
			labelSystem = cmModel.getString("labelsystem");

		PlusACMLabelUtil cmLabelUtil = new PlusACMLabelUtil(getUserInfo(), buildId, buildItemId, labelSystem, position);

		// The variable is reused to hold the computed label rather than the label system.
		labelSystem = cmLabelUtil.getLabel();
		mbo.setValue("label", labelSystem);
	}

	/**
	 * Sets the new sub-assemblies' asset numbers based on the parent New Asset settings.
	 * 
	 * 
	 */
	private int setNewAssetNum(MboRemote mbo, int assetCounter) throws MXException, RemoteException {
		// The asset number is built as prefix followed by (suffix + counter); for example, prefix
		// "PUMP-", suffix "100" and counter 2 give "PUMP-102", and the method returns 3. With a
		// prefix only, every sub gets the bare prefix; with neither field set, no number is set.
		String assetNum = null;

		if (!isNull("ASSETPREFIX"))
			assetNum = getString("ASSETPREFIX");

		if (!isNull("ASSETSUFFIX")) {
			// The suffix is parsed as an int, so leading zeros are dropped: suffix "007" with
			// counter 1 gives 8.
			int assetSuffix = Integer.parseInt(getString("ASSETSUFFIX"));

			assetSuffix = assetSuffix + assetCounter;

			// Only the digits of the incremented suffix are measured here; the prefix is not
			// counted.
			if (Long.toString(assetSuffix).length() > 12) {
				throw new MXApplicationException("plusanewas", "assetlengthoverflow");
			}

			assetCounter++;

			assetNum = (assetNum != null) ? (new StringBuffer().append(assetNum).append(assetSuffix).toString()) : (new StringBuffer()
					.append("").append(assetSuffix).toString());
		}

		if (assetNum != null)
			mbo.setValue("ASSETNUM", assetNum);

		return assetCounter;
	}

	/**
	 * Sets the new sub-assemblies' category id, preferring the applicable default CM category and otherwise
	 * an applicable non-default one
	 * 
	 */
	private void setCatId(MboRemote mbo) throws MXException, RemoteException {
		// Picks the default category link if CheckHO accepts it. Otherwise it picks the first
		// accepted non-default link. If none is accepted, it keeps the default link, or the first
		// non-default link when there is no default.
		PlusACMApplicabilityJudge judge = new PlusACMApplicabilityJudge(getUserInfo());

		int revision = 0;

		PlusASAServiceRemote saService = (PlusASAServiceRemote) MXServer.getMXServer().lookup("PLUSASA");

		// Security filter check
		// through CM revision object
		MboRemote cmRevision = saService.getRevision(getLong("buildid"), getUserInfo());
		if (cmRevision != null) {
			revision = cmRevision.getInt("revision");
		}

		MboRemote cmVBuild = mbo.getMboSet("PLUSACMVBUILD").getMbo(0);

		SqlFormat sqf = new SqlFormat("builditemid = :1 and isdefault = :2");
		sqf.setLong(1, cmVBuild.getLong("plusacmbuilditemid"));
		sqf.setBoolean(2, true);

		MboSetRemote cmXCatSet = getMboSet("$PLUSACMXCAT", "PLUSACMXCAT", sqf.format());

		MboRemote defaultCMXCat = cmXCatSet.getMbo(0);

		if (defaultCMXCat == null || !judge.CheckHO(revision, getLong("configid"), mbo.getLong("buildid"), defaultCMXCat.getLong("catid"))) {
			sqf = new SqlFormat("builditemid = :1 and isdefault = :2");
			sqf.setLong(1, cmVBuild.getLong("plusacmbuilditemid"));
			sqf.setBoolean(2, false);

			cmXCatSet = getMboSet("$PLUSACMXCAT", "PLUSACMXCAT", sqf.format());

			if (defaultCMXCat == null)
				defaultCMXCat = cmXCatSet.getMbo(0);

			MboSetEnumeration setEnum = new MboSetEnumeration(cmXCatSet);
			while (setEnum.hasMoreElements()) {
				MboRemote cmXCat = setEnum.nextMbo();

				if (judge.CheckHO(revision, getLong("configid"), mbo.getLong("buildid"), cmXCat.getLong("catid"))) {
					defaultCMXCat = cmXCat;
					break;
				}
			}
		}

		if (defaultCMXCat != null)
			mbo.setValue("catid", defaultCMXCat.getLong("catid"));
	}

	/**
	 * Sets the new sub-assemblies' serial numbers based on the parent New Asset settings.
	 * 
	 * 
	 */
	private int setNewSerialNum(MboRemote mbo, int serialCounter) throws MXException, RemoteException {
		String serialNum = null;

		if (!isNull("serialprefix"))
			serialNum = getString("serialprefix");

		if (!isNull("serialsuffix")) {
			// Serial numbers follow the same prefix plus (suffix + counter) scheme as asset
			// numbers, with a 15-digit limit on the suffix.
			int serialSuffix = Integer.parseInt(getString("serialsuffix"));

			serialSuffix = serialSuffix + serialCounter;

			if (Long.toString(serialSuffix).length() > 15) {
				throw new MXApplicationException("plusanewas", "assetlengthoverflow");
			}

			serialCounter++;

			serialNum = (serialNum != null) ? (new StringBuffer().append(serialNum).append(serialSuffix).toString())
					: (new StringBuffer().append("").append(serialSuffix).toString());
		}

		if (serialNum != null)
			mbo.setValue("serialnum", serialNum);

		return serialCounter;
	}

	/**
	 * Sets parents of new sub-assemblies based on hierarchy structure in CM.
	 * 
	 */
	private void setParent(MboRemote newSub, MboSetRemote newSubSet) throws MXException, RemoteException {
		// The parent is the first earlier sub whose lcn is a prefix of this sub's lcn and whose
		// indenture is one lower. Failing that, a sub one indenture below this record takes this
		// record's asset number. For example, with this record at indenture 1, sub "AB" at
		// indenture 2 gets this record as parent, and sub "ABC" at indenture 3 gets sub "AB".
		MboSetEnumeration setEnum = new MboSetEnumeration(newSubSet);
		while (setEnum.hasMoreElements()) {
			MboRemote tempNewSub = setEnum.nextMbo();

			if (newSub.getMboSet("PLUSACMVBUILD").getMbo(0).getString("lcn")
					.startsWith(tempNewSub.getMboSet("PLUSACMVBUILD").getMbo(0).getString("lcn"))
					&& newSub.getMboSet("PLUSACMVBUILD").getMbo(0).getInt("indenture") == tempNewSub.getMboSet("PLUSACMVBUILD").getMbo(0)
							.getInt("indenture") + 1) {
				newSub.setValue("parent", tempNewSub.getString("assetnum"));
				break;
			}
		}

		if (newSub.isNull("parent") && newSub.getMboSet("PLUSACMVBUILD").getMbo(0).getInt("indenture") == getMboSet("PLUSACMVBUILD").getMbo(0).getInt("indenture") + 1) {
			newSub.setValue("parent", getString("assetnum"));
		}
	}

	/**
	 * Checks whether an asset with the asset number of this New Asset or of one of its sub-assemblies already exists
	 * at the same site.
	 * 
	 * 
	 */
	public boolean existInAsset() throws MXException, RemoteException {

		// One format object is reused: its two parameters are rebound for each sub, and the method
		// returns true at the first match.
		SqlFormat sqlFmt = new SqlFormat("assetnum = :1 and siteid = :2");
		sqlFmt.setObject(1, "PLUSANEWASSET", "assetnum", getString("assetnum"));
		sqlFmt.setObject(2, "PLUSANEWASSET", "siteid", getString("siteid"));
		MboSetRemote newAssets = getMboSet("$ASSET", "ASSET", sqlFmt.format());

		if (!newAssets.isEmpty()) {
			return true;
		} else {
			MboSetRemote subAssemblies = getMboSet("PLUSANEWSUB");
			if (!subAssemblies.isEmpty()) {
				for (int i = 0; i < subAssemblies.count(); i++) {
					MboRemote subAssembly = subAssemblies.getMbo(i);
					sqlFmt.setObject(1, "PLUSANEWASSET", "assetnum", subAssembly.getString("assetnum"));
					sqlFmt.setObject(2, "PLUSANEWASSET", "siteid", subAssembly.getString("siteid"));
					newAssets = subAssembly.getMboSet("$ASSET", "ASSET", sqlFmt.format());

					if (!newAssets.isEmpty()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/*
	 * Code to manage the hash set of fields to be not copied while duplicate() is called.
	 */

	private static boolean isHashSetLoaded = false;
	// The set is static and shared by all instances; it stays empty until the first duplicate()
	// loads it, so copy() skips no fields before then.
	private static HashSet skipFieldCopy = new HashSet();

	private static void loadSkipFieldCopyHashSet() throws MXException, RemoteException {
		// The flag is set first, so later duplicate() calls do not load the set again.
		isHashSetLoaded = true;
		skipFieldCopy.add("STATUS");
	}

	@SuppressWarnings("unchecked")
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException {
		// Returning true keeps the named field, such as STATUS, out of the copy made by copy().
		if (skipFieldCopy.contains(mvi.getName())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Copies this New Asset with its meters, clearing the asset number and the created flag.
	 */
	public MboRemote duplicate() throws MXException, RemoteException {

		if (!isHashSetLoaded) {
			loadSkipFieldCopyHashSet();
		}

		// Meters are copied into the new record's meter set, and then each meter's newassetid is
		// set to the new record's id.
		PlusANewAssetRemote newAssetRemote = (PlusANewAssetRemote) copy();
		MboSetRemote meters = getMboSet("PLUSANEWASSETMETER");
		meters.copy(newAssetRemote.getMboSet("PLUSANEWASSETMETER"));

		MboSetRemote newMeterSet = newAssetRemote.getMboSet("PLUSANEWASSETMETER");
		for (int i = 0; i < newMeterSet.count(); i++) {
			newMeterSet.getMbo(i).setValue("newassetid", newAssetRemote.getLong("plusanewassetid"));
		}

		// Clearing the asset number and the created flag lets the copy be sent through createAsset
		// again.
		newAssetRemote.setValueNull("assetnum");
		newAssetRemote.setValue("assetcreated", false);
		return newAssetRemote;
	}

	public void setStatusOfDupe() throws MXException, RemoteException {
		((PlusANAStatusHandler) getStatusHandler()).changeStatus("ACTIVE", "DRAFT", new Date(), "Duplicate");
	}

	/**
	 * canDelete(). An ACTIVE New Asset cannot be deleted.
	 * 
	 */
	public void canDelete() throws MXException, RemoteException {
		super.canDelete();

		// The base checks run first; the ACTIVE comparison is case-insensitive and uses the
		// internal status value.
		String internalStatus = getTranslator().toInternalString(getStatusListName(), getString("status"));
		if (internalStatus.equalsIgnoreCase("ACTIVE")) {
			throw new MXApplicationException("plusanewas", "cannotDeleteActive");
		}
	}

	/**
	 * Overriding the delete() to cascade the delete.
	 * 
	 * 
	 */
	public void delete(long accessModifier) throws MXException, RemoteException {
		// After this record is deleted, its meters and sub-assemblies are deleted by newassetid
		// using the same access modifier.
		super.delete(accessModifier);
		// remove all the meters attached to this
		getMboSet("$PLUSANASSETMETER", "PLUSANASSETMETER", "newassetid = :plusanewassetid").deleteAll(accessModifier);

		// Also delete PLUSANEWSUB under the parent PLUSANEWASSET
		getMboSet("$PLUSANEWSUB", "PLUSANEWSUB", "newassetid = :plusanewassetid").deleteAll(accessModifier);
	}
}
