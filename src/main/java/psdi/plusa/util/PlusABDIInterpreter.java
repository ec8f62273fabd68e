/*
 * Runs a build and maintenance check over an asset tree, starting from one on/off record, and
 * records each finding as a PLUSANBDIMAPPING row before rolling the findings up into one
 * PLUSAANBDISTATUS row per asset. The constructor stamps a single check time, opens a database
 * connection and calls interpret. interpret may convert the end item's configuration, then walks
 * the tree depth-first (validBuild, checkItem, expandNode, createMissingEmpties), then writes
 * statuses. The nodes share mutable fields: per-node build context, m_SeqMap of sequence strings
 * keyed by asset id, the m_iSeq counter, m_sErrorMessage (which each mapping write consumes and
 * clears) and one lazily allocated run id. The run-mode character decides whether records are
 * changed ('U') or only reported in mappings ('C').
 */
package psdi.plusa.util;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import psdi.mbo.AutoKey;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.plusa.app.asset.PlusAAssetRemote;
import psdi.plusa.app.masterpm.PlusAMasterPM;
import psdi.plusa.app.plusasa.PlusASAOnOffRemote;
import psdi.plusa.app.plusatr.PlusATRRemote;
import psdi.plusa.app.pm.PlusAPM;
import psdi.plusa.app.pm.PlusAPMRemote;
import psdi.plusa.app.pm.PlusAPMSet;
import psdi.plusa.app.workorder.PlusADeferral;
import psdi.plusa.orapiranha.CMApplicabilityJudge;
import psdi.plusa.orapiranha.CMJudgement;
import psdi.plusa.orapiranha.RapCall;
import psdi.security.ConnectionKey;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.MaxVarServiceRemote;
import psdi.util.MXException;

public class PlusABDIInterpreter
{
	/**
	 * Taken from the starting on/off record; every MboSet fetched by this class is opened with it,
	 * so all reads and writes run as that user.
	 */
	private UserInfo userInfo;
	/**
	 * Shared by all raw SQL, RapCall checks and the run-id autokey; obtained in the constructor
	 * and freed in its finally block, so it is valid only during interpret.
	 */
	private Connection m_dbConn;
	/**
	 * One server timestamp for the whole run, used as asofdate, transaction time, mapping
	 * activetime and every inactivetime, so all rows written by one run carry the same instant.
	 */
	private Date m_checkDateTime;
	/**
	 * Maps a Long asset id to String[4] {assetid, seq, modelid, configid}. setSeq fills it as each
	 * non-empty node is visited, createANOBDIMapping reads it, and updateStatus iterates it in
	 * ascending asset-id order.
	 */
	private TreeMap m_SeqMap = new TreeMap();

	/**
	 * Revision passed to RapCall and stored on status rows; set only by setRevision on the
	 * end-item path, otherwise it stays 0, and it is never negative after setRevision.
	 */
	private int m_iRev;
	/**
	 * Global counter starting at 1, bumped by setSeq for each non-empty node and by
	 * createANOBDIMapping for position-level map codes; always rendered as a four-digit
	 * zero-padded block.
	 */
	private int m_iSeq = 1;
	/**
	 * 'C' or 'U' as passed in; checkEndItem may switch it before the walk starts, and later code
	 * reads the adjusted value.
	 */
	private char m_cRunMode;

	/**
	 * Set once in the constructor and passed as the access flags to most setValue calls in this
	 * class.
	 */
	private long m_flags;
	/**
	 * 0 until getRunID allocates an id at the first mapping write; afterwards every mapping of
	 * this run carries the same value, and updateStatusForItem uses it to tell this run's rows
	 * from older ones.
	 */
	private long m_runID = 0;
	/**
	 * Per-node model and configuration, reset for each node; whenever a record carries the end
	 * item's ids they are replaced by the passed ids.
	 */
	private long m_modelID;
	private long m_configID;
	private long m_passedModelID;
	private long m_passedConfigID;
	/**
	 * Model and configuration the end item currently has, read in checkEndItem; 0 when the asset
	 * row is missing. Any node carrying these ids is treated as carrying the passed ids.
	 */
	private long m_eiModelID = 0;
	private long m_eiConfigID = 0;
	/**
	 * Per-node build, build item, path and higher-assembly context, rebuilt by initializeVariables
	 * plus the two setVariables methods before each node's checks.
	 */
	private long m_buildID;
	private long m_buildItemID;
	private long m_pathID;
	private long m_parentAssetID;
	private long m_higherCatID;
	private long m_assetID;
	
	private String m_sHigherSerial;
	/**
	 * Detail text for the next mapping; setErrorMessage prefixes it with the code's label and
	 * createANOBDIMapping clears it, so a message set by one check never leaks into a later
	 * mapping.
	 */
	private String m_sErrorMessage;
	private String m_siteID;
	private String m_orgID;

	/**
	 * Set when the current node gets an SIR or BMR mapping; createMissingPMs and checkPMStatus
	 * then do nothing for that node. Reset per node by initializeVariables.
	 */
	private boolean m_bSIRBMR;
	/**
	 * True when the parent on/off has a build and is linear; it stops the position from being
	 * overwritten in validBuild and adds a position filter in buildHistoryIsInvalid.
	 */
	private boolean m_bParentIsLinear;

	/**
	 * Runs the whole check synchronously; when it returns, mappings and statuses are saved. An
	 * MXException or RemoteException from interpret is rethrown as is, and any other exception is
	 * wrapped in a RemoteException.
	 */
	public PlusABDIInterpreter(MboRemote saOnOff, long modelID, long configID, char runMode) throws RemoteException, MXException
	{
		userInfo = saOnOff.getUserInfo();
		m_siteID = saOnOff.getString("siteid");
		m_orgID = saOnOff.getString("orgid");
		m_assetID = saOnOff.getLong("assetid");
		m_passedModelID = modelID;
		m_passedConfigID = configID;
		m_cRunMode = runMode;
		// Taken before any work so that the asofdate on the record and every timestamp written
		// later are identical.
		m_checkDateTime = MXServer.getMXServer().getDate();
		//set ASOFDATE on the MBO before starting the BDI check
		m_flags = 11L;
		// Stamps the passed record with the check time before the walk; later code stamps
		// everything it writes with the same value.
		saOnOff.setValue("asofdate", m_checkDateTime, m_flags);
		ConnectionKey resultConKey = null;

		try
		{
			// The key is created first so that the finally block frees the connection only if both
			// the key and the connection exist.
			resultConKey = new ConnectionKey(userInfo);
			m_dbConn = MXServer.getMXServer().getDBManager().getConnection(resultConKey);
			interpret(saOnOff);
			// Warnings on the key are cleared only after a successful run; on failure the
			// exception path skips this.
			MXServer.getMXServer().clearWarnings(resultConKey);
		} catch(Exception e)
		{
			if(e instanceof MXException)
			{
				throw (MXException)e;
			}
			else if(e instanceof RemoteException)
			{
				throw (RemoteException)e;
			}
			else
			{
				e.printStackTrace();
				throw new RemoteException(e.getMessage(), e);
			}
		} finally
		{
			// The connection is freed only if it was obtained. Exceptions other than MXException
			// and RemoteException are printed and then rethrown as a RemoteException.
			if(resultConKey != null && m_dbConn != null)
				MXServer.getMXServer().getDBManager().freeConnection(resultConKey);
		}
	}

	/**
	 * The order is required: checkEndItem may change m_cRunMode and m_iRev, which generateMap
	 * reads, and updateStatus needs the m_SeqMap entries that generateMap creates.
	 */
	private void interpret(MboRemote saOnOff) throws Exception
	{
		checkEndItem(saOnOff);
		generateMap(saOnOff);
		updateStatus();
	}

	//if asset is an endItem, there could be a changeconfig lurking about
	private void checkEndItem(MboRemote saOnOff) throws Exception
	{

		// The where clause binds :assetid from the on/off record, so at most the record's own
		// asset is returned; with no asset the method stops before touching any end-item state.
		MboSetRemote assetSet = saOnOff.getMboSet("$EI_ASSET", "ASSET", "assetid = :assetid");
		MboRemote assetMbo = assetSet.getMbo(0);

		if(assetMbo == null){
			return;
		}

		// The end item ids are read before the isenditem test, so nodes of a non-end-item start
		// still substitute the passed ids for matching ones.
		m_eiModelID = saOnOff.getLong("modelid");
		m_eiConfigID = saOnOff.getLong("configid");

		if(!saOnOff.getBoolean("isenditem"))			//child
		{
			return;
		}

		// m_iRev is set only for end items; for a child start it keeps its default of 0.
		setRevision(assetMbo);

		// In 'C' mode the revision is known but the asset is never converted.
		if(m_cRunMode == 'C')
			return;

		// In 'U' mode a model or configuration mismatch downgrades the run to 'C' and skips
		// conversion; any other mode character becomes 'U' and goes on to the conversion test.
		if(m_cRunMode == 'U')
		{
			//modelid and configid don't match
			if(m_eiModelID != m_passedModelID || m_eiConfigID != m_passedConfigID)
			{
				m_cRunMode = 'C';
				return;
			}
		}
		else
		{
			m_cRunMode = 'U';
		}
		//see if **revision** (in PlusACMRevision) needs to change, if so, change both asset and saeiconfig
		long revisionID = 0;
		
		MboSetRemote cmRevisionSet = MXServer.getMXServer().getMboSet("PLUSACMREVISION", userInfo);
		// :buildid is bound from the on/off record and :1 from the revision just set; when no
		// revision row matches, revisionID stays 0.
		SqlFormat sqf = new SqlFormat(saOnOff, "buildid = :buildid and revision = :1");
		sqf.setLong(1, m_iRev);
		cmRevisionSet.setWhere(sqf.format());
		cmRevisionSet.reset();
		MboRemote cmRevision = cmRevisionSet.getMbo(0);
		if(cmRevision != null)
		{
			revisionID = cmRevision.getUniqueIDValue();
		}

		// Converts when the asset has no CM model, when the ids differ (reachable only when the
		// entry mode was neither 'C' nor 'U'), or when the record's revision differs from the one
		// just looked up.
		if((assetMbo.getLong("plusamodelid") == 0) |
		    (m_eiModelID != m_passedModelID) ||
		    (m_eiConfigID != m_passedConfigID) ||
		    (saOnOff.getLong("revisionid") != revisionID))
		{
			convertEndItem(saOnOff, assetSet, assetMbo, revisionID);
		}
	}

	/**
	 * Uses the latest status row (statusedtime desc) for this asset and the passed model and
	 * configuration; if that row holds its revision, its stored revision is reused, otherwise the
	 * asset's own revision is used. A negative result such as -1 is clamped to 0.
	 */
	private void setRevision(MboRemote assetMbo) throws Exception
	{
		MboSetRemote anBDIStatusSet = MXServer.getMXServer().getMboSet("PLUSAANBDISTATUS", userInfo);
		SqlFormat sqf = new SqlFormat("assetid = :1 and modelid = :2 and configid = :3");
		sqf.setLong(1, assetMbo.getLong("assetid"));
		sqf.setLong(2, m_passedModelID);
		sqf.setLong(3, m_passedConfigID);
		anBDIStatusSet.setWhere(sqf.format());
		anBDIStatusSet.setOrderBy("statusedtime desc");
		anBDIStatusSet.reset();
		MboRemote anBDIStatus = anBDIStatusSet.getMbo(0);
		
		if(anBDIStatus != null && anBDIStatus.getBoolean("holdrevision"))
		{
			m_iRev = anBDIStatus.getInt("revision");
		}
		else
		{
			m_iRev = ((PlusAAssetRemote) assetMbo).getRevision();
		}
		if(m_iRev < 0)
		{
			m_iRev = 0;
		}
	}

	//create changeconfig, update asset
	private void convertEndItem(MboRemote saOnOff, MboSetRemote assetSet, MboRemote assetMbo, long revisionID) throws Exception
	{
		// The PLUSASAEICONFIG transaction row is always written and saved before the asset itself
		// is updated, with the passed ids, the revision found (possibly 0) and the check time.
		MboSetRemote eiConfigSet = MXServer.getMXServer().getMboSet("PLUSASAEICONFIG", userInfo);
		MboRemote saEIConfig = eiConfigSet.add();
		saEIConfig.setValue("assetid", saOnOff.getLong("assetid"));
		saEIConfig.setValue("commentstext", MXServer.getMXServer().getMessage("plusautil", "configChange" , userInfo.getLangCode()));
		saEIConfig.setValue("ModelID", m_passedModelID);
		saEIConfig.setValue("ConfigID", m_passedConfigID);
		saEIConfig.setValue("RevisionID", revisionID);
		saEIConfig.setValue("TransTime", m_checkDateTime);
		saEIConfig.setValue("personid", userInfo.getPersonId());
		saEIConfig.setValue("orgid", m_orgID);
		saEIConfig.setValue("siteid", m_siteID);
		eiConfigSet.save();

		// The category changes only when the configuration changes and the old configuration's
		// catid equals the asset's current category; then the new configuration's catid is logged
		// in PLUSASAASSETCAT and copied onto the asset.
		if(m_eiConfigID != m_passedConfigID)
		{
			MboSetRemote cmConfigSet = MXServer.getMXServer().getMboSet("PLUSACMCONFIG", userInfo);
			MboRemote cmConfig = cmConfigSet.getMboForUniqueId(m_eiConfigID);
			if(cmConfig != null && cmConfig.getString("catid").equals(assetMbo.getString("plusacatid")))
			{
				cmConfig = cmConfigSet.getMboForUniqueId(m_passedConfigID);
				MboSetRemote assetCatSet = MXServer.getMXServer().getMboSet("PLUSASAASSETCAT", userInfo);
				MboRemote saAssetCat = assetCatSet.add();
				saAssetCat.setValue("assetid", saOnOff.getLong("assetid"));
				saAssetCat.setValue("commentstext", MXServer.getMXServer().getMessage("plusautil", "configChange" , userInfo.getLangCode()));
				saAssetCat.setValue("catid", cmConfig.getString("catid"));
				saAssetCat.setValue("TransTime", m_checkDateTime);
				saAssetCat.setValue("personid", userInfo.getPersonId());
				saAssetCat.setValue("orgid", m_orgID);
				saAssetCat.setValue("siteid", m_siteID);
				assetCatSet.save();

				assetMbo.setValue("plusacatid", cmConfig.getString("catid"));
			}
		}

		// The asset is saved through the set it was loaded from, so the id changes, and any
		// category change above, persist together.
		assetMbo.setValue("plusamodelid", m_passedModelID);
		assetMbo.setValue("plusaconfigid", m_passedConfigID);
		assetMbo.setValue("plusarevisionid", revisionID);
		assetSet.save();
	}

