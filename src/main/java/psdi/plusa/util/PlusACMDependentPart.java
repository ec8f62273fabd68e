/*
 * Checks dependent-part rules for a configuration and reports the first group of alternatives that
 * fails. CheckPart reads positive H2 rule rows for a required build position and category. For
 * each distinct rx build and category it records a DependentPart in a two-level map keyed by
 * "path:build", source first and then target. PerformPendingPartChecks reads that map later, so it
 * only has work after one or more CheckPart calls. A group of alternatives fails only when no
 * member passes. Its failure message is returned, and when a run id is given an XDP mapping row is
 * written for the dependent position.
 */
package psdi.plusa.util;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.plusa.app.plusasa.PlusASAServiceRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusACMDependentPart
{
	/**
	 * Created on first use. While it is null, no rule has been recorded and
	 * PerformPendingPartChecks returns null. Entries build up across every CheckPart call on this
	 * instance.
	 */
	private HashMap m_mapPathBuildIDs;			// Map (PathID,BuildID) -> Map (PathID,BuildID) -> Vector of DependentPart (data) (to be used for later checks)

	private UserInfo userInfo;					// user info

	public PlusACMDependentPart(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	/**
	 * Rows come newest revision first. Within the positive rows, the first row seen for each rx
	 * build and category pair supplies the apple id. For example, positive rows at revisions 3 and
	 * 1 for the pair 7/9 record only the revision-3 row. Negative rows are skipped entirely, so
	 * they never block a positive row for the same pair.
	 */
	public void CheckPart(int iRev,long pathID,long ryBuildID,long ryCatID,boolean bPrimary,long higherItemID)throws RemoteException,MXException
	{
		MboSetRemote cmAppleSet = MXServer.getMXServer().getMboSet("PLUSACMAPPLE",userInfo);
		SqlFormat sqf = new SqlFormat ("appletype = :1 and revision <= :2 and primary = :3 and ry1 = :4 and ry2 = :5");
		sqf.setObject (1, "PLUSACMAPPLE", "appletype", "H2");
		sqf.setInt (2, iRev);
		sqf.setBoolean (3, bPrimary);
		sqf.setLong (4, ryBuildID);
		sqf.setLong (5, ryCatID);
		cmAppleSet.setWhere (sqf.format());
		cmAppleSet.setOrderBy ("revision desc");
		cmAppleSet.reset();
		HashSet rxSet = new HashSet();
		for (MboRemote cmApple = cmAppleSet.moveFirst(); cmApple != null; cmApple = cmAppleSet.moveNext())
		{
			if (cmApple.getBoolean ("rulepositive"))
			{
				long rxBuildID = cmApple.getLong ("rx1");
				long rxCatID = cmApple.getLong ("rx2");
				// The key joins build and category, for example "7$9", so the same build with
				// another category is still added as a separate alternative.
				if (rxSet.add (rxBuildID + "$" + rxCatID))		// use Set to ensure uniqueness
				{
					AddDependentPart (cmApple.getLong ("plusacmappleid"), iRev, pathID, rxBuildID, rxCatID, ryBuildID, ryCatID, higherItemID);
				}
			}
		}
		cmAppleSet.close();
	}

	/**
	 * The target key holds only the path and rx build, not the category. Rules naming different
	 * categories for the same position therefore share one Vector and act as alternatives. For
	 * example, path 5, ry build 12 and rx build 30 file under "5:12" then "5:30".
	 */
	private void AddDependentPart (long appleID, int iRev, long pathID, long rxBuildID, long rxCatID, long ryBuildID, long ryCatID, long higherItemID) throws RemoteException, MXException
	{
		if (m_mapPathBuildIDs == null)
		{
			m_mapPathBuildIDs = new HashMap();
		}

		String sSource = pathID + ":" + ryBuildID;
		String sTarget = pathID + ":" + rxBuildID;

		if (!(m_mapPathBuildIDs.containsKey (sSource)))
		{
			m_mapPathBuildIDs.put (sSource, (new HashMap()));
		}

		HashMap mdp = (HashMap)(m_mapPathBuildIDs.get (sSource));
		if (!(mdp.containsKey (sTarget)))
		{
			mdp.put (sTarget, (new Vector()));
		}

		Vector vdp = (Vector)(mdp.get (sTarget));
		// Constructing the part may query serial ranges right away, so a database failure here
		// aborts CheckPart.
		DependentPart dp = new DependentPart (appleID, iRev, pathID, rxBuildID, rxCatID, ryBuildID, ryCatID, higherItemID);
		vdp.addElement (dp);
	}

  /**
   * performPendingPartChecks: On Occasions, we need to check dependent
   * part rules which we could not check at 'the time'.
   * @param bdiRunID
   */
	public String PerformPendingPartChecks(long bdiRunID) throws RemoteException, MXException
	{
		// Nothing was ever recorded, so there is nothing to fail.
		if (m_mapPathBuildIDs == null)
		{
			return null;
		}

		// HashMap order is unspecified, so when several groups fail, which message is returned is
		// not defined. Scanning stops at the first group that produces one.
		Iterator i1 = m_mapPathBuildIDs.entrySet().iterator();
		while (i1.hasNext())
		{
			Map.Entry e1 = (Map.Entry)i1.next();
			HashMap mdp = (HashMap)(e1.getValue());
			Iterator i2 = mdp.entrySet().iterator();
			while (i2.hasNext())
			{
				Map.Entry e2 = (Map.Entry)(i2.next());
				Vector vdp = (Vector)(e2.getValue());
				String sMessage = PendingPartChecks (vdp, bdiRunID);
				if (sMessage != null)
				{
					return sMessage;
				}
			}
		}
		return null;
	}

	/**
	 * A group passes as soon as any member passes. Only if every member fails does the second loop
	 * pick a message.
	 */
	private String PendingPartChecks (Vector vdp, long bdiRunID) throws RemoteException, MXException
	{
		Iterator i = vdp.iterator();
		while (i.hasNext())
		{
			DependentPart dp = (DependentPart)(i.next());
			boolean bCheckOK = dp.PendingPartCheck (bdiRunID);
			if (bCheckOK)
			{
				return null;
			}
		}
		// This uses messages set by the first loop. A part that failed without a message, because
		// no category or asset was found, is passed over. If no member has a message, null is
		// returned and the group counts as passing.
		i = vdp.iterator();
		while (i.hasNext())
		{
			DependentPart dp = (DependentPart)(i.next());
			if (dp.m_sNonComplianceMessage != null)
			{
				return dp.CreateXDP (bdiRunID);
			}
		}
		return null;
	}

	/**
	 * One alternative: the rx position and category required by the ry part on a path. It also
	 * holds the optional serial ranges and the message from its last failed check.
	 */
	private class DependentPart
	{
		private int m_iRev;
		private long m_sPathID;
		private long m_sRXBuildID;
		private long m_sRXCatID;
		private long m_sRYBuildID;
		private long m_sRYCatID;
		private long m_sHigherItemID;
		/**
		 * Stays null until PendingPartCheck fails with a catalog or serial mismatch. CreateXDP
		 * writes this text.
		 */
		private String m_sNonComplianceMessage;
		/**
		 * Both lists stay null unless the SE flag is set on the rule row. With null lists,
		 * PendingPartCheck skips the serial test.
		 */
		private Vector m_vSerialRangesPos;
		private Vector m_vSerialRangesNeg;

		public DependentPart (long appleID, int iRev, long pathID, long rxBuildID, long rxCatID, long ryBuildID, long ryCatID, long higherItemID) throws RemoteException, MXException
		{
			m_iRev = iRev;
			m_sPathID = pathID;
			m_sRXBuildID = rxBuildID;
			m_sRXCatID = rxCatID;
			m_sRYBuildID = ryBuildID;
			m_sRYCatID = ryCatID;
			m_sHigherItemID = higherItemID;
			if (PlusACMBooleanFlag.GetFlag (userInfo, "PLUSACMAPPLE", Long.toString (appleID), "SE"))
			{
				DependentPartSerialRanges();
			}
		}

		/**
		 * Loads H3 rows for this exact rx/ry pair, newest revision first. Ranges are de-duplicated
		 * by rx3, so the newest row for each range decides its sign. For example, range 44
		 * positive at revision 2 and negative at revision 1 lands only in the positive list.
		 */
		private void DependentPartSerialRanges() throws RemoteException, MXException
		{
			MboSetRemote cmAppleSet = MXServer.getMXServer().getMboSet("PLUSACMAPPLE",userInfo);
			SqlFormat sqf = new SqlFormat ("appletype = :1 and revision <= :2 and rx1 = :3 and rx2 = :4 and ry1 = :5 and ry2 = :6");
			sqf.setObject (1, "PLUSACMAPPLE", "appletype", "H3");
			sqf.setInt (2, m_iRev);
			sqf.setLong (3, m_sRXBuildID);
			sqf.setLong (4, m_sRXCatID);
			sqf.setLong (5, m_sRYBuildID);
			sqf.setLong (6, m_sRYCatID);
			cmAppleSet.setWhere (sqf.format());
			cmAppleSet.setOrderBy ("revision desc");
			cmAppleSet.reset();
			m_vSerialRangesPos = new Vector();
			m_vSerialRangesNeg = new Vector();
			HashSet srSet = new HashSet();
			for (MboRemote cmApple = cmAppleSet.moveFirst(); cmApple != null; cmApple = cmAppleSet.moveNext())
			{
				Long rxSerialRangeID = new Long (cmApple.getLong ("rx3"));
				if (srSet.add (rxSerialRangeID))
				{
					if (cmApple.getBoolean ("rulepositive"))
					{
						m_vSerialRangesPos.addElement (rxSerialRangeID);
					}
					else
					{
						m_vSerialRangesNeg.addElement (rxSerialRangeID);
					}
				}
			}
			cmAppleSet.close();
		}

		/**
		 * Finds the installed category and serial at the rx position for this run, first from a
		 * mapping row and otherwise from on/off records. It then compares the category and, when
		 * present, the serial ranges.
		 */
		private boolean PendingPartCheck (long bdiRunID) throws RemoteException, MXException
		{
			//
			// We need both the catid and serial-number from the build position required
			//
			// We are required to use the BDIMapping for the RX build (in the required path).
			//
			// If no BDIMapping exists, we have to resort to the PLUSASAONOFF for that build position
			//
			MboSetRemote anBDIMappingSet = MXServer.getMXServer().getMboSet("PLUSANBDIMAPPING",userInfo);
			SqlFormat sqf = new SqlFormat ("runid = :1 and buildid = :2 and pathid = :3");
			sqf.setLong (1, bdiRunID);
			sqf.setLong (2, m_sRXBuildID);
			sqf.setLong (3, m_sPathID);
			anBDIMappingSet.setWhere (sqf.format());
			anBDIMappingSet.reset();
			// Only the first matching mapping row is used.
			MboRemote anBDIMapping = anBDIMappingSet.getMbo (0);
			long catID;
			String serial;
			if (anBDIMapping != null)
			{
				catID = anBDIMapping.getLong ("catid");	// we store it, so easy
				serial = anBDIMapping.getString ("serial");
			}
			else
			{
				// With no mapping row, the installed asset is found through on/off records.
				// getAssetForBuild returns 0 when nothing matches; with no asset found, this fails
				// without a message.
				long assetID = getAssetForBuild();
				MboRemote asset = MXServer.getMXServer().getMboSet("ASSET",userInfo).getMboForUniqueId (assetID);
				if (asset == null)
				{
					return false;
				}
				catID = asset.getLong ("plusacatid");
				serial = asset.getString ("serialnum");
			}
			// An unknown category fails without a message, so PendingPartChecks does not report
			// this part.
			if (catID == 0)
			{
				return false;
			}
			// Set before returning so the second loop of PendingPartChecks can report this part.
			if (m_sRXCatID != catID)
			{
				m_sNonComplianceMessage = "Part " + GetPart(m_sRYCatID) + " has a dependency on Part " + GetPart(m_sRXCatID) + " in Position " + GetPosition(m_sRXBuildID) + ".  This dependency check FAILED.";
				return false;
			}
			//
			// Check that we have a valid serial-number
			//
			if (m_vSerialRangesPos == null)
			{
				// No serial-range rule applies, so a category match is enough.
				return true;
			}
			// A pass needs the serial inside a positive range and outside every negative range. An
			// empty positive list therefore always fails. Ranges whose PLUSACACATSR row is missing
			// are skipped.
			boolean bSEPos = false;
			Iterator iPos = m_vSerialRangesPos.iterator();
			while (iPos.hasNext())
			{
				Long serialRangeID = (Long)(iPos.next());
				MboRemote caCatSR = MXServer.getMXServer().getMboSet("PLUSACACATSR",userInfo).getMboForUniqueId (serialRangeID);
				if (caCatSR != null)
				{
					PlusACMSRExp cmSRExp = new PlusACMSRExp();
					cmSRExp.setExp (caCatSR.getString ("srexpression"));
					if (cmSRExp.inRange (serial))
					{
						bSEPos = true;
						// The first existing range that contains the serial is enough; later
						// ranges in the list are not consulted.
						break;
					}
				}
			}
			boolean bSENeg = false;
			Iterator iNeg = m_vSerialRangesNeg.iterator();
			while (iNeg.hasNext())
			{
				Long serialRangeID = (Long)(iNeg.next());
				MboRemote caCatSR = MXServer.getMXServer().getMboSet("PLUSACACATSR",userInfo).getMboForUniqueId (serialRangeID);
				if (caCatSR != null)
				{
					PlusACMSRExp cmSRExp = new PlusACMSRExp();
					cmSRExp.setExp (caCatSR.getString ("srexpression"));
					if (cmSRExp.inRange (serial))
					{
						bSENeg = true;
						break;
					}
				}
			}
			// For example, a serial inside positive range 44 and inside no negative range passes.
			// The same serial also inside a negative range fails.
			if (bSEPos && !bSENeg)
			{
				return true;
			}
			m_sNonComplianceMessage = "Part " + GetPart(m_sRYCatID) + " has a dependency on Part " + GetPart(m_sRXCatID) + " in Position " + GetPosition(m_sRXBuildID) + ".  This dependency check succeeded.\nHowever, the Part " + GetPart(m_sRXCatID) + " has a Serial Number of " + serial + " which is INVALID for the Serial-Range effectivity rules specified.";
			return false;
		}

		/**
		 * With run id 0 nothing is written and only the message is returned. Otherwise the mapping
		 * row of the ry position, the dependent part, is copied as an XDP row with the message.
		 * After that, every OK row for that asset in this run is deleted.
		 */
		private String CreateXDP (long bdiRunID) throws RemoteException, MXException
		{
			if (bdiRunID == 0)
			{
				return m_sNonComplianceMessage;
			}

			MboSetRemote anBDIMappingSet = MXServer.getMXServer().getMboSet("PLUSANBDIMAPPING",userInfo);
			SqlFormat sqf = new SqlFormat ("runid = :1 and buildid = :2 and pathid = :3");
			sqf.setLong (1, bdiRunID);
			sqf.setLong (2, m_sRYBuildID);
			sqf.setLong (3, m_sPathID);
			anBDIMappingSet.setWhere (sqf.format());
			anBDIMappingSet.reset();
			MboRemote anBDIMapping = anBDIMappingSet.getMbo (0);
			if (anBDIMapping != null)
			{
				long assetID = anBDIMapping.getLong ("assetid");
				String sSeq = anBDIMapping.getString ("seq");
				long bdiCheckID = anBDIMapping.getLong ("bdicheckid");
				// If an active XDP row from another run was found, it has already been moved into
				// this run, so no copy is made.
				if (!(XDPExists (bdiRunID, bdiCheckID, assetID, sSeq)))
				{
					// The copy lives in the same set, so the save below persists only the new XDP
					// row before the set is reused for the delete.
					anBDIMapping = anBDIMapping.copy (anBDIMappingSet);
					anBDIMapping.setValue ("map", "XDP", MboConstants.NOACCESSCHECK);
					anBDIMapping.setValue ("narrative", m_sNonComplianceMessage, MboConstants.NOACCESSCHECK);
					anBDIMappingSet.save();
				}

				sqf = new SqlFormat ("assetid = :1 and runid = :2 and map = :3");
				sqf.setLong (1, assetID);
				sqf.setLong (2, bdiRunID);
				sqf.setObject (3, "PLUSANBDIMAPPING", "MAP", "OK");
				anBDIMappingSet.setWhere (sqf.format());
				anBDIMappingSet.reset();
				anBDIMappingSet.deleteAll();
				anBDIMappingSet.save();
			}
			return m_sNonComplianceMessage;
		}

		/**
		 * Finds an active XDP row for the same asset and check that belongs to another run. If one
		 * exists, it is moved into this run with the current seq and message and saved, and the
		 * method returns true.
		 */
		private boolean XDPExists (long bdiRunID, long bdiCheckID, long assetID, String sSeq) throws RemoteException, MXException
		{
			boolean bXDPExists = false;
			SqlFormat sqf = new SqlFormat ("assetid = :1 and bdicheckid = :2 and runid != :3 and map = :4 and inactivetime is null");
			sqf.setLong (1, assetID);
			sqf.setLong (2, bdiCheckID);
			sqf.setLong (3, bdiRunID);
			sqf.setObject (4, "PLUSANBDIMAPPING", "MAP", "XDP");
			MboSetRemote anBDIMappingSet = MXServer.getMXServer().getMboSet("PLUSANBDIMAPPING",userInfo);
			anBDIMappingSet.setWhere (sqf.format());
			anBDIMappingSet.reset();
			MboRemote anBDIMapping = anBDIMappingSet.getMbo (0);
			if (anBDIMapping != null)
			{
				anBDIMapping.setValue ("RunID", bdiRunID, MboConstants.NOACCESSCHECK);
				anBDIMapping.setValue ("Seq", sSeq, MboConstants.NOACCESSCHECK);
				anBDIMapping.setValue ("narrative", m_sNonComplianceMessage, MboConstants.NOACCESSCHECK);
				anBDIMappingSet.save();
				bXDPExists = true;
			}
			return bXDPExists;
		}

		//
		// Use the Onoff table to get assetID, then assetMbo mbo to get catID/SerialNum
		//
		private long getAssetForBuild()throws RemoteException, MXException
		{
			// The service returns the children of the higher item as text. That text is placed
			// directly inside the in clause below.
			PlusASAServiceRemote saService = (PlusASAServiceRemote) MXServer.getMXServer().lookup("PLUSASA");
			String children = saService.getChildren(m_sHigherItemID, MXServer.getMXServer().getDate(), userInfo);

			long assetID = 0;
			// The rx build row supplies lcn and alc. The asset is the first child that is
			// currently installed (offtime null) with both values. Zero is returned if there is no
			// build row or no match.
			MboRemote cmBuild = MXServer.getMXServer().getMboSet("PLUSACMBUILD", userInfo).getMboForUniqueId(m_sRXBuildID);
			if (cmBuild != null)
			{
				SqlFormat sqf = new SqlFormat(
						"assetid in (" + children + ") and offtime is null and lcn = :1 and alc = :2");
				sqf.setObject(1, "PLUSASAONOFF", "LCN", cmBuild.getString("lcn"));
				sqf.setObject(2, "PLUSASAONOFF", "ALC", cmBuild.getString("alc"));
				MboSetRemote saOnOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
				saOnOffSet.setWhere(sqf.format());
				saOnOffSet.reset();
				MboRemote saOnOff = saOnOffSet.getMbo(0);
				if (saOnOff != null)
				{
					assetID = saOnOff.getLong("assetid");
				}
			}
			return assetID;
		}
	}

	/**
	 * Any failure, including no matching row, returns null. String concatenation then shows that
	 * as "null" in the messages.
	 */
	private String GetPart (long catID)
	{
		try
		{
			MboSetRemote caCatSet = MXServer.getMXServer().getMboSet("PLUSACACAT",userInfo);
			SqlFormat sqf = new SqlFormat ("plusacacatid = :1");
			sqf.setLong (1, catID);
			caCatSet.setWhere (sqf.format());
			caCatSet.reset();
			return caCatSet.getMbo (0).getString ("part");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Swallows every exception so building a message never fails, but a lookup error yields null.
	 */
	private String GetPosition (long buildID)
	{
		try
		{
			return TryGetPosition (buildID);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Builds the text from the label and name of the build item. For example, label "A1", position
	 * "L" and name "Valve" give "A1, L (Valve)". An empty position gives "A1 (Valve)". It returns
	 * null when no build row matches.
	 */
	private String TryGetPosition (long buildID) throws RemoteException, MXException
	{
		MboSetRemote cmBuildSet = MXServer.getMXServer().getMboSet("PLUSACMBUILD",userInfo);
		SqlFormat sqf = new SqlFormat ("plusacmbuildid = :1");
		sqf.setLong (1, buildID);
		cmBuildSet.setWhere (sqf.format());
		cmBuildSet.reset();
		String sPosition = null;
		MboRemote cmBuild = cmBuildSet.getMbo (0);
		if (cmBuild != null)
		{
			String sLabel = cmBuild.getString ("plusacmbuilditem.plusacmlabel.label");
			String sPos = cmBuild.getString ("position");
			String sName = cmBuild.getString ("plusacmbuilditem.name");
			if (!(sPos.equals ("")))
			{
				sLabel = sLabel + ", " + sPos;
			}
			sPosition = sLabel + " (" + sName + ")";
		}
		return sPosition;
	}
}
