/*
 * Judges whether an asset is valid at its place in a build structure as of a time, or now when
 * none is given. Both isValid forms build a node for the asset and delegate to the static validate
 * method. validate collects the config, revision, path, end-item catalog and serial from the node
 * and runs the applicability judge. Only if that judgement is positive does it add the
 * dependent-part check to the result with and().
 */
package psdi.plusa.orapiranha;

import java.sql.SQLException;
import java.util.Date;

public class CMValidPart extends RapLogic {
	
	public CMValidPart(Rap rap) {
		super(rap); }

	public CMJudgement isValid(long assetID, Date asOfDateTime, boolean bCheckPos) throws RapException, SQLException {
		if (asOfDateTime == null) asOfDateTime = RapDate.dateNow(rap());
		SABuildNode bn = new SABuildNode(rap(),assetID,asOfDateTime);
		return validate(rap(),bn,assetID,0L,0,asOfDateTime,bCheckPos); }

	public CMJudgement isValid(long assetID, long configID, int revision, Date asOfDateTime, boolean bCheckPos) throws RapException, SQLException {
		if (asOfDateTime == null) asOfDateTime = RapDate.dateNow(rap());
		SABuildNode bn = new SABuildNode(rap(),assetID,asOfDateTime);
		return validate(rap(),bn,assetID,configID,revision,asOfDateTime,bCheckPos); }
		
	public static CMJudgement validate(Rap rap, SABuildNode bn, long assetID, long checkConfigID, int checkRevision, Date asOfDateTime, boolean checkPos) throws RapException, SQLException {
		long RXConfigID = checkConfigID;
		int revision = checkRevision;
		long RYBuildID = bn.buildID();
		// An end item with an install point build is checked at that build instead of at its own.
		if (bn.isEndItem() && bn.endItemInstallPointBuildID() != 0) RYBuildID = bn.endItemInstallPointBuildID();
		// A configID of 0 means the node's config is used, and then the node's revision replaces
		// the caller's revision.
		if (checkConfigID == 0) {
			RXConfigID = bn.configID();
			revision = bn.revision(); }
		long RXPathID = bn.pathID();
		long RXCatID = bn.endItemCatID();
		String RXSerial = bn.endItemSerial();
		long RYCatID = rap.queryLong(
			"select PLUSACATID from ASSET where ASSETID = "+assetID);
		// A catalog id of 0 is treated as the asset being missing.
		if (RYCatID == 0) throw new RapException("AssetID "+assetID+" not found");

		CMApplicabilityJudge judge = new CMApplicabilityJudge(rap);
		judge.setApplicabilityDirectives(true,true,RXCatID!=0);
		CMJudgement j = judge.checkPart(revision,RXPathID,RXConfigID,RXCatID,RXSerial,RYBuildID,RYCatID,checkPos);
		long topAssetID = bn.topSABuildNode().iAssetID;
		if (j.isPositive()) {
			CMDependentPart dp = new CMDependentPart(rap);
			j.and(dp.check(revision,RYBuildID,RYCatID,topAssetID,asOfDateTime)); }
		return j; }
	
	}