	//walk the tree, check items
	private void generateMap(MboRemote saOnOff) throws Exception
	{
		// validBuild returns false after it has already written the mapping for an invalid
		// position; that node then gets no item checks and its children are not visited.
		if(validBuild(saOnOff))
		{
			// An empty position (no asset) is only tested for being mandatory. An installed asset
			// clears its open empties, is checked, has its children walked, and then gets empties
			// recreated for positions still unfilled.
			if(saOnOff.isNull("assetid"))
			{
				checkEmpty(saOnOff);
			}
			else
			{
				removeEmpties(saOnOff);
				checkItem(saOnOff);
				expandNode((PlusASAOnOffRemote)saOnOff);
				createMissingEmpties(saOnOff);
			}
		}
	}

	/**
	 * Each node starts here. setSeq must run first so that any mapping written for this asset
	 * finds its m_SeqMap entry, and the reset is needed because the recursion in expandNode
	 * overwrites the shared per-node fields.
	 */
	private boolean validBuild(MboRemote saOnOff) throws Exception
	{
		setSeq(saOnOff);
		initializeVariables();
		setVariablesForItem(saOnOff);
		setVariablesForEndItem(saOnOff);

		if(invalidBuild(saOnOff)){
			return false;
		}

		//update the label, name, lcn, alc and position of the on/off record if they differ from the build
		PlusASAOnOffRemote parentSAOnOff = (PlusASAOnOffRemote)((PlusASAOnOffRemote)saOnOff).parentSAOnOff();
		// m_bParentIsLinear is reset to false for each node, so it is true only while checking a
		// child of a linear parent with a build.
		if(parentSAOnOff != null && !parentSAOnOff.isNull("buildid") && parentSAOnOff.isLinear()){
			m_bParentIsLinear = true;
		}
		String labelSystem = null;
		MboSetRemote cmModelSet = MXServer.getMXServer().getMboSet("PLUSACMMODEL", userInfo);
		MboRemote cmModel = cmModelSet.getMboForUniqueId(m_modelID);
		if(cmModel != null && !cmModel.isNull("labelsystem"))
		{
			labelSystem = cmModel.getString("labelsystem");
		}
		// The expected label is computed from the current node's revision, path, configuration,
		// build, build item and the model's label system (null when the model has none).
		PlusACMLabelUtil cmLabelUtil = new PlusACMLabelUtil(userInfo, m_iRev, m_pathID, m_configID, m_buildID, m_buildItemID, labelSystem, saOnOff.getString("position"));

		MboSetRemote cmBuildSet = MXServer.getMXServer().getMboSet("PLUSACMBUILD", userInfo);
		MboRemote cmBuild = cmBuildSet.getMboForUniqueId(m_buildID);

		// Only the first build item of the record's related build is used for the expected name.
		MboRemote saOnOffBuild = ((PlusASAOnOffRemote)saOnOff).getRelatedBuild();
		MboRemote cmBuildItem = null;
		if(saOnOffBuild != null)
		{
			MboSetRemote cmBuildItemSet = saOnOffBuild.getMboSet("PLUSACMBUILDITEM");
			cmBuildItem = cmBuildItemSet.getMbo(0);
		}

		// The record is synced only when the expected label, the build and the build item are all
		// present and any of label, position, name, LCN or ALC differs. Under a linear parent the
		// position is still compared but not overwritten, so a position difference alone causes a
		// save without changing the position.
		if(cmLabelUtil.getLabel() != null && cmBuild != null && cmBuildItem != null)
		if(!PlusARap.String(saOnOff.getString("label")).equals(cmLabelUtil.getLabel()) ||
			!PlusARap.String(saOnOff.getString("position")).equals(PlusARap.String(cmBuild.getString("Position"))) ||
			!PlusARap.String(saOnOff.getString("name")).equals(PlusARap.String(cmBuildItem.getString("Name"))) ||
			!PlusARap.String(saOnOff.getString("lcn")).equals(PlusARap.String(cmBuild.getString("LCN"))) ||
			!PlusARap.String(saOnOff.getString("alc")).equals(PlusARap.String(cmBuild.getString("ALC"))))
		{
			saOnOff.setValue("Label", cmLabelUtil.getLabel());
			saOnOff.setValue("Name", cmBuildItem.getString("Name"));
			saOnOff.setValue("LCN", cmBuild.getString("LCN"));
			saOnOff.setValue("ALC", cmBuild.getString("ALC"));
			if(!m_bParentIsLinear){
				saOnOff.setValue("Position", cmBuild.getString("Position"));
			}
			saOnOff.getThisMboSet().save();
		}

		return true;
	}

	/**
	 * Empty positions get no entry; their mappings are filed under the parent's entry by
	 * createBDIMapping.
	 */
	private void setSeq(MboRemote saOnOff) throws Exception
	{
		if(saOnOff.isNull("assetid"))
			return;
		String sSeq;
		String sSeqArray[] = new String[4];

		// The start asset gets its own padded counter, while a child appends one to its parent's
		// sequence. For example, the root takes "0001" and a child visited next takes "0001" +
		// "0002" = "00010002". The parent is always visited before its children, so its entry
		// exists.
		if(saOnOff.getLong("assetid") == m_assetID)
		{
			sSeq = PlusARap.LZeroPad(m_iSeq++, 4);
		}
		else
		{
			String sParent[] = (String[])m_SeqMap.get(new Long(saOnOff.getLong("parentassetid")));
			sSeq = new StringBuffer().append(sParent[1]).append(PlusARap.LZeroPad(m_iSeq++, 4)).toString();
		}

		long modelID = saOnOff.getLong("modelid");
		long configID = saOnOff.getLong("configid");

		// The stored model and configuration use the same end-item substitution as
		// setVariablesForItem, so mappings and statuses are keyed to the passed ids.
		if(modelID == m_eiModelID)
		{
			modelID = m_passedModelID;
		}

		if(configID == m_eiConfigID)
		{
			configID = m_passedConfigID;
		}

		sSeqArray[0] = Long.toString(saOnOff.getLong("assetid"));
		sSeqArray[1] = sSeq;
		sSeqArray[2] = Long.toString(modelID);
		sSeqArray[3] = Long.toString(configID);
		m_SeqMap.put(new Long(saOnOff.getLong("assetid")), sSeqArray);
	}

	/**
	 * Clears only per-node context; m_iRev, m_cRunMode, m_sErrorMessage and the sequence state
	 * carry across nodes.
	 */
	private void initializeVariables()
	{
		m_bSIRBMR = false;
		m_bParentIsLinear = false;
		m_modelID = 0;
		m_configID = 0;
		m_buildID = 0;
		m_buildItemID = 0;
		m_pathID = 0;
		m_parentAssetID = 0;
		m_higherCatID = 0;
		m_sHigherSerial = "";
	}

	/**
	 * For example, if the record's modelid equals m_eiModelID 7 and the passed model is 9,
	 * m_modelID becomes 9.
	 */
	private void setVariablesForItem(MboRemote saOnOff) throws Exception
	{
		//may be overridden if EI
		m_modelID = saOnOff.getLong("modelid");
		m_configID = saOnOff.getLong("configid");

		if(m_modelID == m_eiModelID)
		{
			m_modelID = m_passedModelID;
		}

		if(m_configID == m_eiConfigID)
		{
			m_configID = m_passedConfigID;
		}

		m_buildID = saOnOff.getLong("buildid");
		// m_buildItemID stays 0 unless the record has a build and its related build row carries a
		// build item.
		if(!saOnOff.isNull("buildid"))
		{
			MboRemote cmBuild = ((PlusASAOnOffRemote)saOnOff).getRelatedBuild();
			if(cmBuild != null && !cmBuild.isNull("builditemid"))
			{
				m_buildItemID = cmBuild.getLong("BuildItemID");
			}
		}
		m_pathID = saOnOff.getLong("pathid");
	}

	/**
	 * Three cases. An end item with both an install-point build and a non-higher end-item record
	 * takes its model, configuration and higher asset from that record and its build ids from the
	 * install point, overriding setVariablesForItem. Otherwise, with an end-item record, only the
	 * higher asset, category and serial are taken. Otherwise the higher context stays empty.
	 */
	private void setVariablesForEndItem(MboRemote saOnOff) throws Exception
	{
		MboRemote nhEISAOnOff = ((PlusASAOnOffRemote)saOnOff).nhEISAOnOff();
		MboRemote eiSAOnOff = ((PlusASAOnOffRemote)saOnOff).eiSAOnOff();
		MboRemote eiInstallPointBuild = ((PlusASAOnOffRemote)saOnOff).eiInstallPointBuild();

		if(saOnOff.getBoolean("isenditem") &&
			eiInstallPointBuild != null &&
			nhEISAOnOff != null)	//means in place
		{
			//super-special case where the endItem uses some other nonhigher asset as the higher for mandatory ranges,
			m_modelID = nhEISAOnOff.getLong("modelid");
			m_configID = nhEISAOnOff.getLong("configid");
			if(m_modelID == m_eiModelID)
			{
				m_modelID = m_passedModelID;
			}

			if(m_configID == m_eiConfigID)
			{
				m_configID = m_passedConfigID;
			}

			m_parentAssetID = nhEISAOnOff.getLong("assetid");
			m_higherCatID = nhEISAOnOff.getLong("catid");
			m_sHigherSerial = nhEISAOnOff.getString("serial");

			m_buildID = eiInstallPointBuild.getLong("plusacmBuildID");
			m_buildItemID = eiInstallPointBuild.getLong("BuildItemID");
		}
		else if(eiSAOnOff != null)
		{
			m_parentAssetID = eiSAOnOff.getLong("assetid");
			m_higherCatID = eiSAOnOff.getLong("catid");
			m_sHigherSerial = eiSAOnOff.getString("serial");
		}
	}

	/**
	 * The checks run in order and the first failure writes a mapping and returns true: missing
	 * build, RapCall position judgement, technical-record override, then the linear rule.
	 */
	private boolean invalidBuild(MboRemote saOnOff) throws Exception
	{
		//checks on Position (CM defined)

		//Missing BuildID
		if(saOnOff.isNull("buildID"))
		{
			return invalidBuild(saOnOff, "No Build Position found for this Asset");
		}

		//RapCall says Position is invalid, record "why", generate map
		CMJudgement j = RapCall.checkPosition(m_dbConn, m_iRev, m_pathID, m_configID, m_higherCatID, m_sHigherSerial, m_buildID);
		if(!j.isPositive())
		{
			// The judgement's message list is passed as text; setErrorMessage later removes its
			// enclosing brackets.
			return invalidBuild(saOnOff, j.getMessages().toString());
		}

		//Override rule says Position is invalid, record "why", generate map
		ArrayList problems = PlusATRConfig.overridePosition(saOnOff, m_buildItemID, m_sHigherSerial, m_modelID, m_configID, m_buildID, m_checkDateTime, userInfo);
		if(!problems.isEmpty())
		{
			return invalidBuild(saOnOff, new StringBuffer().append("This position is invalid due to the following Technical Record(s):").append(problems.toString()).toString());
		}

		//Linear says Position is invalid
		if(invalidLinear(saOnOff))
		{
			// invalidLinear writes its own BMR mapping, so the overload is not called here.
			return true;
		}

		return false;
	}

	/**
	 * Always returns true so the calling checks can return its result directly. An empty position
	 * in 'U' mode passes the same time twice to updateEmpty, which deletes the empty; otherwise an
	 * empty position gets BMD, and an installed asset gets BMR.
	 */
	private boolean invalidBuild(MboRemote saOnOff, String errorMessage) throws Exception
	{
		m_sErrorMessage = errorMessage;

		if(saOnOff.isNull("assetid"))
		{
			if(m_cRunMode == 'U')
			{
				updateEmpty(saOnOff, m_checkDateTime, m_checkDateTime);
			}
			else
			{
				createBDIMapping(saOnOff, "BMD", 0);
			}
		}
		else
		{
			createBDIMapping(saOnOff, "BMR", 0);
		}
		return true;
	}

	/**
	 * The row is reloaded by plusasaonoffid into a fresh set, so changes are saved independently
	 * of the caller's set. A missing row is ignored, and a null date leaves that column unchanged.
	 * For example, updateEmpty(r, null, t) sets only offtime to t.
	 */
	private void updateEmpty(MboRemote saOnOff, Date onDate, Date offDate) throws Exception
	{
		MboSetRemote onOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
		MboRemote onOff = onOffSet.getMboForUniqueId(saOnOff.getLong("plusasaonoffid"));

		if(onOff != null)
		{
			//equal on and off times: remove the empty altogether
			if(onDate != null && offDate != null && onDate.getTime() == offDate.getTime())
			{
				onOff.delete();
				onOffSet.save();
				return;
			}
			if(onDate != null)
				onOff.setValue("ontime", onDate);
			if(offDate != null)
				onOff.setValue("offtime", offDate);
			onOffSet.save();
		}
	}

