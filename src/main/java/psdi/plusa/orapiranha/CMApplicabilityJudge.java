package psdi.plusa.orapiranha;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * The <code>CMApplicabilityJudge</code> judges whether a change is applicable
 * for a given end item, based on the applicability rules in the PLUSACMAPPLE
 * table for a position, CM Item, maintenance event, formula or label.
 * <p>
 * The intended usage of this class is to set the Applicability Directives of
 * PATH, CONFIG, and EFFECTIVITY to check and then call one of the
 * <code>check*()</code> methods.
 */

public class CMApplicabilityJudge extends RapLogic {

	
	// Constructors --------------------------------------------------------

	public CMApplicabilityJudge(Rap rap) {
		super(rap);
	}
	
	// A nested <code>CMApplicabilityJudge</code> is used for evaluating 
	// conditional rules.
	public CMApplicabilityJudge(Rap rap, CMApplicabilityJudge parent) {
		super(rap);
		iParentJudge = parent;
	}

	public CMApplicabilityJudge parent() {
		return iParentJudge;
	}
	
	private CMApplicabilityJudge iParentJudge;
	
	private boolean primary() {
		return parent() == null;
	}
	
	
	// Applicability Directives --------------------------------------------

	// The Applicability Directives of Model Path (X1), Model Variation (XF), 
	// and End Item Effectivity Range (XE) select which rules the
	// <code>check*()</code> methods test.  These directives must be set
	// before each use of a check, like <code>checkPosition()</code>.
	// 
	// All three directives are set at once by <code>setApplicabilityDirectives()</code>.
	// The <code>iApplicabilityDirectivesSet</code> flag will require
	// resetting the directive data before another judgement is made.

	private boolean iInstallPathDir;
	private boolean iConfigurationDir;
	private boolean iSerialEffectivityDir;
	
	public void setApplicabilityDirectives(boolean installPathDir, boolean configurationDir, boolean serialEffectivityDir) {
		iInstallPathDir = installPathDir;
		iConfigurationDir = configurationDir;
		iSerialEffectivityDir = serialEffectivityDir;
		iApplicabilityDirectivesSet = true;
	}

	private boolean iApplicabilityDirectivesSet = false;
	
	// Instance state for subsequent conditional rule resolution.
	private int iRevision;
	private long iRXPathID;
	private long iRXConfigID;
	private long iRXCatID;
	private String iRXSerial;
	private long iRYBuildID;
	private long m_RYCatID;
	private long m_RYEventID;
	private long iRYMeterID;
	private long iRYFormulaID;
	private long iRYLabelID;
	private long iAppleID;
	
	/**
	 * Checks the Position rules.
	 * @param revision cutoff revision number.  Any applicability records with
	 * larger numbers, which represent later versions of the data, are ignored.
	 */
	public CMJudgement checkPosition(int revision, long RXPathID, long RXConfigID, long RXCatID, String RXSerial, long RYBuildID) throws RapException, SQLException {
		// The directives are single-use: each check consumes them, so a second check without
		// another setApplicabilityDirectives call returns the -99 judgement.
		if (!iApplicabilityDirectivesSet)
			return result(-99);
		iApplicabilityDirectivesSet = false;
		// Save instance state for subsequent conditional rule resolution.
		iRevision = revision;
		iRXPathID = RXPathID;
		iRXConfigID = RXConfigID;
		iRXCatID = RXCatID;
		iRXSerial = RXSerial;
		iRYBuildID = RYBuildID;
		return checkPO(revision, RXPathID, RXConfigID, RXCatID, RXSerial, RYBuildID);
	}
	
	/**
	 * Checks the CM Item (part) rules.
	 * @param revision cutoff revision number.  Any applicability records with
	 * larger numbers, which represent later versions of the data, are ignored.
	 * @param checkPosition <code>true</code> to also check the Position rules
	 */
	public CMJudgement checkPart(int revision, long RXPathID, long RXConfigID, long RXCatID, String RXSerial, long RYBuildID, long RYCatID, boolean checkPosition) throws RapException, SQLException {
		if (!iApplicabilityDirectivesSet)
			return result(-99);
		iApplicabilityDirectivesSet = false;
		// Save instance state for subsequent conditional rule resolution.
		iRevision = revision;
		iRXPathID = RXPathID;
		iRXConfigID = RXConfigID;
		iRXCatID = RXCatID;
		iRXSerial = RXSerial;
		iRYBuildID = RYBuildID;
		m_RYCatID = RYCatID;
		return checkPA(revision, RXPathID, RXConfigID, RXCatID, RXSerial, RYBuildID, RYCatID, checkPosition);
	}

