/*
 * Static helpers that find the formula for a meter. A static formula is looked up by meter name. A
 * dynamic one is found by resolving the meter ID, collecting distinct formula IDs from primary C4,
 * C5 and C6 rows for the build and meter, and keeping the one the applicability judge finds
 * positive. readFormula fetches formula text by ID, and getMeterNames pulls bracketed names out of
 * it.
 */
package psdi.plusa.orapiranha;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Vector;

public class CMFormula
{
	public static String getStaticFormula(Rap rap, String meterName)
		throws RapException
	{
		return rap.query("select Formula" +
			" from PLUSACMFormula" +
			" where Name = '" +
			(meterName == null ? null : meterName.replace("'", "''")) +
			"'");
	}
	
	// returns: PLUSACMFORMULAID
	public static long getDynamicFormulaID(Rap rap, int revision,
		long pathID, long configID, long endItemCatID, String endItemSerial,
		long buildID, String meterName)
		throws RapException, SQLException
	{
		// fetch the meter ID from the Meter table
		long meterID = rap.queryLong("select MeterID" +
			" from Meter" +
			" where MeterName = '" +
			(meterName == null ? null : meterName.replace("'", "''")) +
			"'");
		// fetch all PLUSACMFORMULAIDs
		String SQL = "select distinct RY3 " +
			" from PLUSACMApple" +
			" where AppleType in ('C4', 'C5', 'C6')" +
			"   and Primary = 1" +
			"   and RY1 = " +
			buildID +
			"   and RY2 = " +
			meterID;
		// The statement and result set are closed before the candidates are judged, so the judge's
		// own queries run with no open cursor from this method.
		Statement st = rap.dbStatement();
		ResultSet rs = st.executeQuery(SQL);
		Vector v = new Vector();
		while (rs.next())
			v.addElement(new Long(rs.getLong(1)));
		rs.close();
		st.close();
		// choose the formula ID
		return chooseApplicableFormula(rap, v, revision, pathID, configID, endItemCatID, endItemSerial,
			buildID, meterID);
	}
	
	// returns: PLUSACMFORMULAID, or 0 if none or more than one formula applies
	private static long chooseApplicableFormula(Rap rap, Vector v,
		int revision, long RXPathID, long RXConfigID, long RXCatID,
		String RXSerial, long RYBuildID, long RYMeterID)
		throws RapException, SQLException
	{
		// Zero means none found yet. Example: with candidates 5, 8 and 9 and only 8 positive, 8 is
		// returned; if 5 and 9 are both positive, 0 is returned on reaching 9.
		long formulaID = 0;
		CMApplicabilityJudge judge = new CMApplicabilityJudge(rap);
		Iterator i = v.iterator();
		while (i.hasNext())
		{
			long RYFormulaID = ((Long)i.next()).longValue();
			// Directives are set again before every candidate, so each check starts from the same
			// settings.
			judge.setApplicabilityDirectives(true, true, true);
			CMJudgement judgement = judge.checkFormula(revision,
				RXPathID, RXConfigID, RXCatID, RXSerial, RYBuildID,
				RYMeterID, RYFormulaID);
			if (!judgement.isPositive())
				continue;
			if (formulaID != 0)
				return 0;	// ambiguous: more than one applicable formula
			formulaID = RYFormulaID;
		}
		return formulaID;
	}
	
	// returns: FORMULA
	public static String readFormula(Rap rap, long formulaID)
		throws RapException, SQLException
	{
		return rap.query("select Formula" +
			" from PLUSACMFormula" +
			" where PLUSACMFormulaID = " +
			formulaID);
	}
	
	// returns an String array containing all the meter names found in the formula
	public static String[] getMeterNames(Rap rap, String formula)
		throws RapException, SQLException
	{
		// The array is sized by Rap.count of "[", and each name keeps its brackets. Example:
		// "A*[M1]+[M2]" finds p=2, q=5 giving "[M1]", then p=7, q=10 giving "[M2]".
		String[] ms = new String[Rap.count(formula, "[")];
		int i = 0;
		for (int x = 0; x < formula.length(); x++)
		{
			int p = formula.indexOf("[", x);
			if (p == -1)
				break;
			int q = formula.indexOf("]", x + 1);
			if (q == -1)
				break;
			ms[i++] = formula.substring(p, q + 1);
			x = q;
		}
		return ms;
	}
}
