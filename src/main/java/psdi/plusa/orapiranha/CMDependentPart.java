package psdi.plusa.orapiranha;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CMDependentPart extends RapLogic
{
	public CMDependentPart(Rap rap)
	{
		super(rap);
	}

    /**
     * The result is positive only when every positively ruled build passes. A build whose asset is
     * not installed at asOfDateTime is skipped, not failed. Each build passes if its asset matches
     * any allowed category, and when serial ranges exist the serial must also fall in a positive
     * range and in no negative one.
     */
    public CMJudgement check(int revision, long RYBuildID, long RYCatID,
		long topAssetID, Date asOfDateTime)
		throws RapException, SQLException
	{
		// populate RX-VAL information: (1) build ID, (2) category ID, (3) serial range ID
		CMApplicabilityJudge judge = new CMApplicabilityJudge(rap());
		HashMap buildIDs = new HashMap();
		ArrayList rulesH2 = judge.readRules("H2", revision, true,
			0, 0, 0, RYBuildID, RYCatID, 0, 0, 0, false);
		if (rulesH2 != null)
		{
			Iterator itr1 = rulesH2.iterator();
			while (itr1.hasNext())
			{
				// load the RX-VAL build ID
				Object[] rule = (Object[])itr1.next();
				// Negative H2 rules contribute no build or category to check.
				if (!((CMJudgement)rule[1]).isPositive())
					continue;
				Long rx1 = (Long)rule[2];
				Long rx2 = (Long)rule[3];
				
				// setup the data structures to hold the category/serial-range information
				// for this particular RX-VAL build ID
				if (!buildIDs.containsKey(rx1))
					buildIDs.put(rx1, new HashMap());
				HashMap catIDs = (HashMap)buildIDs.get(rx1);
				if (!catIDs.containsKey(rx2))
					catIDs.put(rx2, new HashMap());
				HashMap serialRangeIDs = (HashMap)catIDs.get(rx2);
				
				// get the serial-ranges for the RX-VAL category ID
				ArrayList rulesH3 = judge.readRules("H3", revision, true,
					rx1, rx2, 0, RYBuildID, RYCatID, 0, 0, 0, false);
				if (rulesH3 != null)
				{
					Iterator itr2 = rulesH3.iterator();
					while (itr2.hasNext())
					{
						// add the RX-VAL serial-range ID
						rule = (Object[])itr2.next();
						boolean p = ((CMJudgement)rule[1]).isPositive();
						Long rx3 = (Long)rule[4];
						// A duplicate range ID overwrites the earlier entry, so the last rule read
						// decides its sign.
						serialRangeIDs.put(rx3, new Boolean(p));
					}
				}
			}
		}
		
		CMJudgement j1 = new CMJudgement();
		
		Iterator itr3 = buildIDs.entrySet().iterator();
		while (itr3.hasNext())
		{
			CMJudgement j2;
			Map.Entry e1 = (Map.Entry)itr3.next();
			long RXBuildID = ((Long)e1.getKey()).longValue();
			
			// get the RX-VAL part so that we can validate its RX-VALCAT-ID and serial number
			HashMap catIDs = (HashMap)e1.getValue();
			Object[] asset = getAssetAt(RXBuildID, topAssetID, asOfDateTime);
			if (asset == null)
				continue;
			long RXAssetCatID = ((Long)asset[0]).longValue();
			String RXAssetSerial = (String)asset[1];
			String assetNum = (String)asset[2];
			String position = (String)asset[3];
			
			// starts negative; a matching category (and valid serial) turns it positive
			j2 = new CMJudgement(dependencyFailureMessage(RYCatID,
				RXAssetCatID, assetNum, position));
			Iterator itr4 = catIDs.entrySet().iterator();
			while (itr4.hasNext())
			{
				Map.Entry e2 = (Map.Entry)itr4.next();
				long RXCatID = ((Long)e2.getKey()).longValue();
				HashMap serialRangeIDs = (HashMap)e2.getValue();
				
				CMJudgement j3;
				if (RXAssetCatID != RXCatID)
					continue;
				
				j3 = new CMJudgement();
				// With no serial ranges a matching category passes outright, because j3 is still
				// the default positive judgement.
				if (serialRangeIDs.size() > 0)
				{
					// serial-ranges exist, we have to check the serials along with the categories
					boolean inPos = false;
					boolean inNeg = false;
					Iterator itr5 = serialRangeIDs.entrySet().iterator();
					while (itr5.hasNext())
					{
						Map.Entry e3 = (Map.Entry)itr5.next();
						long RXSerialRangeID = ((Long)e3.getKey()).longValue();
						boolean p = ((Boolean)e3.getValue()).booleanValue();
						
						String sr = rap().query("select SREXPRESSION" +
							" from PLUSACACATSR" +
							" where PLUSACACATSRID = " +
							RXSerialRangeID);
						CMSRExp exp = new CMSRExp(sr);
						boolean inRange = exp.inRange(RXAssetSerial);
						if (p)
						{
							if (inRange)
								inPos = true;
						}
						else
						{
							if (inRange)
							{
								inNeg = true;
								// One matching negative range is enough to fail, so the remaining
								// ranges are not checked.
								break;
							}
						}
					}
					
					// success if at least one positive serial and not a negative one
					boolean success = (inPos && !inNeg);
					j3.update(success);
					if (!success)
					{
						// Drops the generic failure message so that only the serial-specific
						// message is reported.
						j2.clearMessages();
						j3.addMessage(invalidSerialMessage(RYCatID,
							RXAssetCatID, RXAssetSerial, assetNum, position));
					}
				}
				j2.or(j3);
				if (j2.isPositive())
					break;
			}
			// The overall result becomes negative if any checked build fails, and it collects that
			// build's messages.
			j1.and(j2);
		}
		return j1;
	}

	// returns: "CM Item A1234 has a dependency on Asset ABC11231935, CM Item A3456 in Position ENGINE1.  This dependency check FAILED."
	private String dependencyFailureMessage(long RYCatID, long RXAssetCatID,
		String assetNum, String position)
		throws RapException
	{
		String message = "CM Item " + getCMItem(RYCatID) +
			" has a dependency on Asset " + assetNum +
			", CM Item " + getCMItem(RXAssetCatID);
		if (position != null)
			message += " in Position " + position;
		return message += ".  This dependency check FAILED.";
	}
	
	// returns: "CM Item A1234 has a dependency on Asset ABC11231935, CM Item A3456 in Position ENGINE1.  This dependency check 
	//	succeeded.\nHowever, the Asset ABC11231935 has a Serial of 5464 which is INVALID for the Serial-Range effectivity rules
	//	specified."
	private String invalidSerialMessage(long RYCatID, long RXAssetCatID,
		String RXAssetSerial, String assetNum, String position)
		throws RapException
	{
		String message = "CM Item " + getCMItem(RYCatID) +
			" has a dependency on Asset " + assetNum +
			", CM Item " + getCMItem(RXAssetCatID);
		if (position != null)
			message += " in Position " + position;
		return message += ".  This dependency check succeeded.\nHowever, the Asset " +
			assetNum + " has a Serial of " + RXAssetSerial +
			" which is INVALID for the Serial-Range effectivity rules specified.";
	}

	private String getCMItem(long catID)
		throws RapException
	{
		return rap().query("select ITEM" +
			" from PLUSACACAT" +
			" where PLUSACACATID = " + catID);
	}

	// returns: a portable Object array,
	// [0] = <Long: PLUSACACATID>
	// [1] = <String: SERIALNUM>
	// [2] = <String: ASSETNUM>
	// [3] = <String: POSITION>
	private Object[] getAssetAt(long buildID, long topAssetID,
		Date asOfDateTime)
		throws RapException, SQLException
	{
		String SQL = "select b.LCN, m.LCNSTRUCTURE " +
			" from PLUSACMBUILD b, PLUSACMMODEL m" +
			" where b.PLUSACMBUILDID = " + buildID +
			"   and m.PLUSACMMODELID = b.MODELID";
		// Statements are closed on the normal paths only; a thrown SQLException leaves them open.
		Statement st = rap().dbStatement();
		ResultSet rs = st.executeQuery(SQL);
		if (!rs.next())
		{
			rs.close();
			st.close();
			return null;
		}
		
		// retrieve the LCN from the BUILD
		String LCN = rs.getString(1);
		// retrieve the LCN structure from the MODEL
		String LCNStructure = rs.getString(2);

		rs.close();
		st.close();
		
		// parse the LCN
		CMLCNControl ctrl = new CMLCNControl(LCNStructure, LCN);

		// fetch the Asset
		return getAssetAtLCN(topAssetID, asOfDateTime, ctrl, 1);
	}
	
	// returns a portable Object array,
	// [0] = <Long: PLUSACACATID>
	// [1] = <String: SERIALNUM>
	// [2] = <String: ASSETNUM>
	// [3] = <String: POSITION>
	private Object[] getAssetAtLCN(long assetID, Date asOfDateTime,
		CMLCNControl ctrl, int step)
		throws RapException, SQLException
	{
		String SQL = "select ASSETID, POSITION" +
			" from PLUSASAONOFF" +
			" where PARENTASSETID = " + assetID +
			"   and LCN = '";
		step++;
		// The query uses the cumulative LCN prefix up to this step, not just this step's segment.
		// step starts at 1 and is raised to 2 before the first query.
		String LCNToStep = ctrl.LCNToStep(step);
		SQL += (LCNToStep == null ? null : LCNToStep.replace("'", "''")) +
			"'" +
			"   and ONTIME <= " +
			RapDate.dbToDate(rap(), asOfDateTime) +
			" order by ONTIME desc";
		Statement st = rap().dbStatement();
		ResultSet rs = st.executeQuery(SQL);
		if (!rs.next())
		{
			rs.close();
			st.close();
			return null;
		}
		long childAssetID = rs.getLong(1);
		String childPosition = rs.getString(2);
		// A zero ASSETID, which is also what getLong returns for SQL NULL, means the position is
		// empty.
		if (childAssetID == 0L)
		{
			rs.close();
			st.close();
			return null;
		}
		rs.close();
		st.close();
		// Recursion depth equals the number of LCN steps. An LCN with a single step never
		// satisfies this check after the increment, so the search goes on to deeper padded steps
		// until no row is found.
		if (step == ctrl.steps())
			// get asset attributes
			return getAssetAttributes(childAssetID, childPosition);
		else
			// descend to the child asset at the next LCN step
			return getAssetAtLCN(childAssetID, asOfDateTime, ctrl, step);
	}

	// returns a portable Object array,
	// [0] = <Long: PLUSACACATID>
	// [1] = <String: SERIALNUM>
	// [2] = <String: ASSETNUM>
	// [3] = <String: POSITION>
	private Object[] getAssetAttributes(long assetID, String position)
		throws RapException, SQLException
	{
		Statement st = rap().dbStatement();
		ResultSet rs = st.executeQuery("select PLUSACATID, SERIALNUM, ASSETNUM" +
			" from ASSET" +
			" where ASSETID = " + assetID);
		// Assumes the asset row exists; the result of next() is not checked.
		rs.next();
		Long catID = new Long(rs.getLong(1));
		String serial = rs.getString(2);
		String assetNum = rs.getString(3);
		rs.close();
		st.close();
		return new Object[] {catID, serial, assetNum, position};
	}
}