	/**
	 * Checks the Maintenance Event rules.
	 * @param revision cutoff revision number.  Any applicability records with
	 * larger numbers, which represent later versions of the data, are ignored.
	 * @param checkPart <code>true</code> to also check the CM Item and
	 * Position rules
	 */
	public CMJudgement checkEvent(int revision, long RXPathID, long RXConfigID, long RXCatID, String RXSerial, long RYBuildID, long RYCatID, long RYEventID, boolean checkPart) throws RapException, SQLException {
		if (!iApplicabilityDirectivesSet)
			return result(-99);
		iApplicabilityDirectivesSet = false;
		// Save instance state for subsequent conditional rule resolution.
		iRevision = revision;
		iRXPathID = RXPathID;
		iRXConfigID = RXConfigID;
		iRXCatID = RXCatID;
		iRXSerial = RXSerial;
		iRYBuildID = RYBuildID;
		m_RYCatID = RYCatID;
		m_RYEventID = RYEventID;
		return checkEV(revision, RXPathID, RXConfigID, RXCatID, RXSerial, RYBuildID, RYCatID, RYEventID, checkPart);
	}
	
	/**
	 * Checks the Formula rules.
	 * @param revision cutoff revision number
	 */
	public CMJudgement checkFormula(int revision, long RXPathID, long RXConfigID, long RXCatID, String RXSerial, long RYBuildID, long RYMeterID, long RYFormulaID) throws RapException, SQLException {
		if (!iApplicabilityDirectivesSet)
			return result(-99);
		iApplicabilityDirectivesSet = false;
		// Save instance state for subsequent conditional rule resolution.
		iRevision = revision;
		iRXPathID = RXPathID;
		iRXConfigID = RXConfigID;
		iRXCatID = RXCatID;
		iRXSerial = RXSerial;
		iRYBuildID = RYBuildID;
		iRYMeterID = RYMeterID;
		iRYFormulaID = RYFormulaID;
		return checkFM(revision, RXPathID, RXConfigID, RXCatID, RXSerial, RYBuildID, RYMeterID, RYFormulaID);
	}
	
	/**
	 * Checks the Label rules.
	 * @param revision cutoff revision number
	 */
	public CMJudgement checkLabel(int revision, long RXPathID, long RXConfigID, long RYBuildID, long RYLabelID) throws RapException, SQLException {
		if (!iApplicabilityDirectivesSet)
			return result(-99);
		iApplicabilityDirectivesSet = false;
		// Save instance state for subsequent conditional rule resolution.
		iRevision = revision;
		iRXPathID = RXPathID;
		iRXConfigID = RXConfigID;
		iRYBuildID = RYBuildID;
		iRYLabelID = RYLabelID;
		return checkLA(revision, RXPathID, RXConfigID, RYBuildID, RYLabelID);
	}

    
	// Checks the Position rules.
	private CMJudgement checkPO(
		int revision,
		long RXPathID, 
		long RXConfigID, 
		long RXCatID, 
		String RXSerial, 
		long RYBuildID) throws RapException, SQLException {
		CMJudgement judgement = new CMJudgement();
		if (iInstallPathDir) {
			if (!checkX1(revision, RXPathID, RYBuildID))
				judgement.and(result(-1));
		}
		if (iConfigurationDir) {
			if (!checkXF(revision, RXConfigID, RYBuildID))
				judgement.and(result(-2));
		}
		if (iSerialEffectivityDir) {
			// RYBuildID is passed both as the build and as RY1; checkSE uses RY1 to look up the
			// rules and pass it on to the per-range checks.
			if (!checkSE("XE", revision, RYBuildID, RXCatID, RXSerial, RYBuildID, 0L, 0L, 0L, 0L))
				judgement.and(result(-3));
		}
		return judgement;
	}
	
