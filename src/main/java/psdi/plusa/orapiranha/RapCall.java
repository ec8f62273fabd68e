package psdi.plusa.orapiranha;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

/**
 * Static entry points that wrap a JDBC connection in a new Rap for each call and hand the work to
 * one helper object.
 */
public class RapCall {
	/**
	 * Passes a fixed 0 as the fifth argument to LFCalculateLife.calcLife.
	 */
	public static double calcLife(Connection dbConn, long assetID,
			String meterName, Date asOfDateTime, String siteID)
			throws Exception {
		return LFCalculateLife.calcLife(dbConn, assetID, meterName,
				asOfDateTime, 0, siteID);
	}

	public static CMJudgement isValid(Connection dbConn, long assetID,
			Date asOfDateTime, boolean bCheckPos) throws Exception {
		// A fresh Rap and CMValidPart are built for every call, so nothing carries over between
		// calls.
		CMValidPart vp = new CMValidPart(new Rap(dbConn));
		return vp.isValid(assetID, asOfDateTime, bCheckPos);
	}

	public static CMJudgement isValid(Connection dbConn, long assetID,
			long configID, int revision, Date asOfDateTime, boolean bCheckPos)
			throws Exception {
		CMValidPart vp = new CMValidPart(new Rap(dbConn));
		return vp.isValid(assetID, configID, revision, asOfDateTime,
				bCheckPos);
	}

	/**
	 * Builds a new CMValidForInstall over the connection and returns its judgement for the given
	 * on/off record and asset.
	 */
	public static CMJudgement isValidForInstall(Connection dbConn,
			long onOffID, long assetID, Date asOfDateTime) throws Exception {
		CMValidForInstall vfi = new CMValidForInstall(new Rap(dbConn));
		return vfi.isValidForInstall(onOffID, assetID, asOfDateTime);
	}

	/**
	 * getFlagValue(dbConn: Connection, revision:int, buildID:long, configID:long, flagType:String):boolean
	 */
	public static boolean getFlagValue(Connection dbConn, int revision,
			long buildID, long configID, String flagType) throws Exception {
		// The flag is looked up for the given revision, build, configuration and flag type through
		// a new CMFlag.
		CMFlag flag = new CMFlag(new Rap(dbConn));
		return flag.getFlagValue(revision, buildID, configID, flagType);
	}

	/**
	 * checkPosition(dbConn: Connection, revision:int, RXPathID:long, RXConfigID:long, RXCatID:long, RXSerial:String, RYBuildID:long ):CMJudgement
	 */
	public static CMJudgement checkPosition(Connection dbConn, int revision,
			long RXPathID, long RXConfigID, long RXCatID,
			String RXSerial, long RYBuildID) throws Exception {
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		// The four judgements returned as CMJudgement all set the same three directives to true
		// before checking, while the boolean check methods below leave the judge as constructed.
		aj.setApplicabilityDirectives(true, true, true);
		return aj.checkPosition(revision, RXPathID, RXConfigID, RXCatID,
				RXSerial, RYBuildID);
	}

	/** checkPart(
	   dbConn: Connection,
	   revision: int,
	   RXPathID: long,
	   RXConfigID: long,
	   RXCatID: long,
	   RXSerial: String,
	   RYBuildID: long,
	   RYCatID: long,
	   checkPosition: boolean
	): CMJudgement
	*/
	public static CMJudgement checkPart(Connection dbConn, int revision,
			long RXPathID, long RXConfigID, long RXCatID,
			String RXSerial, long RYBuildID, long RYCatID, boolean checkPosition)
			throws Exception {
		// The checkPosition flag is passed through, so the caller decides whether position is
		// checked along with the part.
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		aj.setApplicabilityDirectives(true, true, true);
		return aj.checkPart(revision, RXPathID, RXConfigID, RXCatID,
				RXSerial, RYBuildID, RYCatID, checkPosition);
	}

	public static CMJudgement checkEvent(Connection dbConn, int revision,
			long RXPathID, long RXConfigID, long RXCatID,
			String RXSerial, long RYBuildID, long RYCatID, long RYEventID,
			boolean checkPart) throws Exception {
		// The checkPart flag is passed through, so the caller decides whether the part is also
		// checked along with the event.
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		aj.setApplicabilityDirectives(true, true, true);
		return aj.checkEvent(revision, RXPathID, RXConfigID, RXCatID,
				RXSerial, RYBuildID, RYCatID, RYEventID, checkPart);
	}