	//this needs to go before the invalidHistory check
	private void updateHistory(MboRemote saOnOff, String position) throws Exception
	{
		MboSetRemote onOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
		MboRemote onOff = onOffSet.getMboForUniqueId(saOnOff.getLong("plusasaonoffid"));
		if(onOff != null)
		{
			onOff.setValue("position", position);
			onOffSet.save();
		}
	}

	/**
	 * Returns false without checking when the record is empty, not linear, has no build, or its
	 * build has no category matching the current configuration's catid. In those cases the linear
	 * rule does not apply.
	 */
	private boolean invalidLinear(MboRemote saOnOff) throws Exception
	{
		if(saOnOff.isNull("assetid") || !((PlusASAOnOffRemote)saOnOff).isLinear())
		{
			return false;
		}

		MboRemote cmBuild = ((PlusASAOnOffRemote)saOnOff).getRelatedBuild();
		if(cmBuild == null)
		{
			return false;
		}

		SqlFormat sqf = new SqlFormat("exists (select 1 from plusacmconfig where plusacmconfigid = :1 and catid = plusacacatid)");
		sqf.setLong(1, m_configID);
		MboSetRemote caCatSet = cmBuild.getMboSet("$PLUSACACAT", "PLUSACACAT", sqf.format());
		MboRemote caCat = caCatSet.getMbo(0);
		if(caCat == null)
		{
			return false;
		}

		Vector vLinear = new Vector();
		MboSetRemote childrenSAOnOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
		// Only currently installed children (offtime null) count, ordered by LCN then ALC, so the
		// parts reach PlusACMLinear in slot order.
		sqf = new SqlFormat(saOnOff, "assetid is not null and parentassetid = :assetid and offtime is null");
		childrenSAOnOffSet.setWhere(sqf.format());
		childrenSAOnOffSet.setOrderBy("lcn, alc");
		childrenSAOnOffSet.reset();
		for(MboRemote childSAOnOff = childrenSAOnOffSet.moveFirst(); childSAOnOff != null; childSAOnOff = childrenSAOnOffSet.moveNext())
		{
			vLinear.add(childSAOnOff.getString("part"));
		}

		PlusACMLinear linear = new PlusACMLinear();
		// On failure the checker's message is passed through PlusARap.SanitizeSQL, a BMR mapping
		// is written, and true makes invalidBuild report the position as invalid.
		if(!linear.Check(caCat.getString("part"), PlusARap.Array(vLinear), cmBuild.getString("linearexpression")))
		{
			m_sErrorMessage = PlusARap.SanitizeSQL(linear.Message());
			createBDIMapping(saOnOff, "BMR", 0);
			return true;
		}

		return false;
	}