	// Checks the CM Item rules, optionally together with the Position rules.
    private CMJudgement checkPA(
        int revision,
        long RXPathID, 
        long RXConfigID, 
        long RXCatID, 
        String RXSerial, 
        long RYBuildID, 
        long RYCatID, 
        boolean getPositionWorkflows) throws RapException, SQLException {
        CMJudgement judgement = new CMJudgement();
        if (getPositionWorkflows) {
            // The Position result is merged first, so its messages come ahead of the CM Item ones.
            judgement.and(checkPO(revision, RXPathID, RXConfigID, RXCatID, RXSerial, RYBuildID));
        }
        if (iInstallPathDir) {
			if (!checkH1(revision, RXPathID, RYBuildID, RYCatID))
                judgement.and(result(-4));
        }
        if (iConfigurationDir) {
			if (!checkHO(revision, RXConfigID, RYBuildID, RYCatID))
              judgement.and(result(-5));
        }
        if (iSerialEffectivityDir) {
			if (!checkSE("HN", revision, RYBuildID, RXCatID, RXSerial, RYBuildID, RYCatID, 0L, 0L, 0L))
                judgement.and(result(-6));
        }
        return judgement;
    }
	
	private CMJudgement checkEV(
        int revision,
        long RXPathID, 
        long RXConfigID, 
		long RXCatID, 
		String RXSerial, 
		long RYBuildID, 
		long RYCatID, 
		long RYEventID, 
        boolean getPartWorkflows) throws RapException, SQLException {
        CMJudgement judgement = new CMJudgement();
        if (getPartWorkflows) {
			judgement.and(checkPA(revision, RXPathID, RXConfigID, RXCatID, RXSerial, RYBuildID, RYCatID, true));
        }
        // Unlike the other levels, an Event failure returns at once and drops any messages already
        // gathered from the Part and Position checks.
        if (iInstallPathDir) {
			if (!checkC1(revision, RXPathID, RYBuildID, RYCatID, RYEventID))
				return result(-7);
        }
        if (iConfigurationDir) {
			if (!checkC2(revision, RXConfigID, RYBuildID, RYCatID, RYEventID))
				return result(-8);
        }
        if (iSerialEffectivityDir) {
			if (!checkSE("C3", revision, RYBuildID, RXCatID, RXSerial, RYBuildID, RYCatID, RYEventID, 0L, 0L))
				return result(-9);
        }
        return judgement;
	}
	
	private CMJudgement checkFM(
		int revision,
		long RXPathID, 
		long RXConfigID, 
		long RXCatID, 
		String RXSerial, 
		long RYBuildID, 
		long RYMeterID, 
		long RYFormulaID) throws RapException, SQLException {
		CMJudgement judgement = new CMJudgement();
		if (iInstallPathDir) {
			if (!checkC4(revision, RXPathID, RYBuildID, RYMeterID, RYFormulaID))
				judgement.and(result(-21));
		}
		if (iConfigurationDir) {
			if (!checkC5(revision, RXConfigID, RYBuildID, RYMeterID, RYFormulaID))
			  judgement.and(result(-22));
		}
		if (iSerialEffectivityDir) {
			if (!checkSE("C6", revision, RYBuildID, RXCatID, RXSerial, RYBuildID, RYMeterID, RYFormulaID, 0L, 0L))
				judgement.and(result(-23));
		}
		return judgement;
	}
	
	private CMJudgement checkLA(
		int revision,
		long RXPathID, 
		long RXConfigID, 
		long RYBuildID, 
		long RYLabelID) throws RapException, SQLException {
		CMJudgement judgement = new CMJudgement();
		// Labels have no serial effectivity directive, so only path and variation are tested.
		if (iInstallPathDir) {
            if (!checkX4(revision, RXPathID, RYBuildID, RYLabelID))
                judgement.and(result(-31));
		}
		if (iConfigurationDir) {
            if (!checkX5(revision, RXConfigID, RYBuildID, RYLabelID))
                judgement.and(result(-32));
		}
		return judgement;
	}
	