	public static CMJudgement checkFormula(Connection dbConn, int revision,
			long RXPathID, long RXConfigID, long RXCatID,
			String RXSerial, long RYBuildID, long RYMeterID,
			long RYFormulaID) throws Exception {
		// Judges a formula by meter and formula ID against the position, configuration, catalog
		// and serial given.
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		aj.setApplicabilityDirectives(true, true, true);
		return aj.checkFormula(revision, RXPathID, RXConfigID, RXCatID,
				RXSerial, RYBuildID, RYMeterID, RYFormulaID);
	}

	/**
	 * The boolean checks from here on build a judge without calling setApplicabilityDirectives, so
	 * they run with whatever defaults CMApplicabilityJudge has.
	 */
	public static boolean checkX1(Connection dbConn, int revision,
			long RXPathID, long RYBuildID) throws RapException, SQLException {
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		return aj.checkX1(revision, RXPathID, RYBuildID);
	}

	/**
	 * checkXF(dbConn: Connection, revision: int, RXConfigID: long, RYBuildID:
	 * long):boolean
	 */
	public static boolean checkXF(Connection dbConn, int revision,
			long RXConfigID, long RYBuildID) throws RapException, SQLException {
		// Checks against a configuration ID instead of a path ID.
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		return aj.checkXF(revision, RXConfigID, RYBuildID);
	}

	/** checkXE( dbConn: Connection, revision: int, RXSerialRangeID: long, RYBuildID: long): boolean
	 * */
	public static boolean checkXE(Connection dbConn, int revision,
			long RXSerialRangeID, long RYBuildID) throws RapException, SQLException {
		// Checks against a serial range ID instead of a path or configuration ID.
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		return aj.checkXE(revision, RXSerialRangeID, RYBuildID);
	}

	/** checkX4(
	*   dbConn: Connection,
	*   revision: int,
	*   RXPathID: long,
	*   RYBuildID: long,
	*   RYLabelID: long): boolean;
	* */
	public static boolean checkX4(Connection dbConn, int revision,
			long RXPathID, long RYBuildID, long RYLabelID) throws RapException,
			SQLException {
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		return aj.checkX4(revision, RXPathID, RYBuildID, RYLabelID);
	}

	/** checkX5(
	 *    dbConn: Connection,
	 *    revision: int,
	 *    RXConfigID: long,
	 *    RYBuildID: long,
	 *    RYLabelID: long): boolean;
	 * */
	public static boolean checkX5(Connection dbConn, int revision,
			long RXConfigID, long RYBuildID, long RYLabelID) throws RapException,
			SQLException {
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		return aj.checkX5(revision, RXConfigID, RYBuildID, RYLabelID);
	}

	/** checkH1(
	*   dbConn: Connection,
	*   revision: int,
	*   RXPathID: long,
	*   RYBuildID: long,
	*   RYCatID: long): boolean;
	* */
	public static boolean checkH1(Connection dbConn, int revision,
			long RXPathID, long RYBuildID, long RYCatID) throws RapException,
			SQLException {
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		return aj.checkH1(revision, RXPathID, RYBuildID, RYCatID);
	}

	/* checkH2(
	*   dbConn: Connection,
	*   revision: int,
	*   RXBuildID: long,
	*   RXCatID: long,
	*   RYBuildID: long,
	*   RYCatID: long): boolean;
	* */
	public static boolean checkH2(Connection dbConn, int revision,
			long RXBuildID, long RXCatID, long RYBuildID, long RYCatID)
			throws RapException, SQLException {
		// Unlike the other H checks, this takes both an RX build and catalog pair and an RY build
		// and catalog pair.
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		return aj.checkH2(revision, RXBuildID, RXCatID, RYBuildID, RYCatID);
	}

	/** checkH3(
	*   dbConn: Connection,
	*   revision: int,
	*   RXBuildID: long,
	*   RXCatID: long,
	*   RXSerialRangeID: long,
	*   RYBuildID: long,
	*   RYCatID: long): boolean;
	* */
	public static boolean checkH3(Connection dbConn, int revision, long RXBuildID,
			long RXCatID, long RXSerialRangeID, long RYBuildID, long RYCatID)
			throws RapException, SQLException {
		// Adds a serial range ID to the RX build and catalog pair.
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		return aj.checkH3(revision, RXBuildID, RXCatID, RXSerialRangeID, RYBuildID,
				RYCatID);
	}