	/**
	 * The checks are independent, so one asset can collect several mappings in one pass. SIR or
	 * BMR written here sets m_bSIRBMR before checkMaintenancePlan runs, which stops PM creation
	 * and status changes for this node.
	 */
	private void checkItem(MboRemote saOnOff) throws Exception
	{
		//AOG (does dependent history and/or discrepancies)
		if(AOG(saOnOff))
		{
			createBDIMapping(saOnOff, "AOG", 0);
		}

		//invalid item (configuration check)
		if(itemIsInvalid(saOnOff))
		{
			createBDIMapping(saOnOff, "SIR", 0);
		}

		//invalid history
		if(historyIsInvalid(saOnOff))
		{
			createBDIMapping(saOnOff, "ISR", 0);
		}

		//duplicate serial number
		if(duplicateItemSerial(saOnOff))
		{
			createBDIMapping(saOnOff, "SSR", 0);
		}

		//invalid build history (see if a different asset installed or removed to create empty on/offs and/or create BMDs)
		if(buildHistoryIsInvalid(saOnOff))
		{
			createBDIMapping(saOnOff, "BMR", 0);
		}

		//non-AOG discrepancy
		if(nonAOGDiscrepancy(saOnOff))
		{
			createBDIMapping(saOnOff, "NAD", 0);
		}

		//non-serialized item
		if(saOnOff.getBoolean("nonserialized"))
		{
			checkNonSerializedQty(saOnOff);
		}

		//maintenance plan audit, unless switched off by PLUSABDICHECKMAINT
		boolean checkMP = true;
		// Any failure to read the MAXVARS setting is printed and the maintenance check still runs;
		// only an explicit false turns it off.
		try{
			MaxVarServiceRemote maxVarService = (MaxVarServiceRemote)MXServer.getMXServer().lookup("MAXVARS");
			if(!maxVarService.getBoolean("PLUSABDICHECKMAINT", null)){
				checkMP = false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(checkMP){
			checkMaintenancePlan(saOnOff);
		}
	}

	/**
	 * Counts open tickets (actualfinish null) with status AOG for the asset's assetnum; :assetid
	 * is bound from the record. Statement and result set are closed in finally, while the shared
	 * connection stays open.
	 */
	private boolean AOG(MboRemote saOnOff) throws Exception
	{
		boolean aog = false;
		SqlFormat sqf = new SqlFormat(saOnOff, "select count(1) from ticket where assetnum in (select assetnum from asset where assetid = :assetid ) and plusastatus = 'AOG' and actualfinish is null");
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = m_dbConn.prepareStatement(sqf.format());
			rs = pstmt.executeQuery();
			if(rs.next())
			{
				if(rs.getInt(1) > 0)
				{
					aog = true;
				}
			}
		} finally
		{
			if(rs != null)
				rs.close();
			if(pstmt != null)
				pstmt.close();
		}
		return aog;
	}

	/**
	 * When the ANYPART flag is true for this revision, build and configuration, the item is
	 * accepted without checks. Non-serialized records are judged per category inside
	 * nonSerializedItems, which writes its own mappings, so they always return false here.
	 */
	private boolean itemIsInvalid(MboRemote saOnOff) throws Exception
	{
		//Item exists, true flagged
		if(RapCall.getFlagValue(m_dbConn, m_iRev, m_buildID, m_configID, "ANYPART"))
		{
			return false;		//don't even check the thing
		}

		if(saOnOff.getBoolean("nonserialized"))
		{
			nonSerializedItems(saOnOff);
		}
		else
		{
			//serialized item is invalid
			if(!itemIsValid(saOnOff))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Rows up to the check time are sorted by catid and summed per category. For example, rows (5,
	 * 2), (5, -1), (8, 3) call nonSerializedItemsSub with (5, 1) and then (8, 3), leaving v = [5,
	 * 8].
	 */
	private void nonSerializedItems(MboRemote saOnOff) throws Exception
	{
		Vector v = new Vector();

		//figure out quantities per CM item
		SqlFormat sqf = new SqlFormat(saOnOff, "onoffid = :plusasaonoffid and transtime <= :1");
		sqf.setTimestamp(1, m_checkDateTime);
		MboSetRemote saNonSerialSet = saOnOff.getMboSet("$PLUSASANONSERIAL", "PLUSASANONSERIAL", sqf.format());
		saNonSerialSet.setOrderBy("catid");
		saNonSerialSet.reset();

		// -1 marks that no group has started yet, so the first row opens a group instead of
		// flushing one.
		long  lastCatID = -1;
		int quantity = 0;

		for(MboRemote saNonSerial = saNonSerialSet.moveFirst(); saNonSerial != null; saNonSerial = saNonSerialSet.moveNext())
		{
			long catID = saNonSerial.getLong("catid");
			if(catID == lastCatID)
			{
				quantity += saNonSerial.getInt("quantity");
			}
			else
			{
				if(lastCatID != -1)
				{
					nonSerializedItemsSub(saOnOff, lastCatID, quantity);
					v.addElement(new Long(lastCatID));
				}

				lastCatID = catID;
				quantity = saNonSerial.getInt("quantity");
			}
		}

		// The last group is flushed after the loop because only a change of catid flushes inside
		// it.
		if(lastCatID != -1)
		{
			nonSerializedItemsSub(saOnOff, lastCatID, quantity);
			v.addElement(new Long(lastCatID));
		}

		// Maintenance checks for non-serialized records run only from here, once for all
		// categories seen, because checkMaintenancePlan(MboRemote) skips non-serialized records.
		if(v.size() > 0)
		{
			checkMaintenancePlan(saOnOff, v);
		}
	}

	/**
	 * An invalid category writes SIR with the reason left in m_sErrorMessage by itemIsValid; a
	 * valid category with a summed quantity below zero writes SIR with a quantity message. Both
	 * use the category's item text instead of the record's part and are skipped if the category
	 * row is missing.
	 */
	private void nonSerializedItemsSub(MboRemote saOnOff, long catID, int quantity) throws Exception
	{
		//CM Item is invalid, actual or implied
		if(!itemIsValid(saOnOff, catID))
		{
			MboSetRemote caCatSet = MXServer.getMXServer().getMboSet("PLUSACACAT", userInfo);
			MboRemote caCat = caCatSet.getMboForUniqueId(catID);
			if(caCat != null)
			{
				String item = caCat.getString("item");
				createANOBDIMapping(saOnOff.getLong("assetid"), catID, m_pathID, m_buildID, saOnOff.getString("label"), saOnOff.getString("position"), saOnOff.getString("name"), saOnOff.getString("lcn"), item, saOnOff.getString("serial"), "SIR", 0);
			}
		}
		//negative install quantity
		else if(quantity < 0)
		{
			MboSetRemote caCatSet = MXServer.getMXServer().getMboSet("PLUSACACAT", userInfo);
			MboRemote caCat = caCatSet.getMboForUniqueId(catID);
			if(caCat != null)
			{
				String item = caCat.getString("item");
				m_sErrorMessage = new StringBuffer().append("CM Item:").append(item).append(" has an install quantity of ").append(quantity).append(" which is less than zero.").toString();
				createANOBDIMapping(saOnOff.getLong("assetid"), catID, m_pathID, m_buildID, saOnOff.getString("label"), saOnOff.getString("position"), saOnOff.getString("name"), saOnOff.getString("lcn"), item, saOnOff.getString("serial"), "SIR", 0);
			}
		}
	}

	private boolean itemIsValid(MboRemote saOnOff) throws Exception
	{
		return itemIsValid(saOnOff, saOnOff.getLong("catid"));
	}

	/**
	 * Three tests in order, each setting m_sErrorMessage and returning false on failure: a
	 * PLUSACMXCAT row for the current build item and this category (a count of 0 or no row fails),
	 * RapCall's judgement on the asset at the check time, then the technical-record item override.
	 */
	private boolean itemIsValid(MboRemote saOnOff, long catID) throws Exception
	{
		//CM Item is invalid, implied
		SqlFormat sqf = new SqlFormat("select count(1) from plusacmxcat where builditemid = :1 and catid = :2");
		sqf.setLong(1, m_buildItemID);
		sqf.setLong(2, catID);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = m_dbConn.prepareStatement(sqf.format());
			rs = pstmt.executeQuery();
			if(!rs.next() || rs.getInt(1) == 0)
			{
				m_sErrorMessage = CMApplicabilityJudge.message(-5);
				return false;
			}
		} finally
		{
			if(rs != null)
				rs.close();
			if(pstmt != null)
				pstmt.close();
		}

		//CM Item is invalid, actual
		CMJudgement j = RapCall.isValid(m_dbConn, saOnOff.getLong("assetid"), m_configID, m_iRev, m_checkDateTime, false);
		if(!j.isPositive())
		{
			m_sErrorMessage = j.getMessages().toString();
			return false;
		}

		//Override rule says CM Item is invalid, record "why", generate map
		ArrayList problems = PlusATRConfig.overrideItem(saOnOff, catID, m_sHigherSerial, m_modelID, m_configID, m_buildID, m_checkDateTime, userInfo);
		if(!problems.isEmpty())
		{
			m_sErrorMessage = new StringBuffer().append("This CM Item is invalid for this Position due to the following Technical Record(s):").append(problems.toString()).toString();
			return false;
		}

		return true;
	}

	/**
	 * All install rows of this asset that have a parent are read in install order; the first
	 * inconsistent pair sets the message and stops. For example, (on 1, off 3) then (on 2, off 5)
	 * fails because 3 > 2.
	 */
	private boolean historyIsInvalid(MboRemote saOnOff) throws Exception
	{

		boolean b = false;
		boolean bFirst = true;
		Date prevOffDateTime = null;

		MboSetRemote historySAOnOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
		historySAOnOffSet.setWhere(new SqlFormat(saOnOff, "assetid = :assetid and parentassetid is not null").format());
		historySAOnOffSet.setOrderBy("ontime");
		historySAOnOffSet.reset();

		for(MboRemote historySAOnOff = historySAOnOffSet.moveFirst(); historySAOnOff != null; historySAOnOff = historySAOnOffSet.moveNext())
		{

			Date onDateTime = historySAOnOff.getDate("ontime");
			Date offDateTime = historySAOnOff.getDate("offtime");

			if(historyIsInvalid(bFirst, prevOffDateTime, onDateTime, offDateTime))
			{
				m_sErrorMessage = "This Asset has Invalid or Overlapping Install/Remove History.";
				b = true;
				break;
			}

			bFirst = false;
			prevOffDateTime = offDateTime;
		}

		return b;
	}

	/**
	 * A top-level asset has no slot history. Otherwise every row under the same parent at this
	 * build's LCN and ALC is scanned in install order, also filtered by position under a linear
	 * parent, with :lcn, :alc and :position bound from the build row.
	 */
	private boolean buildHistoryIsInvalid(MboRemote saOnOff) throws Exception
	{
		if(saOnOff.isNull("parentassetid"))
		{
			return false;
		}

		boolean b = false;
		boolean bFirst = true;
		Date prevOffDateTime = null;
		MboRemote prevAsset = null;

		MboSetRemote cmBuildSet = MXServer.getMXServer().getMboSet("PLUSACMBUILD", userInfo);
		MboRemote cmBuild = cmBuildSet.getMboForUniqueId(m_buildID);

		if(cmBuild != null)
		{
			String SQL = "parentassetid = :1 and lcn = :lcn and alc = :alc";
			if(m_bParentIsLinear)
			{
				SQL = new StringBuffer().append(SQL).append(" and position = :position").toString();
			}

			SqlFormat sqf = new SqlFormat(cmBuild, SQL);
			sqf.setLong(1, saOnOff.getLong("parentassetid"));

			MboSetRemote buildHistorySAOnOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
			buildHistorySAOnOffSet.setWhere(sqf.format());
			buildHistorySAOnOffSet.setOrderBy("ontime");
			buildHistorySAOnOffSet.reset();

			for(MboRemote buildHistorySAOnOff = buildHistorySAOnOffSet.moveFirst(); buildHistorySAOnOff != null; buildHistorySAOnOff = buildHistorySAOnOffSet.moveNext())
			{

				Date onDateTime = buildHistorySAOnOff.getDate("ontime");
				Date offDateTime = buildHistorySAOnOff.getDate("offtime");

				//fix undeterminable onoffs (e.g. with different position)
				String position = buildHistorySAOnOff.getString("position");
				String thisPosition = cmBuild.getString("Position");
				// A row in this slot with a different position is repaired: an empty gets equal on
				// and off times, which deletes it, and tracking restarts; an installed row has its
				// stored position rewritten.
				if(!position.equals(thisPosition))
				{
					if(buildHistorySAOnOff.isNull("assetid"))
					{
						updateEmpty(buildHistorySAOnOff, buildHistorySAOnOff.getDate("ontime"), buildHistorySAOnOff.getDate("ontime"));	//so that it will be replaced by previous or next removal in the same position
						bFirst = true;
						prevOffDateTime = null;
						prevAsset = null;
						buildHistorySAOnOffSet.reset();
						continue;
					}
					else
					{
						updateHistory(buildHistorySAOnOff, thisPosition);
					}
				}

				// On an inconsistent pair where the previous row is an empty, one empty is
				// adjusted: a previous empty whose on is not before its off is deleted, a current
				// empty is deleted, or the previous empty's offtime is moved to the current row's
				// ontime. Then tracking restarts.
				if(historyIsInvalid(bFirst, prevOffDateTime, onDateTime, offDateTime))
				{
					if(prevAsset != null && prevAsset.isNull("assetid"))
					{
						Date prevOnTime = prevAsset.getDate("ontime");
						Date prevOffTime = prevAsset.getDate("offtime");

						if(prevOnTime != null &&
							prevOffTime != null &&
							prevOnTime.getTime() >= prevOffTime.getTime())
						{
							updateEmpty(prevAsset, prevOnTime, prevOnTime);	//retain on time, delete off
						}
						else
						{
							if(buildHistorySAOnOff.isNull("assetid"))
							{
								updateEmpty(buildHistorySAOnOff, onDateTime, onDateTime);	//retain on time, delete off
							}
							else
							{
								updateEmpty(prevAsset, null, onDateTime);			//retain off time, delete on
							}
						}
						bFirst = true;
						prevOffDateTime = null;
						prevAsset = null;
						buildHistorySAOnOffSet.reset();	//hard reset required
					}
					else if(!buildHistorySAOnOff.isNull("assetid"))
					{
						m_sErrorMessage = "This Asset has Invalid or Overlapping Install/Remove History.";
						b = true;
						break;
					}
					else
					{
						// A current empty that conflicts is deleted when its times are inverted or
						// no earlier off time is known; otherwise its ontime is moved up to the
						// previous row's off time so the two no longer overlap.
						if(onDateTime != null &&
							offDateTime != null &&
							onDateTime.getTime() >= offDateTime.getTime())
						{
							updateEmpty(buildHistorySAOnOff, onDateTime, onDateTime);		//retain on time, delete off
						}
						else if(prevOffDateTime == null)				//hasn't been checked yet
						{
							updateEmpty(buildHistorySAOnOff, onDateTime, onDateTime);		//retain on time, delete off
						}
						else
						{
							updateEmpty(buildHistorySAOnOff, prevOffDateTime, null);		//retain off time, delete on
						}
						bFirst = true;
						prevOffDateTime = null;
						prevAsset = null;
						buildHistorySAOnOffSet.reset();
					}
				}
				else
				{
					bFirst = false;
					prevOffDateTime = offDateTime;
					prevAsset = buildHistorySAOnOff;
				}
			}
		}

		return b;
	}

	/**
	 * The first row is invalid only when its off time is at or before its on time. A later row is
	 * invalid when the previous row was never removed, when it starts before the previous removal,
	 * or when its own times are inverted. Equal previous-off and current-on, such as 10:00 and
	 * 10:00, is valid.
	 */
	private boolean historyIsInvalid(boolean bFirst, Date prevOffDateTime, Date onDateTime, Date offDateTime)
	{
		//	(first one + installed already)
		//	(installed + installed)
		//	(removed + removed)
		//      (newer install < older remove)
		//      (newer remove < older install)

		if(bFirst)
		{
			if(offDateTime != null && offDateTime.getTime() <= onDateTime.getTime())
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		if(prevOffDateTime == null)
		{
			return true;
		}
		else if(prevOffDateTime.getTime() > onDateTime.getTime())
		{
			return true;
		}
		else if(offDateTime != null && offDateTime.getTime() <= onDateTime.getTime())
		{
			return true;
		}

		return false;	
	}

	/**
	 * Non-serialized records are never duplicates. Otherwise a single other asset with the same CM
	 * category (:catid) and serial number from the record is enough.
	 */
	private boolean duplicateItemSerial(MboRemote saOnOff) throws Exception
	{
		if(saOnOff.getBoolean("nonserialized"))
		{
			return false;
		}

		boolean b = false;

		SqlFormat sqf = new SqlFormat(saOnOff, "select count(1) from asset where assetid != :assetid and plusacatid = :catid and serialnum = :serial");
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = m_dbConn.prepareStatement(sqf.format());
			rs = pstmt.executeQuery();
			if(rs.next())
			{
				if(rs.getInt(1) > 0)
				{
					b = true;
				}
			}
		} finally
		{
			if(rs != null)
				rs.close();
			if(pstmt != null)
				pstmt.close();
		}
		return b;
	}

	/**
	 * The sum covers all quantity rows for the record, without the transtime limit used in
	 * nonSerializedItems. For example, min 2, max 4 and a total of 5 gives the "exceeds" BMR; each
	 * bound check returns after its mapping.
	 */
	private void checkNonSerializedQty(MboRemote saOnOff) throws Exception
	{
		MboSetRemote saNonSerialSet = saOnOff.getMboSet("$PLUSASANONSERIAL", "PLUSASANONSERIAL", "onoffid = :plusasaonoffid");
		int qty = (int)saNonSerialSet.sum("Quantity");

		MboSetRemote cmBuildSet = saOnOff.getMboSet("$PLUSACMBUILD", "PLUSACMBUILD", "plusacmbuildid = :buildid");
		MboRemote cmBuild = cmBuildSet.getMbo(0);
		if(cmBuild != null)
		{
			int min = cmBuild.getInt("minqty");
			int max = cmBuild.getInt("maxqty");

			if(qty < min)
			{
				m_sErrorMessage = new StringBuffer().append("The Quantity(").append(qty).append(") is less than the Minimum Quantity for this Position(").append(min).append(").").toString();
				createBDIMapping(saOnOff, "BMR", 0);
				return;
			}

			if(qty > max)
			{
				m_sErrorMessage = new StringBuffer().append("The Quantity(").append(qty).append(") exceeds the Maximum Quantity for this Position(").append(max).append(").").toString();
				createBDIMapping(saOnOff, "BMR", 0);
				return;
			}
		}

		// A zero total that passed the bounds, or had no build row, is treated as an empty
		// position and tested for being mandatory.
		if(qty == 0)
		{
			checkEmpty(saOnOff);
		}
	}

	/**
	 * Serialized records are checked against their own category only.
	 */
	private void checkMaintenancePlan(MboRemote saOnOff) throws Exception
	{
		if(saOnOff.getBoolean("nonserialized"))
		{
			return;
		}

		Vector v = new Vector();
		v.addElement(new Long(saOnOff.getLong("catid")));
		checkMaintenancePlan(saOnOff, v);
	}

	/**
	 * With the NOEVENTS flag nothing is done. Otherwise PMs are created, PM status is adjusted and
	 * TR-based PMs are created before the active events are read, so events produced by those
	 * steps are reported here.
	 */
	private void checkMaintenancePlan(MboRemote saOnOff, Vector v) throws Exception
	{
		if(RapCall.getFlagValue(m_dbConn, m_iRev, m_buildID, m_configID, "NOEVENTS"))
		{
			return;
		}

		createMissingPMs(saOnOff, v);
		checkPMStatus(saOnOff, v);
		createMissingTRs(saOnOff, v);

		SqlFormat sqf = new SqlFormat(saOnOff, "assetid = :assetid and inactivedate is null");
		MboSetRemote lfEventSet = MXServer.getMXServer().getMboSet("PLUSALFEVENT", userInfo);
		lfEventSet.setWhere(sqf.format());
		lfEventSet.reset();
		// An unreviewed event gives ENR, a reviewed red one EBD and a reviewed yellow one EBW. Any
		// reviewed event with a non-null row colour and no work order, including colours other
		// than R or Y, gets a work order.
		for(MboRemote lfEvent = lfEventSet.moveFirst(); lfEvent != null; lfEvent = lfEventSet.moveNext())
		{
			if(!lfEvent.getBoolean("activedatereviewed"))
			{
				createBDIMapping(saOnOff, "ENR", lfEvent.getLong("pmuid"));
			}
			else
			{
				if(lfEvent.getString("rowcolor").equals("R"))
				{
					createBDIMapping(saOnOff, "EBD", lfEvent.getLong("pmuid"));
				}
				else if(lfEvent.getString("rowcolor").equals("Y"))
				{
					createBDIMapping(saOnOff, "EBW", lfEvent.getLong("pmuid"));
				}

				if(!lfEvent.isNull("rowcolor") && lfEvent.isNull("workorderid"))
				{
					createWO(lfEvent.getLong("pmuid"));
				}
			}
		}
	}

	/**
	 * A pmuid of 0 means no PM and is skipped; the found PM generates its work and its set is
	 * saved.
	 */
	private void createWO(long pmUID) throws Exception
	{
		if(pmUID == 0)
		{
			return;
		}

		SqlFormat sqf = new SqlFormat("pmuid = :1");
		sqf.setLong(1, pmUID);
		MboSetRemote pmSet = MXServer.getMXServer().getMboSet("PM", userInfo);
		pmSet.setWhere(sqf.format());
		pmSet.reset();

		MboRemote pm = pmSet.getMbo(0);
		if(pm != null)
		{
			((PlusAPMRemote)pm).generateWork(false, 0);
			pmSet.save();
		}
	}

	/**
	 * Skipped for a node that got SIR or BMR; otherwise each category in the vector is handled in
	 * turn.
	 */
	private void createMissingPMs(MboRemote saOnOff, Vector v) throws Exception
	{
		if(m_bSIRBMR)
		{
			return;
		}

		Iterator iter = v.iterator();
		while(iter.hasNext())
		{
			createMissingPMs(saOnOff, ((Long)iter.next()).longValue());
		}
	}

	private void createMissingPMs(MboRemote saOnOff, long catID) throws Exception
	{
		// Finds master PM links for this category where no PM derived from that master PM exists
		// yet for this asset, so running twice does not create duplicates.
		SqlFormat sqf = new SqlFormat(saOnOff, "catid = :1 and not exists (select 1 from masterpm where masterpmid = plusacaxmasterpm.masterpmid and exists (select 1 from pm where masterpm = masterpm.masterpmnum and exists (select 1 from asset where assetnum=pm.assetnum and assetid=:assetid)))");
		sqf.setLong(1, catID);
		MboSetRemote caXMasterPMSet = MXServer.getMXServer().getMboSet("PLUSACAXMASTERPM", userInfo);
		caXMasterPMSet.setWhere(sqf.format());
		caXMasterPMSet.reset();

		if(caXMasterPMSet.isEmpty())
		{
			return;
		}

		MboSetRemote assetSet = saOnOff.getMboSet("ASSET");
		// The record's first asset row is selected before the set is passed to createAssociatedPMs
		// for each master PM.
		assetSet.select(0);

		for(MboRemote caXMasterPM = caXMasterPMSet.moveFirst(); caXMasterPM != null; caXMasterPM = caXMasterPMSet.moveNext())
		{
			MboSetRemote masterPMSet = MXServer.getMXServer().getMboSet("MASTERPM", userInfo);
			sqf = new SqlFormat(caXMasterPM, "masterpmid = :masterpmid");
			masterPMSet.setWhere(sqf.format());
			masterPMSet.reset();
			MboRemote masterPM = masterPMSet.getMbo(0);
			if(masterPM != null)
			{
				((PlusAMasterPM)masterPM).createAssociatedPMs(assetSet, false);
				masterPMSet.save();
			}
		}
	}

	/**
	 * Loads this asset's PMs whose master PM is linked to any category, not only those in the
	 * vector. Each category then judges every PM, and the set is saved once after all categories,
	 * so with two categories the later judgement of a PM is the one saved.
	 */
	private void checkPMStatus(MboRemote saOnOff, Vector v) throws Exception
	{
		if(m_bSIRBMR)
		{
			return;
		}

		SqlFormat sqf = new SqlFormat(saOnOff, "assetnum = :assetnum and siteid = (select siteid from asset where assetnum = :assetnum and moved = :no) and exists (select 1 from masterpm where masterpmnum = pm.masterpm and exists (select 1 from plusacaxmasterpm where masterpmid = masterpm.masterpmid))");
		MboSetRemote pmSet = MXServer.getMXServer().getMboSet("PM", userInfo);
		pmSet.setWhere(sqf.format());
		pmSet.reset();

		if(pmSet.isEmpty())
		{
			return;
		}

		//pull up at end, rollback from first
		pmSet.moveLast();

		Iterator iter = v.iterator();
		while(iter.hasNext())
		{
			checkPMStatus(saOnOff, pmSet, ((Long)iter.next()).longValue());
		}
		pmSet.save();
	}

	/**
	 * Each PM is deactivated for the first reason that applies, in this order: invalid by RapCall,
	 * completed non-recurring, activated by a related active PM, waiting for install, waiting for
	 * removal. Otherwise it is activated. For example, an uninstalled asset (parentassetid null)
	 * whose PM has an ON-ACTIVATE action is deactivated with the install message.
	 */
	private void checkPMStatus(MboRemote saOnOff, MboSetRemote pmSet, long catID) throws Exception
	{
		//pm exists, associated with CM Item
		for(MboRemote pm = pmSet.moveFirst(); pm != null; pm = pmSet.moveNext())
		{
			//pm is invalid
			MboSetRemote masterPMSet = pm.getMboSet("MASTERPM");
			MboRemote masterPM = masterPMSet.getMbo(0);
			CMJudgement j = RapCall.checkEvent(m_dbConn, m_iRev, m_pathID, m_configID, m_higherCatID, m_sHigherSerial, m_buildID, catID, masterPM.getLong("masterpmid"), false);
			if(!j.isPositive())
			{
				deactivatePM(saOnOff, pm, j.getMessages().toString());
				continue;
			}

			//completed non recurring pm exists, even though there isn't a inactive datetime
			if(inactiveExistsForNonRecursive(pm))
			{
				deactivatePM(saOnOff, pm, "A Completed PM already exists for this Non Recurring PM");
				continue;
			}

			//any active pms exist that will make this pm active
			if(relatedActivateExists(pm))
			{
				deactivatePM(saOnOff, pm, "This PM is scheduled to be Activated by a related PM");
				continue;
			}

			//on-activate action exists
			if(saOnOff.isNull("parentassetid") && relatedExists(pm, "ON-ACTIVATE"))
			{
				deactivatePM(saOnOff, pm, "This PM is scheduled to be Activated at next Install");
				continue;
			}

			//off-activate action exists
			if(!saOnOff.isNull("parentassetid") && relatedExists(pm, "OFF-ACTIVATE"))
			{
				deactivatePM(saOnOff, pm, "This PM is scheduled to be Activated at next Remove");
				continue;
			}

			//activate, at this point
			activatePM(saOnOff, pm);
		}
	}

	/**
	 * An ACTIVE PM with an open event is left alone. An ACTIVE PM without one is first set to
	 * INACTIVE with original status INACTIVE; then 'U' mode sets it to ACTIVE, and any other mode
	 * records an EMC mapping for its pmuid.
	 */
	private void activatePM(MboRemote saOnOff, MboRemote pm) throws Exception
	{
		MXServer mxServer = MXServer.getMXServer();

		//an already active pm without open events is set back to inactive first
		String internalPMStatus = mxServer.getMaximoDD().getTranslator().toInternalString("PMSTATUS", pm.getString("status"));
		if(internalPMStatus.equals("ACTIVE"))
		{
			SqlFormat sqf = new SqlFormat(pm, "pmuid  = :pmuid and inactivedate is null");
			MboSetRemote lfEventSet = mxServer.getMboSet("PLUSALFEVENT", userInfo);
			lfEventSet.setWhere(sqf.format());
			lfEventSet.reset();
			if(lfEventSet.getMbo(0) != null)
			{
				return;
			}

			pm.setValue("status", mxServer.getMaximoDD().getTranslator().toExternalDefaultValue("PMSTATUS", "INACTIVE", pm));
			((PlusAPM)pm).setOriginalStatus("INACTIVE");
		}

		if(m_cRunMode == 'U')
		{
			pm.setValue("status", mxServer.getMaximoDD().getTranslator().toExternalDefaultValue("PMSTATUS", "ACTIVE", pm));
		}
		else
		{
			createBDIMapping(saOnOff, "EMC", pm.getLong("pmuid"));
		}
	}

	/**
	 * An INACTIVE PM is left alone. An open event with a work order blocks deactivation and writes
	 * EID with a fixed message in every mode. Otherwise 'U' mode sets INACTIVE, and any other mode
	 * writes EID with the caller's reason.
	 */
	private void deactivatePM(MboRemote saOnOff, MboRemote pm, String message) throws Exception
	{
		MXServer mxServer = MXServer.getMXServer();

		//pm is "ACTIVE"
		String internalPMStatus = mxServer.getMaximoDD().getTranslator().toInternalString("PMSTATUS", pm.getString("status"));
		if(internalPMStatus.equals("INACTIVE"))
		{
			return;
		}

		//NOT if a lfevent with workorder id != null and inactive date == null
		SqlFormat sqf = new SqlFormat(pm, "pmuid  = :pmuid and inactivedate is null and workorderid is not null");
		MboSetRemote lfEventSet = MXServer.getMXServer().getMboSet("PLUSALFEVENT", userInfo);
		lfEventSet.setWhere(sqf.format());
		lfEventSet.reset();
		if(lfEventSet.getMbo(0) != null)
		{
			m_sErrorMessage = "This PM should be Inactive but a Work Order exists";
			createBDIMapping(saOnOff, "EID", pm.getLong("pmuid"));
			return;
		}

		if(m_cRunMode == 'U')
		{
			pm.setValue("status", mxServer.getMaximoDD().getTranslator().toExternalDefaultValue("PMSTATUS", "INACTIVE", pm));
		}
		else
		{
			m_sErrorMessage = message;
			createBDIMapping(saOnOff, "EID", pm.getLong("pmuid"));
		}
	}

	/**
	 * True only when the PM has at least one event with an inactive date and also a DEACTIVATE
	 * action that points from the PM to itself; either missing gives false.
	 */
	private boolean inactiveExistsForNonRecursive(MboRemote pm) throws Exception
	{
		//an inactive event exists for this pm
		SqlFormat sqf = new SqlFormat(pm, "pmuid  = :pmuid and inactivedate is not null");
		MboSetRemote lfEventSet = MXServer.getMXServer().getMboSet("PLUSALFEVENT", userInfo);
		lfEventSet.setWhere(sqf.format());
		lfEventSet.reset();

		if(lfEventSet.getMbo(0) == null)	//nope
		{
			return false;
		}

		//NOT if inactive action doesn't exist
		sqf = new SqlFormat(pm, "actiontype = 'DEACTIVATE' and primarypmuid = :pmuid and primarypmuid = secondarypmuid");
		MboSetRemote saEventActionSet = MXServer.getMXServer().getMboSet("PLUSASAPMACTION", userInfo);
		saEventActionSet.setWhere(sqf.format());
		saEventActionSet.reset();
		if(saEventActionSet.getMbo(0) == null)	//nope
		{
			return false;
		}

		return true;
	}

	//true if there are any PMs that will make this PM active
	public boolean relatedActivateExists(MboRemote pm) throws RemoteException, MXException
	{
		Vector vMbos = ((PlusAPMSet)pm.getThisMboSet()).mboVec();
		Vector vPMUIDs = new Vector();
		String activate = MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("PLUSAPMACTIONTYPE", "ACTIVATE", pm);

		vPMUIDs = addEvents(pm.getLong("pmuid"), activate, vPMUIDs);
		// The pmuids are held as strings, so the PM's own id is removed and members are matched in
		// the same string form.
		vPMUIDs.remove(new StringBuffer().append("").append(pm.getLong("pmuid")).toString());

		for(Iterator i = vMbos.iterator(); i.hasNext();)
		{
			MboRemote mbo = (MboRemote)i.next();
			boolean isActive = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("PMSTATUS", mbo.getString("status")).equals("ACTIVE");
			if(vPMUIDs.contains(new StringBuffer().append("").append(mbo.getLong("pmuid")).toString()) && isActive)
			{
				return true;
			}
		}
		return false;
	}

	//collects the pmuids that activate the given pm, recursively
	private Vector addEvents(long pmUID, String actionType, Vector vPMUIDs) throws RemoteException, MXException
	{

		SqlFormat sqf = new SqlFormat("secondarypmuid = :1 and primarypmuid <> secondarypmuid and actiontype = :2");
		sqf.setLong(1, pmUID);
		sqf.setObject(2, "PLUSASAPMACTION", "ACTIONTYPE", actionType);
		MboSetRemote saPMActionSet = MXServer.getMXServer().getMboSet("PLUSASAPMACTION", userInfo);
		saPMActionSet.setWhere(sqf.format());
		saPMActionSet.reset();

		for(MboRemote saPMAction = saPMActionSet.moveFirst(); saPMAction != null; saPMAction = saPMActionSet.moveNext())
		{
			if(!vPMUIDs.contains(new StringBuffer().append("").append(saPMAction.getLong("primarypmuid")).toString()))
			{
				vPMUIDs.add(new StringBuffer().append("").append(saPMAction.getLong("primarypmuid")).toString());
				addEvents(saPMAction.getLong("primarypmuid"), actionType, vPMUIDs);
			}
		}

		return vPMUIDs;
	}

	/**
	 * Unlike addEvents, self-referencing actions count here; any action of the given type whose
	 * secondary is this PM is enough.
	 */
	public boolean relatedExists(MboRemote pm, String actionType) throws RemoteException, MXException
	{
		String externalActionType = MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("PLUSAPMACTIONTYPE", actionType, pm);
		SqlFormat sqf = new SqlFormat("secondarypmuid = :1 and actiontype = :2");
		sqf.setLong(1, pm.getLong("pmuid"));
		sqf.setObject(2, "PLUSASAPMACTION", "ACTIONTYPE", externalActionType);
		MboSetRemote saPMActionSet = MXServer.getMXServer().getMboSet("PLUSASAPMACTION", userInfo);
		saPMActionSet.setWhere(sqf.format());
		saPMActionSet.reset();
		return saPMActionSet.getMbo(0) != null;
	}

	private void createMissingTRs(MboRemote saOnOff, Vector v) throws Exception
	{
		Iterator iter = v.iterator();
		while(iter.hasNext())
		{
			createMissingTRs(saOnOff, ((Long)iter.next()).longValue());
		}
	}

	/**
	 * Finds TR links for this category whose TR is ACTIVE, not superseded (null or 0), has at
	 * least one event and is not yet linked to this asset. Unlike PMs, this step is not suppressed
	 * by m_bSIRBMR.
	 */
	private void createMissingTRs(MboRemote saOnOff, long catID) throws Exception
	{
		SqlFormat sqf = new SqlFormat(saOnOff, "catid = :1 and exists (select 1 from plusatr where status='ACTIVE' and plusatrid = plusatrcat.trid and (supersededby is null or supersededby = 0) and exists (select 1 from plusatrevent where trid = plusatr.plusatrid) and not exists (select 1 from plusatrasset where trid = plusatr.plusatrid and assetid = :assetid))");
		sqf.setLong(1, catID);
		MboSetRemote trCatSet = MXServer.getMXServer().getMboSet("PLUSATRCAT", userInfo);
		trCatSet.setWhere(sqf.format());
		trCatSet.reset();

		if(trCatSet.isEmpty())
		{
			return;
		}

		MboSetRemote assetSet = saOnOff.getMboSet("ASSET");
		assetSet.select(0);

		for(MboRemote trCat = trCatSet.moveFirst(); trCat != null; trCat = trCatSet.moveNext())
		{
			MboSetRemote trSet = MXServer.getMXServer().getMboSet("PLUSATR", userInfo);
			sqf = new SqlFormat(trCat, "plusatrid = :trid");
			trSet.setWhere(sqf.format());
			trSet.reset();
			PlusATRRemote tr = (PlusATRRemote)trSet.getMbo(0);

			// PMs are created only when the TR accepts the record's serial, has a build for this
			// build, configuration and category, and accepts the model and higher serial.
			if(tr != null &&
				//valid serial
				tr.serialIsValid(trCat.getString("srexpression"), saOnOff.getString("serial")) &&
				//valid indenture/location
				tr.buildExists(m_buildID,m_configID, catID) &&
				//valid higher
				tr.modelSerialIsValid(m_modelID, m_sHigherSerial))
			{
				tr.createAssociatedPMs(assetSet);
				trSet.save();
			}
		}
	}

	/**
	 * The counterpart of AOG: open tickets whose status is null or anything other than AOG. An
	 * asset with both kinds of ticket gets both AOG and NAD.
	 */
	private boolean nonAOGDiscrepancy(MboRemote saOnOff) throws Exception
	{

		boolean nonAOG = false;
		SqlFormat sqf = new SqlFormat(saOnOff, "select count(1) from ticket where assetnum in  (select assetnum from asset where assetid = :assetid ) and (plusastatus is null or plusastatus != 'AOG') and actualfinish is null");
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = m_dbConn.prepareStatement(sqf.format());
			rs = pstmt.executeQuery();
			if(rs.next())
			{
				if(rs.getInt(1) > 0)
				{
					nonAOG = true;
				}
			}
		} finally
		{
			if(rs != null)
				rs.close();
			if(pstmt != null)
				pstmt.close();
		}
		return nonAOG;
	}

	/**
	 * Skipped in 'C' mode. Otherwise it deletes every open empty position directly under this
	 * asset and commits on the shared connection at once, so the deletions persist even if a later
	 * step throws.
	 */
	private void removeEmpties(MboRemote saOnOff) throws Exception
        {
		if(m_cRunMode == 'C')
			return;
		PreparedStatement pstmt = m_dbConn.prepareStatement(new StringBuffer().append("delete from plusasaonoff where parentassetid = ").append(saOnOff.getLong("assetid")).append(" and assetid is null and offtime is null").toString());
		pstmt.executeUpdate();
		m_dbConn.commit();
		pstmt.close();
	}

	/**
	 * The shared fields are rebuilt because expandNode's recursion into children has overwritten
	 * them with the last child's context.
	 */
	private void createMissingEmpties(MboRemote saOnOff) throws Exception
	{
		//new SA and endItems
		initializeVariables();
		setVariablesForItem(saOnOff);
		setVariablesForEndItem(saOnOff);
		long buildID = m_buildID;
		long modelID = m_modelID;
		long configID = m_configID;

		//get the Next Higher EI that has a Build Position
		MboRemote eiInstallPointBuild = ((PlusASAOnOffRemote)saOnOff).eiInstallPointBuild();

		// An end item with an install-point build lists child positions from its own build, model
		// and configuration, not from the install-point values set above.
		if(saOnOff.getBoolean("IsEndItem") && eiInstallPointBuild != null)
		{
			buildID = saOnOff.getLong("buildid");
			modelID = saOnOff.getLong("modelid");
			configID = saOnOff.getLong("configid");
		}

		MboSetRemote parentCMBuildSet = MXServer.getMXServer().getMboSet("PLUSACMBUILD", userInfo);
		MboRemote parentCMBuild = parentCMBuildSet.getMboForUniqueId(buildID);
		if(parentCMBuild != null)
		{
			// Child positions are builds of the same model one indenture deeper whose LCN starts
			// with the parent's. For example, a parent with LCN "32" at indenture 2 yields builds
			// matching "32%" at indenture 3.
			SqlFormat sqf = new SqlFormat("modelid = :1 and lcn like :2 and indenture = :3");
			sqf.setLong(1, modelID);
			sqf.setObject(2, "PLUSACMBUILD", "LCN", new StringBuffer().append(parentCMBuild.getString("lcn")).append("%").toString());
			sqf.setLong(3, parentCMBuild.getLong("indenture") + 1);
			MboSetRemote cmBuildSet = parentCMBuild.getMboSet("$PLUSACMBUILD", "PLUSACMBUILD", sqf.format());
			for(MboRemote cmBuild = cmBuildSet.moveFirst(); cmBuild != null; cmBuild = cmBuildSet.moveNext())
			{
				checkForNextHigher(saOnOff, cmBuild.getString("position"),  cmBuild.getString("lcn"),  cmBuild.getString("alc"),  cmBuild.getString("PLUSACMBUILDITEM.name"),  cmBuild.getString("PLUSACMLABEL.label"), modelID, configID, cmBuild.getUniqueIDValue(), cmBuild.getLong("builditemid"), cmBuild.getBoolean("nonserialized"));
			}
		}		
	}

	/**
	 * An empty is considered only when no currently installed child, empty or not, occupies that
	 * LCN and ALC under this asset. Any exception is printed and swallowed, so one failing
	 * position does not stop the others.
	 */
	private void checkForNextHigher(MboRemote saOnOff, String sPosition, String sLCN, String sALC, String sName, String sLabel, long modelID, long configID, long buildID, long buildItemID, boolean nonSerialized) throws Exception
	{
		try
		{
			//active, next higher
			MboSetRemote onOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
			SqlFormat sqf = new SqlFormat(saOnOff, "parentassetid = :assetid and offtime is null and lcn = :1 and alc = :2");
			sqf.setObject(1, "PLUSASAONOFF", "LCN", sLCN);
			sqf.setObject(2, "PLUSASAONOFF", "ALC", sALC);
			onOffSet.setWhere(sqf.format());
			onOffSet.reset();
			if(onOffSet.count() == 0)
			{
				createEmpty(saOnOff, sPosition, sLCN, sALC, sName, sLabel, modelID, configID, buildID, buildItemID, nonSerialized);
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The path is the first path of the model that has a step for this build, falling back to the
	 * current node's path. A position judged invalid by RapCall or a TR override gets nothing.
	 */
	private void createEmpty(MboRemote saOnOff, String sPosition, String sLCN, String sALC, String sName, String sLabel, long modelID, long configID, long buildID, long buildItemID, boolean nonSerialized) throws Exception
	{
		//pathID for item
		SqlFormat sqf = new SqlFormat("select plusacmpathid from plusacmpath where modelid = :1 and plusacmpathid in (select pathid from plusacmstep where buildid = :2)");
		sqf.setLong(1, modelID);
		sqf.setLong(2, buildID);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long pathID = m_pathID;
		try
		{
			pstmt = m_dbConn.prepareStatement(sqf.format());
			rs = pstmt.executeQuery();
			if(rs.next())
			{
				pathID = rs.getLong(1);
			}
		} finally
		{
			if(rs != null)
				rs.close();
			if(pstmt != null)
				pstmt.close();
		}

		CMJudgement j = RapCall.checkPosition(m_dbConn, m_iRev, pathID, configID, m_higherCatID, m_sHigherSerial, buildID);
		if (!j.isPositive())
		{
			return;
		}

		ArrayList problems = PlusATRConfig.overridePosition(null, buildItemID, m_sHigherSerial, modelID, configID, buildID, m_checkDateTime, userInfo);
		if (!problems.isEmpty())
		{
			return;
		}

		//mandatory?
		if(RapCall.getFlagValue(m_dbConn, m_iRev, buildID, configID, "MANDATORY"))
		{
			m_sErrorMessage = "This Position is mandatory for for the Model's Variation";
			createANOBDIMapping(saOnOff.getLong("assetid"), 0, pathID, buildID, sLabel, sPosition, sName, sLCN, "", "", checkCreateWorkOrder(saOnOff, sLCN, sLabel, sPosition, sName, false, false, configID, buildID, buildItemID, sALC), 0);
			createEmptySAOnOff(saOnOff, sPosition, sLCN, sALC, sName, sLabel, nonSerialized);
			return;
		}

		//over-ride mandatory?
		problems = PlusATRConfig.overrideMandatoryPosition(buildItemID, m_sHigherSerial, modelID, configID, buildID, m_checkDateTime, userInfo);
		if(!problems.isEmpty())
		{
			m_sErrorMessage = new StringBuffer().append("This Position is mandatory due to the following Technical Record(s):").append(problems.toString()).toString();
			createANOBDIMapping(saOnOff.getLong("assetid"), 0, pathID, buildID, sLabel, sPosition, sName, sLCN, "", "", checkCreateWorkOrder(saOnOff, sLCN, sLabel, sPosition, sName, true, false, configID, buildID, buildItemID, sALC), 0);
			createEmptySAOnOff(saOnOff, sPosition, sLCN, sALC, sName, sLabel, nonSerialized);
			return;
		}

		//SMO mapping in check mode, otherwise create the empty
		if (m_cRunMode == 'C')
		{
			createANOBDIMapping(saOnOff.getLong("assetid"), 0, pathID, buildID, sLabel, sPosition, sName, sLCN, "", "", "SMO", 0);

			return;
		}

		createEmptySAOnOff(saOnOff, sPosition, sLCN, sALC, sName, sLabel, nonSerialized);
	}

	/**
	 * In 'C' mode no record is created, so the check never changes the installed tree in that
	 * mode.
	 */
	private void createEmptySAOnOff(MboRemote saOnOff, String sPosition, String sLCN, String sALC, String sName, String sLabel, boolean nonSerialized) throws Exception
	{
		if(m_cRunMode == 'C')
		{
			return;
		}

		MboSetRemote saOnOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
		MboRemote newSaOnOff = saOnOffSet.add();
		newSaOnOff.setValue("parentassetid", saOnOff.getLong("assetid"));
		newSaOnOff.setValue("Label", sLabel);
		newSaOnOff.setValue("Position", sPosition);
		newSaOnOff.setValue("Name", sName);
		newSaOnOff.setValue("LCN", sLCN);
		newSaOnOff.setValue("ALC", sALC);
		newSaOnOff.setValue("OnTime", getOffDateTime(saOnOff, sLCN, sALC));
		newSaOnOff.setValue("nonserialized", nonSerialized);
		newSaOnOff.setValue("orgid", m_orgID);
		newSaOnOff.setValue("siteid", m_siteID);
		saOnOffSet.save();
	}

	private Date getOffDateTime(MboRemote parentSAOnOff, String sLCN, String sALC) throws Exception
	{
		// The empty starts at the last removal from the same LCN and ALC slot. With no removal it
		// starts at the parent's install time. The latest non-null offtime is used.
		Date offDateTime = m_checkDateTime;
		SqlFormat sqf = new SqlFormat("parentassetid = :1 and lcn = :2 and alc = :3 and assetid is not null and offtime is not null");
		sqf.setLong(1, parentSAOnOff.getLong("assetid"));
		sqf.setObject(2, "PLUSASAONOFF", "LCN", sLCN);
		sqf.setObject(3, "PLUSASAONOFF", "ALC", sALC);

		MboSetRemote saOnOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
		saOnOffSet.setWhere(sqf.format());
		// Sorting offtime descending makes the first row the latest removal; with removals at
		// 08:00 and 14:00 the result is 14:00.
		saOnOffSet.setOrderBy("offtime desc");
		saOnOffSet.reset();
		MboRemote saOnOff = saOnOffSet.getMbo(0);
		if(saOnOff != null)
			offDateTime = saOnOff.getDate("offtime");
		else
			offDateTime = parentSAOnOff.getDate("ontime");

		return offDateTime;
	}

	/**
	 * Empty positions reach here with emptyExists true, so checkCreateWorkOrder never returns SMM
	 * for them. A position that is neither flagged nor made mandatory by a TR writes no mapping.
	 */
	private void checkEmpty(MboRemote saOnOff) throws Exception
	{
		//mandatory?
		if(RapCall.getFlagValue(m_dbConn, m_iRev, m_buildID, m_configID, "MANDATORY"))
		{
			m_sErrorMessage = "This Position is mandatory for for the Model's Variation";
			createBDIMapping(saOnOff, checkCreateWorkOrder(saOnOff, saOnOff.getString("lcn"), saOnOff.getString("label"), saOnOff.getString("position"), saOnOff.getString("name"), false, true, m_configID, m_buildID, m_buildItemID, saOnOff.getString("alc")), 0);
			return;
		}

		//over-ride mandatory?
		ArrayList problems = PlusATRConfig.overrideMandatoryPosition(m_buildItemID, m_sHigherSerial, m_modelID, m_configID, m_buildID, m_checkDateTime, userInfo);
		if(!problems.isEmpty())
		{
			m_sErrorMessage = new StringBuffer().append("This Position is mandatory due to the following Technical Record(s):").append(problems.toString()).toString();
			createBDIMapping(saOnOff, checkCreateWorkOrder(saOnOff, saOnOff.getString("lcn"), saOnOff.getString("label"), saOnOff.getString("position"), saOnOff.getString("name"), true, true, m_configID, m_buildID, m_buildItemID, saOnOff.getString("alc")), 0);
			return;
		}
	}

	/**
	 * Returns the map code for a mandatory empty: SMM in 'C' mode when no empty exists yet;
	 * otherwise a work-order code. For an empty record, the parent record supplies the asset and
	 * dates used below.
	 */
	private String checkCreateWorkOrder(MboRemote saOnOff, String lcn, String label, String position, String name, boolean fromTR, boolean emptyExists, long configID, long buildID, long buildItemID, String alc) throws Exception
	{
		//check for smm
		if(m_cRunMode == 'C' && !emptyExists)
		{
			return "SMM";
		}

		//now you're concerned with the parent
		if(saOnOff.isNull("assetid"))	//empty position
		{
			MboRemote parentSAOnOff = ((PlusASAOnOffRemote)saOnOff).parentSAOnOff();
			if(parentSAOnOff != null)
			{
				saOnOff = parentSAOnOff;
			}
		}

		//create/update work order
		MboSetRemote woSet = MXServer.getMXServer().getMboSet("WORKORDER", userInfo);

		// The existing work order is found by the build id alone, not the asset. If present, its
		// first event being red gives SEI; otherwise a deferred order gives SED and any other
		// order SEI.
		SqlFormat sqf = new SqlFormat("plusareferenceid = :1");
		sqf.setObject(1, "WORKORDER", "plusareferenceid", new StringBuffer().append("").append(buildID).toString());
		woSet.setWhere(sqf.format());
		woSet.reset();
		if(woSet.getMbo(0) != null)
		{
			MboSetRemote lfEventSet = woSet.getMbo(0).getMboSet("$PLUSALFEVENT", "PLUSALFEVENT", "workorderid = :workorderid");
			MboRemote lfEvent = lfEventSet.getMbo(0);
			if(lfEvent != null && lfEvent.getString("rowcolor").equals("R"))
			{
				return "SEI";
			}
			if(woSet.getMbo(0).getBoolean("plusadef"))
			{
				return "SED";
			}
			else
			{
				return "SEI";
			}
		}

		// In 'C' mode an existing empty with no work order reports SEI without creating one; the
		// same happens when the record has no asset.
		if(m_cRunMode == 'C')
		{
			return "SEI";
		}

		MboSetRemote assetSet = saOnOff.getMboSet("ASSET");
		MboRemote asset = assetSet.getMbo(0);
		if(asset == null)
		{
			return "SEI";
		}

		StringBuffer longDescription = new StringBuffer();
		String newline = System.getProperty("line.separator");
		longDescription.append("Label: ");
		longDescription.append(label);
		longDescription.append(newline);
		longDescription.append(newline);
		longDescription.append(position);
		longDescription.append(saOnOff.getString("position"));
		longDescription.append(newline);
		longDescription.append(newline);
		longDescription.append("Description: ");
		longDescription.append(name);

		MboRemote wo = woSet.add();
		wo.setValue("siteid", asset.getString("siteid"), m_flags);
		wo.setValue("orgid", asset.getString("orgid"), m_flags);
		wo.setValue("location", asset.getString("location"), m_flags);
		wo.setValue("assetnum", asset.getString("assetnum"), m_flags);
		wo.setValue("description", "Empty Mandatory Position", m_flags);
		wo.setValue("description_longdescription", longDescription.toString(), m_flags);
		wo.setValue("plusareferenceid", new StringBuffer().append("").append(buildID).toString(), m_flags);
	    wo.setValue("reportdate",saOnOff.getDate("ontime"), m_flags);
		
		// With an ALC the scheduled finish is the slot's last removal time (or the parent's
		// install time); without one it is the parent's install time.
		if(alc != null && !alc.equals(""))
		{
			Date scheduledFinish =  getOffDateTime(saOnOff, lcn, alc);
		    wo.setValue("schedfinish",scheduledFinish, m_flags);
		}
		else
		{						  
			wo.setValue("schedfinish",saOnOff.getDate("ontime"), m_flags);
		}
		
		woSet.save();

		//auto create/update deferral, check for mel defer days
		String mapCode = "SEI";
		// Only TR-driven mandatory positions are checked for a deferral; flag-driven ones stay
		// SEI.
		if(fromTR)
		{
			mapCode = checkDeferral(woSet, configID, buildID, buildItemID);
		}

		return mapCode;
	}

	/**
	 * Looks for an ACTIVE TR's build item for this build and configuration that is operative at
	 * the check time and whose mandatory date has passed; with none the code is SEI.
	 */
	private String checkDeferral(MboSetRemote woSet, long configID, long buildID, long buildItemID) throws Exception
	{
		SqlFormat sqf = new SqlFormat("builditemid = :1 and (operativedate is null or operativedate <= :2) and (inoperativedate is null or inoperativedate > :2) and mandatorydate is not null and mandatorydate <= :2 and trid in (select trid from plusatrbuild where buildid = :3 and configid = :4) and trid in (select plusatrid from plusatr where status = 'ACTIVE')");
		sqf.setLong(1, buildItemID);
		sqf.setTimestamp(2, m_checkDateTime);
		sqf.setLong(3, buildID);
		sqf.setLong(4, configID);

		MboSetRemote trBuildItemSet = MXServer.getMXServer().getMboSet("PLUSATRBUILDITEM", userInfo);
		trBuildItemSet.setWhere(sqf.format());
		trBuildItemSet.reset();

		MboRemote trBuildItem = trBuildItemSet.getMbo(0);
		if(trBuildItem == null)	//tr buildItem is effective past checkDateTime
		{
			return "SEI";
		}

		//update lfevent
		MboRemote wo = woSet.getMbo(0);
		MboSetRemote lfEventSet = wo.getMboSet("$PLUSALFEVENT", "PLUSALFEVENT", "workorderid = :workorderid");
		MboRemote lfEvent = lfEventSet.getMbo(0);
		if(lfEvent != null)
		{
			lfEvent.setValue("trid", trBuildItem.getLong("trid"), m_flags);
			lfEvent.setValue("activedate", trBuildItem.getDate("mandatorydate"));
			wo.setValue("schedfinish", trBuildItem.getDate("mandatorydate"),m_flags);
			wo.setValue("reportdate", trBuildItem.getDate("mandatorydate"),m_flags);
			woSet.save();
		}

		//defer days?
		if(trBuildItem.isNull("autodeferraldays"))
		{
			return "SEI";
		}

		//update description
		wo = woSet.getMbo(0);
		wo.setValue("description", "Empty Mandatory Deferred Position", m_flags);
		woSet.save();

		//create deferral
		MboSetRemote defSet = wo.getMboSet("PLUSADEF");
		MboRemote def = defSet.add();
		def.setValue("type", "MEL", m_flags);
		def.setValue("reason", "MAINT", m_flags);
		def.setValue("source", "ENG", m_flags);
		def.setValue("duration", trBuildItem.getInt("autodeferraldays"));
		def.setValue("adjust", true, m_flags);
		def.setValue("comments", "Technical Record", m_flags);
		((PlusADeferral)def).changeStatus("ACTIVE", m_checkDateTime, "Technical Record", m_flags);
		woSet.save();

		return checkDeferral(woSet);
	}

	/**
	 * A red (overdue) first event gives SEI; any other colour or no event gives SED.
	 */
	private String checkDeferral(MboSetRemote woSet) throws Exception
	{
		//exists
		MboRemote wo = woSet.getMbo(0);
		MboSetRemote lfEventSet = wo.getMboSet("$PLUSALFEVENT", "PLUSALFEVENT", "workorderid = :workorderid");
		MboRemote lfEvent = lfEventSet.getMbo(0);
		if(lfEvent != null && lfEvent.getString("rowcolor").equals("R"))	//can't defer if overdue
		{
			return "SEI";
		}
		return "SED";
	}

	/**
	 * An empty position has no asset id, so its mappings go to the parent asset and use the
	 * parent's sequence entry; m_pathID and m_buildID come from the current node.
	 */
	private void createBDIMapping(MboRemote saOnOff, String mapCode, long pmID) throws Exception
	{
		long assetID = saOnOff.getLong("parentassetid");

		if(!saOnOff.isNull("assetid"))
		{
			assetID = saOnOff.getLong("assetid");
		}

		createANOBDIMapping(assetID, saOnOff.getLong("catid"), m_pathID, m_buildID, saOnOff.getString("label"), saOnOff.getString("position"), saOnOff.getString("name"), saOnOff.getString("lcn"), saOnOff.getString("part"), saOnOff.getString("serial"), mapCode, pmID);
	}

	/**
	 * Every mapping goes through here. The label prefix is applied first, then the sequence and
	 * the keyed model and configuration are taken from the asset's m_SeqMap entry.
	 */
	private void createANOBDIMapping(long assetID, long catID, long pathID, long buildID, String label, String position, String name, String lcn, String item, String serial, String mapCode, long pmUID) throws Exception
	{
		setErrorMessage(mapCode);

		String[] seqArray = (String[])m_SeqMap.get(new Long(assetID));
		String seq = seqArray[1];
		long modelID = Long.parseLong(seqArray[2]);
		long configID = Long.parseLong(seqArray[3]);

		// Position-level codes get an extra padded counter so each gets its own sequence; for
		// example, parent "00010002" with m_iSeq 7 gives "000100020007".
		if(mapCode.equals("SMM") || mapCode.equals("SMO") || mapCode.equals("BMD") || mapCode.equals("SEI") || mapCode.equals("SED"))
		{
			seq = new StringBuffer().append(seq).append(PlusARap.LZeroPad(m_iSeq++, 4)).toString();
		}

		if(mapCode.equals("SIR") || mapCode.equals("BMR"))
		{
			m_bSIRBMR = true;
		}

		// The dependency test runs after prefixing, which keeps the original text, so a matching
		// SIR is stored as XDP.
		if(mapCode.equals("SIR"))
		{
			if(m_sErrorMessage.indexOf("has a dependency") > -1)
			{
				mapCode = "XDP";
			}
		}

		// currentconfig is false only in 'C' mode for rows keyed to the passed model and
		// configuration; updateStatusForItem applies the same rule to status rows.
		boolean currentConfig = true;
		if(m_cRunMode == 'C' && modelID == m_passedModelID && configID == m_passedConfigID)
		{
			currentConfig = false;
		}
		//bdi mapping exists?
		if(mappingExists(assetID, mapCode, pmUID, seq, buildID, pathID, catID, item, serial, currentConfig, modelID, configID))
		{
			m_sErrorMessage = "";
			return;
		}

		MboSetRemote bdiMappingSet = MXServer.getMXServer().getMboSet("PLUSANBDIMAPPING", userInfo);
		bdiMappingSet.reset();

		MboRemote anBDIMapping = bdiMappingSet.add();
		anBDIMapping.setValue("assetid", assetID, m_flags);
		anBDIMapping.setValue("modelid", modelID, m_flags);
		anBDIMapping.setValue("configid", configID, m_flags);
		anBDIMapping.setValue("buildid", buildID, m_flags);
		anBDIMapping.setValue("pathid", pathID, m_flags);
		anBDIMapping.setValue("catid", catID, m_flags);
		anBDIMapping.setValue("pmuid", pmUID, m_flags);
		anBDIMapping.setValue("runid", getRunID(anBDIMapping), m_flags);
		anBDIMapping.setValue("item", item, m_flags);
		anBDIMapping.setValue("serial", serial, m_flags);
		anBDIMapping.setValue("label", label, m_flags);
		anBDIMapping.setValue("position", position, m_flags);
		anBDIMapping.setValue("name", name, m_flags);
		anBDIMapping.setValue("lcn", lcn, m_flags);
		anBDIMapping.setValue("seq", seq, m_flags);
		anBDIMapping.setValue("map", mapCode, m_flags);
		anBDIMapping.setValue("narrative", m_sErrorMessage, m_flags);
		anBDIMapping.setValue("activetime", m_checkDateTime, m_flags);
		anBDIMapping.setValue("currentconfig", currentConfig, m_flags);
		anBDIMapping.setValue("orgid", m_orgID, m_flags);
		anBDIMapping.setValue("siteid", m_siteID, m_flags);
		bdiMappingSet.save();
		m_sErrorMessage = "";
	}

	/**
	 * Unknown codes get an empty label. A detail starting with "[" loses its first and last
	 * characters, so "[x]" under SIR becomes "Invalid CM Item - x"; with no detail the label alone
	 * is used.
	 */
	private void setErrorMessage(String mapCode)
	{
		String sErrorMessage = "";

		if(mapCode.equals("BMD"))
		{
			sErrorMessage = "Empty Extra Position";
		}
		else if(mapCode.equals("BMR"))
		{
			sErrorMessage = "Invalid Position";
		}
		else if(mapCode.equals("SEI"))
		{
			sErrorMessage = "Empty Mandatory Position";
		}
		else if(mapCode.equals("SED"))
		{
			sErrorMessage = "Empty Mandatory Deferred Position";
		}
		else if(mapCode.equals("AOG"))
		{
			sErrorMessage = "Aircraft On Ground";
		}
		else if(mapCode.equals("SIR"))
		{
			sErrorMessage = "Invalid CM Item";
		}
		else if(mapCode.equals("ISR"))
		{
			sErrorMessage = "Invalid Install / Remove History";
		}
		else if(mapCode.equals("SSR"))
		{
			sErrorMessage = "Duplicate CM Item/Serial";
		}
		else if(mapCode.equals("ENR"))
		{
			sErrorMessage = "Event Needs Review";
		}
		else if(mapCode.equals("EBD"))
		{
			sErrorMessage = "Event overdue";
		}
		else if(mapCode.equals("EBW"))
		{
			sErrorMessage = "Event beyond warning";
		}
		else if(mapCode.equals("EBA"))
		{
			sErrorMessage = "Event beyond alert";
		}
		else if(mapCode.equals("EMC"))
		{
			sErrorMessage = "Event missing";
		}
		else if(mapCode.equals("EID"))
		{
			sErrorMessage = "Extra event";
		}
		else if(mapCode.equals("NAD"))
		{
			sErrorMessage = "Non AOG Discrepancy";
		}
		else if(mapCode.equals("SMM"))
		{
			sErrorMessage = "Missing Mandatory Position";
		}
		else if(mapCode.equals("SMO"))
		{
			sErrorMessage = "Missing Optional Position";
		}

		if(m_sErrorMessage != null && !m_sErrorMessage.equals(""))
		{
			if(m_sErrorMessage.startsWith("["))
			{
				m_sErrorMessage = m_sErrorMessage.substring(1, m_sErrorMessage.length()-1);
			}
			m_sErrorMessage = new StringBuffer().append(sErrorMessage).append(" - ").append(m_sErrorMessage).toString();
		}
		else
		{
			m_sErrorMessage = sErrorMessage;
		}
	}

	/**
	 * Matches an active mapping on every key column; item, serial and narrative compare with "is
	 * null" when empty, so placeholders 6, 7 and 9 are bound only when the query contains them.
	 */
	private boolean mappingExists(long assetID, String mapCode, long pmUID, String seq, long buildID, long pathID, long catID, String item, String serial, boolean currentConfig, long modelID, long configID) throws Exception
	{
		boolean exists = false;

		String SQL = "assetid = :1 and map = :2 and inactivetime is null and buildid = :3 and pathid = :4 and catid = :5 and pmuid = :8 and modelid = :10 and configid = :11 and currentconfig = :12";

		if(PlusARap.String(item).equals(""))
		{
			SQL = new StringBuffer().append(SQL).append(" and item is null").toString();
		}
		else
		{
			SQL = new StringBuffer().append(SQL).append(" and item = :6").toString();
		}

		if(PlusARap.String(serial).equals(""))
		{
			SQL = new StringBuffer().append(SQL).append(" and serial is null").toString();
		}
		else
		{
			SQL = new StringBuffer().append(SQL).append(" and serial = :7").toString();
		}

		if(m_sErrorMessage.equals(""))
		{
			SQL = new StringBuffer().append(SQL).append(" and narrative is null").toString();
		}
		else
		{
			SQL = new StringBuffer().append(SQL).append(" and narrative = :9").toString();
		}

		SqlFormat sqf = new SqlFormat(SQL);
		sqf.setLong(1, assetID);
		sqf.setObject(2, "PLUSANBDIMAPPING", "MAP", mapCode);
		sqf.setLong(3, buildID);
		sqf.setLong(4, pathID);
		sqf.setLong(5, catID);
		sqf.setLong(8, pmUID);
		sqf.setLong(10, modelID);
		sqf.setLong(11, configID);
		sqf.setBoolean(12, currentConfig);


		if(!PlusARap.String(item).equals(""))
		{
			sqf.setObject(6, "PLUSANBDIMAPPING", "ITEM", item);
		}

		if(!PlusARap.String(serial).equals(""))
		{
			sqf.setObject(7, "PLUSANBDIMAPPING", "SERIAL", serial);
		}

		if(!m_sErrorMessage.equals(""))
		{
			sqf.setObject(9, "PLUSANBDIMAPPING", "NARRATIVE", m_sErrorMessage);
		}

		MboSetRemote anBDIMappingSet = MXServer.getMXServer().getMboSet("PLUSANBDIMAPPING", userInfo);
		anBDIMappingSet.setWhere(sqf.format());
		anBDIMappingSet.reset();

		MboRemote anBDIMapping = anBDIMappingSet.getMbo(0);
		// A match gets this run's sequence and run id and the build's LCN ("0" when there is no
		// build), which protects it from the inactivation step in updateStatusForItem.
		if(anBDIMapping != null)
		{
			String lcn = "0";

			if(buildID != 0)
			{
				MboSetRemote cmBuildSet = MXServer.getMXServer().getMboSet("PLUSACMBUILD", userInfo);
				MboRemote cmBuild = cmBuildSet.getMboForUniqueId(buildID);

				if(cmBuild != null)
				{
					lcn = cmBuild.getString("LCN");
				}
			}

			anBDIMapping.setValue("seq", seq, m_flags);
			anBDIMapping.setValue("runid", getRunID(anBDIMapping), m_flags);
			anBDIMapping.setValue("lcn", lcn, m_flags);
			anBDIMappingSet.save();

			exists = true;
		}

		return exists;
	}

	/**
	 * Child ids are read with raw SQL in LCN and ALC order and each child is reloaded and checked
	 * recursively, depth-first, while this level's result set stays open. Outside 'C' mode
	 * removeEmpties has already deleted open empties here, so only installed children are visited.
	 */
	private void expandNode(PlusASAOnOffRemote saOnOff) throws Exception
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = m_dbConn.prepareStatement(new StringBuffer().append("select plusasaonoffid from plusasaonoff where parentassetid = ").append(saOnOff.getLong("assetid")).append(" and offtime is null order by lcn, alc").toString());
			rs = pstmt.executeQuery();
			while(rs.next())
			{
				MboSetRemote saOnOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
				SqlFormat sqf = new SqlFormat("plusasaonoffid = :1");
				sqf.setLong(1, rs.getLong(1));
				saOnOffSet.setWhere(sqf.format());
				saOnOffSet.reset();
				MboRemote childSaOnOff = saOnOffSet.getMbo(0);
				if (childSaOnOff != null)
				{
					((PlusASAOnOffRemote)childSaOnOff).setParentIfNull(saOnOff);
					generateMap(childSaOnOff);
				}
			}
		} finally
		{
			if(rs != null)
				rs.close();
			if(pstmt != null)
				pstmt.close();
		}
	}

	/**
	 * The update clause of the loop calls updateStatusForItem with the entry fetched in the body,
	 * so each entry is processed in ascending asset-id order.
	 */
	private void updateStatus() throws Exception
	{
		String sSeqArray[];

		for(Iterator i = m_SeqMap.entrySet().iterator(); i.hasNext(); updateStatusForItem(Long.parseLong(sSeqArray[0]), sSeqArray[1], Long.parseLong(sSeqArray[2]), Long.parseLong(sSeqArray[3])))
		{
			sSeqArray = (String[])((Map.Entry)i.next()).getValue();
		}

	}

	/**
	 * Active mappings for this asset's model and configuration from other runs are inactivated. If
	 * this run wrote or refreshed no mapping, m_runID is still 0 and every active mapping for the
	 * asset is inactivated.
	 */
	private void updateStatusForItem(long assetID, String seq, long modelID, long configID) throws Exception
	{
		SqlFormat sqf = new SqlFormat("assetid = :1 and modelid = :2 and configid = :3 and RunID != :4 and InactiveTime is null");
		sqf.setLong(1, assetID);
		sqf.setLong(2, modelID);
		sqf.setLong(3, configID);
		sqf.setLong(4, m_runID);
		MboSetRemote anBDIMappingSet = MXServer.getMXServer().getMboSet("PLUSANBDIMAPPING", userInfo);
		anBDIMappingSet.setWhere(sqf.format());
		anBDIMappingSet.reset();
		for(MboRemote anBDIMapping = anBDIMappingSet.moveFirst(); anBDIMapping != null; anBDIMapping = anBDIMappingSet.moveNext())
		{
			anBDIMapping.setValue("inactivetime", m_checkDateTime, m_flags);
		}
		anBDIMappingSet.save();

		int iAOG = 0;
		int iProblems = 0;
		int iAlerts = 0;
		int iUpdates = 0;

		// Counts this run's mappings whose sequence starts with this asset's, so an asset's status
		// includes its descendants' and empty positions' findings.
		sqf = new SqlFormat("runid = :1 and seq like :2");
		sqf.setLong(1, m_runID);
		sqf.setObject(2, "PLUSANBDIMAPPING", "SEQ", new StringBuffer().append(seq).append("%").toString());
		anBDIMappingSet = MXServer.getMXServer().getMboSet("PLUSANBDIMAPPING", userInfo);
		anBDIMappingSet.setWhere(sqf.format());
		anBDIMappingSet.reset();
		for(MboRemote anBDIMapping = anBDIMappingSet.moveFirst(); anBDIMapping != null; anBDIMapping = anBDIMappingSet.moveNext())
		{
			String mapCode = anBDIMapping.getString("map");
			if(mapCode.equals("AOG"))
			{
				iAOG++;
			}
			else if(mapCode.equals("SIR") || mapCode.equals("SSR") || mapCode.equals("ISR") || mapCode.equals("XDP") || mapCode.equals("SMM") || mapCode.equals("SEI") || mapCode.equals("BMR") || mapCode.equals("ENR") || mapCode.equals("EBD"))
			{
				iProblems++;
			}
			else if(mapCode.equals("NAD") || mapCode.equals("EBW") || mapCode.equals("EBA") || mapCode.equals("SED"))
			{
				iAlerts++;
			}
			else if(mapCode.equals("EMC") || mapCode.equals("EID") || mapCode.equals("BMD") || mapCode.equals("SMO"))
			{
				iUpdates++;
			}
		}

		// The highest category present wins: AOG, then INVALID, ALERT and CONVERSIONS PENDING;
		// codes outside all four lists do not affect the status.
		String sStatus = "OK";
		if(iAOG > 0){
			sStatus = "AOG";
		}
		else if (iProblems > 0)
		{
			sStatus = "INVALID";
		}
		else if(iAlerts > 0)
		{
			sStatus = "ALERT";
		}
		else if(iUpdates > 0)
		{
			sStatus = "CONVERSIONS PENDING";
		}

		String sPriorStatus = "";
		boolean priorConfig=false;
		boolean currentConfig = true;
		if(m_cRunMode == 'C' && modelID == m_passedModelID && configID == m_passedConfigID)
		{
			currentConfig = false;
		}

		sqf = new SqlFormat("assetid = :1 and modelid = :2 and configid = :3 and inactivetime is null");
		sqf.setLong(1, assetID);
		sqf.setLong(2, modelID);
		sqf.setLong(3, configID);
		MboSetRemote anBDIStatusSet = MXServer.getMXServer().getMboSet("PLUSAANBDISTATUS", userInfo);
		anBDIStatusSet.setWhere(sqf.format());
		anBDIStatusSet.setOrderBy("statusedtime desc");
		anBDIStatusSet.reset();

		MboRemote anBDIStatus = anBDIStatusSet.getMbo(0);
		boolean bPriorStatusExists = anBDIStatus != null;
		if(bPriorStatusExists)
		{
			sPriorStatus = anBDIStatus.getString("status");
			priorConfig = anBDIStatus.getBoolean("currentconfig");              
		}

		// A new status row is needed when none exists, when the status text changes, or when the
		// current-config flag changes. The old row is inactivated and copied; otherwise the same
		// row only has its timestamp, revision and narrative refreshed.
		boolean bNewBDIStatus = !bPriorStatusExists || !sPriorStatus.equals(sStatus)||(!(priorConfig==currentConfig));
		
		if(bNewBDIStatus)
		{
			if(bPriorStatusExists)
			{
				anBDIStatus.setValue("inactivetime", m_checkDateTime, m_flags);
				anBDIStatus = anBDIStatus.copy();
			}
			else
			{
				anBDIStatus = anBDIStatusSet.add();
			}
		}

		anBDIStatus.setValue("updatedtime", m_checkDateTime, m_flags);
		anBDIStatus.setValue("revision", m_iRev, m_flags);
		// The narrative records run id and sequence, for example "42+0001".
		anBDIStatus.setValue("narrative", new StringBuffer().append(m_runID).append("+").append(seq).toString());

		if(bNewBDIStatus)
		{
			anBDIStatus.setValue("assetid", assetID, m_flags);
			anBDIStatus.setValue("modelid", modelID, m_flags);
			anBDIStatus.setValue("configid", configID, m_flags);
			anBDIStatus.setValue("statusedtime", m_checkDateTime, m_flags);
			anBDIStatus.setValue("status", sStatus, m_flags);
			anBDIStatus.setValue("currentconfig", currentConfig, m_flags);
			anBDIStatus.setValue("orgid", m_orgID, m_flags);
			anBDIStatus.setValue("siteid", m_siteID, m_flags);
			anBDIStatus.setValueNull("inactivetime");
		}

		anBDIStatusSet.save();
		
		// With no prior row priorConfig stays false, so a current-config value of true also calls
		// updatePriorConfig.
		if(!(priorConfig==currentConfig))
		{
			updatePriorConfig(assetID,priorConfig,currentConfig,modelID,configID);
		}

	}

	/**
	 * Finds the latest active status of this asset for another model or configuration that carries
	 * the same current-config value, inactivates it and copies it with the flag set to
	 * priorConfig, then does the same for that combination's active mappings.
	 */
	private void updatePriorConfig(long assetID,boolean priorConfig, boolean  currentConfig, long modelID, long configID) throws Exception
	{
		SqlFormat sqf = new SqlFormat("assetid = :1 and currentconfig = :2 and (modelid != :3 or configid != :4) and inactivetime is null");
		sqf.setLong(1, assetID);
		sqf.setBoolean(2, currentConfig);
		sqf.setLong(3, modelID);                           
		sqf.setLong(4, configID);      
		
		MboSetRemote anBDIStatusSet = MXServer.getMXServer().getMboSet("PLUSAANBDISTATUS", userInfo);
		anBDIStatusSet.setWhere(sqf.format());
		anBDIStatusSet.setOrderBy("statusedtime desc");
		anBDIStatusSet.reset();

		MboRemote anBDIStatus = anBDIStatusSet.getMbo(0);
		if(anBDIStatus!=null)
		{		
			anBDIStatus.setValue("inactivetime", m_checkDateTime, m_flags);
			anBDIStatus = anBDIStatus.copy();
			anBDIStatus.setValue("updatedtime", m_checkDateTime, m_flags);
			anBDIStatus.setValue("statusedtime", m_checkDateTime, m_flags);
			anBDIStatus.setValue("currentconfig",priorConfig,m_flags);
			anBDIStatus.setValueNull("inactivetime");
			anBDIStatusSet.save();                
		
			sqf = new SqlFormat("assetid = :1 and modelid = :2 and configid = :3 and InactiveTime is null");
			sqf.setLong(1, assetID);
			sqf.setLong(2, anBDIStatus.getLong("modelid"));
			sqf.setLong(3, anBDIStatus.getLong("configid"));
			MboSetRemote anBDIMappingSet = MXServer.getMXServer().getMboSet("PLUSANBDIMAPPING", userInfo);
			anBDIMappingSet.setWhere(sqf.format());
			anBDIMappingSet.reset();
			if(!anBDIMappingSet.isEmpty())
			{

				MboRemote anBDIMapping = null;			
				anBDIMappingSet.moveLast();	//load all rows before copying

				// The row count is read once before the loop, and each original row is inactivated
				// before its copy is made active.
				for(int i = anBDIMappingSet.count(), j=0; j < i; j++)
				{
					anBDIMapping = anBDIMappingSet.moveTo(j);
					anBDIMapping.setValue("inactivetime", m_checkDateTime, m_flags);
					anBDIMapping = anBDIMapping.copy();
					anBDIMapping.setValue("activetime", m_checkDateTime, m_flags);
					anBDIMapping.setValue("currentconfig",priorConfig,m_flags);
					anBDIMapping.setValueNull("inactivetime");
				}
				anBDIMappingSet.save();
			}		
		}
	}

	/**
	 * The first mapping write of the run draws an id from the runid autokey on the shared
	 * connection, and every later call returns the same id.
	 */
	private long getRunID(MboRemote anBDIMapping) throws Exception
	{
		if(m_runID == 0)
		{
			MboSetInfo msi = MXServer.getMXServer().getMaximoDD().getMboSetInfo("PLUSANBDIMAPPING");
			MboValueInfo mvi = msi.getMboValueInfo("runid");
			AutoKey ak = new AutoKey(m_dbConn, mvi, userInfo, anBDIMapping, msi);
			m_runID = Long.parseLong(ak.nextValue());
		}
		return m_runID;
	}


}