	// Evaluate Serial Effectivity directives XE, HN, C3, C6 rules. 
	private boolean checkSE(
		String type,
		int revision,
		long RYBuildID, 
		long RXCatID,
		String RXSerial,
		long RY1, 
		long RY2, 
		long RY3, 
		long RY4, 
		long RY5) throws RapException, SQLException {
		// Applicable if the catalog item has no serial ranges.
		String SQL = "select count(*) from PLUSACACATSR where CATID = " + RXCatID;
		// The count query is expected to return a number string; an item with no serial ranges is
		// applicable whatever the rules say.
		if (Integer.parseInt(rap().query(SQL)) == 0)
			return true;
		// Applicable if there are no rules of this type for the item.
		SQL = "select 1 from PlusACMApple" +
			  " where appleType = '" + type + "' and ry1 = " + RY1;
		// Only RY1..RY3 narrow this existence test; RY4 and RY5 are not used here.
		if (RY2 > 0L)
			SQL = SQL + " and ry2 = " + RY2;
		if (RY3 > 0L)
			SQL = SQL + " and ry3 = " + RY3;
		// A null result from query is taken to mean no matching row.
		if (rap().query(SQL) == null)
			return true;
		Statement st = rap().dbStatement();
		SQL = "select PLUSACACATSRID, SREXPRESSION from PLUSACACATSR" +
			  " where CATID = " + RXCatID;
		ResultSet rs = st.executeQuery(SQL);
		boolean SEPos = false;
		boolean SENeg = false;
		// Every serial range of the catalog item is tested: a positive rule counts only when the
		// serial falls in its range, and a negative one vetoes only when it does.
		while (rs.next()) {
			long RXSerialRangeID = rs.getLong(1);
			String sr = rs.getString(2);
			boolean positive = false;
			if (type.equals("XE"))
				positive = checkXE(revision, RXSerialRangeID, RY1);
			else if (type.equals("HN"))
				positive = checkHN(revision, RXSerialRangeID, RY1, RY2);
			else if (type.equals("C3"))
				positive = checkC3(revision, RXSerialRangeID, RY1, RY2, RY3);
			else if (type.equals("C6"))
				positive = checkC6(revision, RXSerialRangeID, RY1, RY2, RY3);
			CMSRExp exp = new CMSRExp(sr);
			boolean inRange = exp.inRange(RXSerial);
			if (positive) {
				if (inRange)
					SEPos = true;
			}
			else {
				if (inRange) {
					// Any negative exclusion automatically disqualifies any
					// candidate positive inclusion.
					SENeg = true;
					// Once a covering negative is found no later range can change the answer, so
					// the scan stops.
					break;
				}
			}
		}
		rs.close();
		st.close();
		// A change is applicable if a positive rule covers the serial and
		// no negative rule does.
		return SEPos && !SENeg;
	}
	
	
	// Checks of Model Features
	
	public boolean checkX1(
		int revision,
		long RXPathID,
		long RYBuildID) throws RapException, SQLException {
		return checkRule("X1", revision,
			RXPathID, 0L, 0L, RYBuildID, 0L, 0L, 0L, 0L);
	}
	
	public boolean checkXF(
  		int revision, 
  		long RXConfigID,
  		long RYBuildID) throws RapException, SQLException {
		return checkRule("XF", revision,
			RXConfigID, 0L, 0L, RYBuildID, 0L, 0L, 0L, 0L);
	}

	public boolean checkXE(
	  	int revision, 
	  	long RXSerialRangeID,
	  	long RYBuildID) throws RapException, SQLException {
		return checkRule("XE", revision,
			RXSerialRangeID, 0L, 0L, RYBuildID, 0L, 0L, 0L, 0L);
	}

	public boolean checkX4(
		int revision,
		long RXPathID,
		long RYBuildID,
		long RYLabelID)
		throws RapException, SQLException  {
		return checkRule("X4", revision, 
			RXPathID, 0L, 0L, RYBuildID, RYLabelID, 0L, 0L, 0L);
	}
	
	public boolean checkX5(
		int revision,
		long RXConfigID,
		long RYBuildID,
		long RYLabelID)
		throws RapException, SQLException  {
		return checkRule("X5", revision, 
			RXConfigID, 0L, 0L, RYBuildID, RYLabelID, 0L, 0L, 0L);
	}

	// Checks of CM Items
	 
	public boolean checkH1(
			int revision, 
			long RXPathID,
			long RYBuildID,
			long RYCatID) throws RapException, SQLException {
		return checkRule("H1", revision,
			RXPathID, 0L, 0L, RYBuildID, RYCatID, 0L, 0L, 0L);
	}
	