	/** checkHO(
	*   dbConn: Connection,
	*   revision: int,
	*   RXConfigID: long,
	*   RYBuildID: long,
	*   RYCatID: long): boolean;
	* */
	public static boolean checkHO(Connection dbConn, int revision,
			long RXConfigID, long RYBuildID, long RYCatID) throws RapException,
			SQLException {
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		return aj.checkHO(revision, RXConfigID, RYBuildID, RYCatID);
	}

	/** checkHN(
	*   dbConn: Connection,
	*   revision: int,
	*   RXSerialRangeID: long,
	*   RYBuildID: long,
	*   RYCatID: long): boolean;
	* */
	public static boolean checkHN(Connection dbConn, int revision,
			long RXSerialRangeID, long RYBuildID, long RYCatID) throws RapException,
			SQLException {
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		return aj.checkHN(revision, RXSerialRangeID, RYBuildID, RYCatID);
	}

	/**
	* checkC1(
	*   dbConn: Connection,
	*   revision: int,
	*   RXPathID: long,
	*   RYBuildID: long,
	*   RYCatID: long,
	*   RYEventID: long): boolean;
	**/
	public static boolean checkC1(Connection dbConn, int revision,
			long RXPathID, long RYBuildID, long RYCatID, long RYEventID)
			throws RapException, SQLException {
		// The C1 to C3 checks differ only in whether the RX side is a path, a configuration or a
		// serial range; all pass the RY event.
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		return aj.checkC1(revision, RXPathID, RYBuildID, RYCatID,
				RYEventID);
	}

	/**
	* checkC2(
	*   dbConn: Connection,
	*   revision: int,
	*   RXConfigID: long,
	*   RYBuildID: long,
	*   RYCatID: long,
	*   RYEventID: long): boolean;
	**/
	public static boolean checkC2(Connection dbConn, int revision,
			long RXConfigID, long RYBuildID, long RYCatID, long RYEventID)
			throws RapException, SQLException {
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		return aj.checkC2(revision, RXConfigID, RYBuildID, RYCatID,
				RYEventID);
	}

	/**
	* checkC3(
	*   dbConn: Connection,
	*   revision: int,
	*   RXSerialRangeID: long,
	*   RYBuildID: long,
	*   RYCatID: long,
	*   RYEventID: long): boolean;
	**/
	public static boolean checkC3(Connection dbConn, int revision,
			long RXSerialRangeID, long RYBuildID, long RYCatID, long RYEventID)
			throws RapException, SQLException {
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		return aj.checkC3(revision, RXSerialRangeID, RYBuildID, RYCatID,
				RYEventID);
	}

	/**
	* checkC4(
	*   dbConn: Connection,
	*   revision: int,
	*   RXPathID: long,
	*   RYBuildID: long,
	*   RYMeterID: long,
	*   RYFormulaID: long): boolean;
	**/
	public static boolean checkC4(Connection dbConn, int revision,
			long RXPathID, long RYBuildID, long RYMeterID, long RYFormulaID)
			throws RapException, SQLException {
		// The C4 to C6 checks follow the same pattern with a meter and formula on the RY side.
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		return aj.checkC4(revision, RXPathID, RYBuildID, RYMeterID,
				RYFormulaID);
	}

	/**
	* checkC5(
	*   dbConn: Connection,
	*   revision: int,
	*   RXConfigID: long,
	*   RYBuildID: long,
	*   RYMeterID: long,
	*   RYFormulaID: long): boolean;
	**/
	public static boolean checkC5(Connection dbConn, int revision,
			long RXConfigID, long RYBuildID, long RYMeterID, long RYFormulaID)
			throws RapException, SQLException {
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		return aj.checkC5(revision, RXConfigID, RYBuildID, RYMeterID, RYFormulaID);
	}

	/**
	* checkC6(
	*   dbConn: Connection,
	*   revision: int,
	*   RXSerialRangeID: long,
	*   RYBuildID: long,
	*   RYMeterID: long,
	*   RYFormulaID: long): boolean;
	**/
	public static boolean checkC6(Connection dbConn, int revision,
			long RXSerialRangeID, long RYBuildID, long RYMeterID, long RYFormulaID)
			throws RapException, SQLException {
		CMApplicabilityJudge aj = new CMApplicabilityJudge(new Rap(dbConn));
		return aj.checkC6(revision, RXSerialRangeID, RYBuildID, RYMeterID,
				RYFormulaID);

	}
}