	public boolean checkH2(
			int revision, 
			long RXBuildID,
			long RXCatID,
			long RYBuildID,
			long RYCatID) throws RapException, SQLException {
		return checkRule("H2", revision,
			RXBuildID, RXCatID, 0L, RYBuildID, RYCatID, 0L, 0L, 0L);
	}

	public boolean checkH3(
			int revision, 
			long RXBuildID,
			long RXCatID,
  		long RXSerialRangeID,
			long RYBuildID,
			long RYCatID) throws RapException, SQLException {
		return checkRule("H3", revision,
			RXBuildID, RXCatID, RXSerialRangeID, RYBuildID, RYCatID, 0L, 0L, 0L);
	}
	
	public boolean checkHO(
		int revision, 
		long RXConfigID,
		long RYBuildID,
		long RYCatID) throws RapException, SQLException {
		return checkRule("HO", revision,
			RXConfigID, 0L, 0L, RYBuildID, RYCatID, 0L, 0L, 0L);
	}

	public boolean checkHN(
		int revision, 
		long RXSerialRangeID,
		long RYBuildID,
		long RYCatID) throws RapException, SQLException {
		return checkRule("HN", revision,
			RXSerialRangeID, 0L, 0L, RYBuildID, RYCatID, 0L, 0L, 0L);
	}
	
	// Checks of Maintenance Events
	 
	public boolean checkC1(
  		int revision, 
  		long RXPathID, 
  		long RYBuildID, 
  		long RYCatID, 
  		long RYEventID) throws RapException, SQLException {
		return checkRule("C1", revision,
			RXPathID, 0L, 0L, RYBuildID, RYCatID, RYEventID, 0L, 0L);
	}
	
	public boolean checkC2(
  		int revision, 
  		long RXConfigID, 
  		long RYBuildID, 
  		long RYCatID, 
  		long RYEventID) throws RapException, SQLException {
		return checkRule("C2", revision,
			RXConfigID, 0L, 0L, RYBuildID, RYCatID, RYEventID, 0L, 0L);
	}
	
	public boolean checkC3(
  		int revision, 
  		long RXSerialRangeID, 
  		long RYBuildID, 
  		long RYCatID, 
  		long RYEventID) throws RapException, SQLException {
		return checkRule("C3", revision,
			RXSerialRangeID, 0L, 0L, RYBuildID, RYCatID, RYEventID, 0L, 0L);
	}
	
	// Checks of Formulas

	public boolean checkC4(
		int revision,
		long RXPathID, 
		long RYBuildID, 
		long RYMeterID, 
		long RYFormulaID) throws RapException, SQLException {
		return checkRule("C4", revision, 		
			RXPathID, 0L, 0L, RYBuildID, RYMeterID, RYFormulaID, 0L, 0L);
	}

	public boolean checkC5(int revision,
		long RXConfigID, 
		long RYBuildID, 
		long RYMeterID, 
		long RYFormulaID) throws RapException, SQLException {
		return checkRule("C5", revision, 		
			RXConfigID, 0L, 0L, RYBuildID, RYMeterID, RYFormulaID, 0L, 0L);
	}
	
	public boolean checkC6(int revision,
		long RXSerialRangeID, 
		long RYBuildID, 
		long RYMeterID, 
		long RYFormulaID) throws RapException, SQLException {
		return checkRule("C6", revision, 		
			RXSerialRangeID, 0L, 0L, RYBuildID, RYMeterID, RYFormulaID, 0L, 0L);
	}



	// Check Utilities

	/**
	 * Reads the applicability rules of a type at their latest revision not
	 * above <code>revision</code>, filtered by the non-zero <code>RXn</code>
	 * and <code>RYn</code> keys.  Each rule is an <code>Object[]</code> of
	 * the rule ID, its judgement and the RX1..RY5 values.
	 * <br>
	 * With <code>check</code> only the first rule is read; if there is none
	 * and the type defaults to positive, a single rule with a
	 * <code>null</code> ID and the default judgement is returned.
	 * @return the list of rules, or <code>null</code> if there are none
	 */
	public ArrayList readRules(
		String type,
		int revision,
		boolean primary,
		long RX1,
		long RX2,
		long RX3,
		long RY1, 
		long RY2, 
		long RY3, 
		long RY4, 
		long RY5,
		boolean check) // <code>true for check, false for read</code>
		throws RapException, SQLException {
			
		// Get applicability rules for the item.
		String SQL = "select a.PLUSACMAPPLEID, a.RULEPOSITIVE, a.SECONDARYCLAUSE, " + 
		  "      a.RX1, a.RX2, a.RX3, a.RY1, a.RY2, a.RY3, a.RY4, a.RY5" +
		  "  from PLUSACMAPPLE a, " + 
		  "(select b.PLUSACMAPPLEID, max(b.REVISION) as MAXREVISION" + 
		  "  from PLUSACMAPPLE b where b.APPLETYPE = '" +
		  type.replace("'", "''") + "'" +
		  "   and b.REVISION <= " + revision +
		  "   and b.PRIMARY = " + (primary ? 1 : 0);
		// A zero key means "any value", so callers pass 0L for keys that do not apply to the rule
		// type; no rule can be selected by a key that is really zero.
		if (RX1 != 0L)
			SQL = SQL + " and b.RX1 = " + RX1;
		if (RX2 != 0L)
			SQL = SQL + " and b.RX2 = " + RX2;
		if (RX3 != 0L)
			SQL = SQL + " and b.RX3 = " + RX3;
		if (RY1 != 0L)
			SQL = SQL + " and b.RY1 = " + RY1;
		if (RY2 != 0L)
			SQL = SQL + " and b.RY2 = " + RY2;
		if (RY3 != 0L)
			SQL = SQL + " and b.RY3 = " + RY3;
		if (RY4 != 0L)
			SQL = SQL + " and b.RY4 = " + RY4;
		if (RY5 != 0L)
			SQL = SQL + " and b.RY5 = " + RY5;
		// Latest revision of each rule.
		SQL = SQL + " group by b.PLUSACMAPPLEID) ss" + 
		  " where a.PLUSACMAPPLEID = ss.PLUSACMAPPLEID" + 
		  "    and a.REVISION = ss.MAXREVISION";
			
		Statement st = null;
		ResultSet rs = null;
		// Rule is initially positive/negative if the type association 
		// is positive/negative.
		ArrayList rules = null;
		CMJudgement judgement = defaultJudgement(type);
		try {
			st = rap().dbStatement();
			rs = st.executeQuery(SQL);
			while (rs.next()) {
				long appleID = rs.getLong(1);
				// RULEPOSITIVE oriented
				judgement.update(rs.getInt(2) == 1);
				// A secondary clause further restricts the rule.
				String secondaryClause = rs.getString(3);
				// Secondary clauses are evaluated while the result set is still open, and each
				// evaluation may run further queries through nested judges.
				if (secondaryClause != null)
					judgement.and(evaluate(secondaryClause));
				if (rules == null)
					rules = new ArrayList();
				// Slot 0 is the rule ID, slot 1 the judgement, slots 2 to 9 are RX1..RX3 and
				// RY1..RY5 in that order.
				Object[] rule = new Object[] {new Long(appleID), judgement, 
				    new Long(rs.getLong(4)), new Long(rs.getLong(5)), new Long(rs.getLong(6)), 
				    new Long(rs.getLong(7)), new Long(rs.getLong(8)), new Long(rs.getLong(9)), 
				    new Long(rs.getLong(10)), new Long(rs.getLong(11))};
				rules.add(rule);
				// In check mode the loop stops after the first row, so the judgement of that row
				// is left unreset and is what the caller reads.
				if (check)
					break;
				// Each rule starts from a fresh default judgement; reusing the previous one would
				// carry its state and messages into the next rule.
				judgement = defaultJudgement(type);
			}
		}
		finally {
			if (rs != null)
				rs.close();
			if (st != null)
				st.close();
		}
		// If there are no rules and the default is positive, the default
		// judgement is returned as a rule of its own.
		if (check) {
			// When a rule was read, judgement is that rule's, so this only fires when no row
			// matched; a negative-default type then returns null instead.
			if ((rules == null) && judgement.isPositive()) {
				rules = new ArrayList();
				// This synthetic rule has only two slots, the null ID and the judgement, unlike
				// the ten-slot rows above, so callers indexing past slot 1 must test for a null ID
				// first.
				rules.add(new Object[] {null, judgement});
			}
		}
		return rules;
	}
		
	/**
	 * Checks the first applicability rule of a type.
	 * @return true if the rule applies positively, or if there is no rule
	 * and the type defaults to positive; false otherwise 
	 */
	public boolean checkRule(
  		String type,
  		int revision,
  		long RX1,
  		long RX2,
  		long RX3,
		long RY1,
		long RY2,
		long RY3,
		long RY4, 
	  long RY5) throws RapException, SQLException {
		// Nested judges exist only inside secondaryRule, so primary() is true for top-level checks
		// and false for rules evaluated from a secondary clause; readRules filters on the PRIMARY
		// column accordingly.
		ArrayList rules = readRules(type, revision, primary(),
			RX1, RX2, RX3, RY1, RY2, RY3, RY4, RY5, true);
	  // Only the first rule matters here; readRules with check=true returns at most one entry, and
	  // null means no rule matched and the type defaults to negative.
	  return (rules != null) && 
	  	((CMJudgement) ((Object[]) rules.get(0))[1]).isPositive();
	}
	
	// Rule types H2, H3, XE, HN, C3 and C6 default to negative, all other
	// types to positive.
	private CMJudgement defaultJudgement(String type) {
		// The negative-default types are the serial-range ones and H2, H3, which take build and
		// catalog keys on the RX side; without a matching rule these never apply.
		boolean rulePositive = true; 
		if (type.equals("H2"))
			rulePositive = false;
		if (type.equals("XE"))
			rulePositive = false;
		if (type.equals("HN"))
			rulePositive = false;
		if (type.equals("C3"))
			rulePositive = false;
		if (type.equals("C6"))
			rulePositive = false;
		if (type.equals("H3"))
			rulePositive = false;
		return new CMJudgement(rulePositive);
	}

	// Evaluates a secondary clause of rule IDs joined by boolean operators.
	private CMJudgement evaluate(String clause) throws RapException, SQLException {
		String testClause = "";
		RapString line = new RapString(clause);
		while (line.length() > 0) {
			// Operators and parentheses are both delimiters and tokens, so "12&(13|!14)" yields
			// 12, &, (, 13, |, !, 14, ).
			String token = RapTokenizer.nextToken(line, "() |&!");
			if (token.equals("(") || token.equals(")") || token.equals("&") || 
			    token.equals("|") || token.equals("!"))
				// This token is a boolean operator, so pass it along.
				testClause += token;
			else
				// This token is a rule ID (APPLEID), so replace it by the
				// judgement of that rule.
				testClause += RapBoolean.charBoolean(secondaryRule(Long.parseLong(token)));
		}
		boolean eval = false;
		try {
			eval = RapBoolean.evaluate(testClause);
		}
		catch (RapException e1) {
			// An unparsable boolean expression is handed to the Rap exception handler and leaves
			// eval false, so the clause counts as not satisfied.
			rap().handleException(e1);
		}
		// If the clause is not satisfied, then this rule does not apply.
		CMJudgement judgement = new CMJudgement(eval);
		if (!eval)
			judgement.addMessage("Interdependent rule applies: " + clause);
		return judgement;
	}
	
	// Secondary rules are applied just like normal test, using an internal
	// instance with the same applicability directives. 
	private boolean secondaryRule(long appleID) throws RapException, SQLException {
		// The nested judge records this judge as its parent, which makes it read non-primary rules
		// only.
		CMApplicabilityJudge secondary = new CMApplicabilityJudge(rap(), this);
		secondary.setApplicabilityDirectives(iInstallPathDir, iConfigurationDir, iSerialEffectivityDir);
		// This assumes the rule ID exists; a missing row would make type null and the equals calls
		// below would throw.
		String type = rap().query("select APPLETYPE from PLUSACMAPPLE" +
			" where PLUSACMAPPLEID = " + appleID);
		CMJudgement judgement = null;
		if (type.equals("X1") ||
			type.equals("XF") ||
			type.equals("XE")) {
			// Each branch reuses the context saved by the last public check; if any value that
			// check needs was never supplied, the secondary rule is taken as satisfied.
			if (iRXPathID == 0L ||
				iRXConfigID == 0L ||
				iRXCatID == 0L ||
				iRXSerial == null ||
				iRYBuildID == 0L)
				// Missing data: assume the rule applies.
				return true;
			else	
				judgement = secondary.checkPosition(iRevision,
					iRXPathID, iRXConfigID, iRXCatID, iRXSerial, iRYBuildID);
		}
		else if (type.equals("X4") ||
			type.equals("X5")) {
			if (iRXPathID == 0L ||
				iRXConfigID == 0L ||
				iRYBuildID == 0L ||
				iRYLabelID == 0L)
				return true;
			else	
				judgement = secondary.checkLabel(iRevision,
					iRXPathID, iRXConfigID, iRYBuildID, iRYLabelID);
		}
		else if (type.equals("H1") ||
			     type.equals("H2") ||
			     type.equals("H3") ||
			     type.equals("HO") ||
			     type.equals("HN")) {
			if (iRXPathID == 0L ||
				iRXConfigID == 0L ||
				iRXCatID == 0L ||
				iRXSerial == null ||
				iRYBuildID == 0L ||
				m_RYCatID == 0L)
				return true;
			else	
				judgement = secondary.checkPart(iRevision,
					iRXPathID, iRXConfigID, iRXCatID, iRXSerial, iRYBuildID, m_RYCatID, true);
		}
		else if (type.equals("C1") ||
			     type.equals("C2") ||
			     type.equals("C3")) {
			if (iRXPathID == 0L ||
				iRXConfigID == 0L ||
				iRXCatID == 0L ||
				iRXSerial == null ||
				iRYBuildID == 0L ||
				m_RYCatID == 0L ||
				m_RYEventID == 0L)
				return true;
			else	
				judgement = secondary.checkEvent(iRevision,
					iRXPathID, iRXConfigID, iRXCatID, iRXSerial, iRYBuildID, m_RYCatID, m_RYEventID, true);
		}
		else if (type.equals("C4") ||
			     type.equals("C5") ||
			     type.equals("C6")) {
			if (iRXPathID == 0L ||
				iRXConfigID == 0L ||
				iRXCatID == 0L ||
				iRXSerial == null ||
				iRYBuildID == 0L ||
				iRYMeterID == 0L ||
				iRYFormulaID == 0L)
				return true;
			else	
				judgement = secondary.checkFormula(iRevision,
					iRXPathID, iRXConfigID, iRXCatID, iRXSerial, iRYBuildID, iRYMeterID, iRYFormulaID);
		}
		
		// A rule type not listed in any branch leaves judgement null and throws here.
		return judgement.isPositive();
	}



	/**
	 * Every coded result is a failing judgement carrying the text from message(), so and-ing it
	 * into a judgement makes that judgement negative.
	 */
	private static CMJudgement result(int code) {
		CMJudgement judgement = new CMJudgement(false);
		judgement.addMessage(message(code));
		return judgement;
	}
	
	/**
	 * Same as result(int) but with free text.
	 */
	private static CMJudgement result(String message) {
		CMJudgement judgement = new CMJudgement(false);
		judgement.addMessage(message);
		return judgement;
	}
	
	public static String message(int code) {
		// Codes group by level: -1..-3 Position, -4..-6 CM Item, -7..-9 Event, -21..-23 Formula,
		// -31..-32 Label, each in path, variation, serial order.
		switch (code) {
			case 0:
	 	  		return "Check is valid";
			case -1:  
	 	  		return "This Position is not valid for the Model's Path";
			case -2:  
	 	  		return "This Position is not valid for the Model's Variation";
			case -3:  
	 	  		return "This Position is not valid for the End Item's Serial";
			case -4:  
	 	  		return "This CM Item is not valid for the Model's Path";
			case -5:
				return "This CM Item is not valid for the Model's Variation";
			case -6:
				return "This CM Item is not valid for the End Item's Serial";
			case -7:
				return "This Maintenance Event is not valid for the Model's Path";
			case -8:
				return "This Maintenance Event is not valid for the Model's Variation";
			case -9:
				return "This Maintenance Event is not valid for the End Item's Serial";
			case -21:
				return "This Formula is not valid for the Model's Path";
			case -22:
				return "This Formula is not valid for the Model's ariation";
			case -23:
				return "This Formula is not valid for the End Item's Serial";
			case -31:
				return "This Label is not valid for the Model's Path";
			case -32:
				return "This Label is not valid for the Model's Variation";
			case -99: 
				return "Applicability Directives not set";
			default:  
	 	  		return "Unknown message code";
		}
	}

}
