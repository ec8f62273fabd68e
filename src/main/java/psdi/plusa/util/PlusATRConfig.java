/*
 * Collects the publications of active TRs that apply either to a catalog item being fitted or to a
 * build position, by querying TR catalog, build-item, model and build records through MXServer and
 * filtering the rows in Java. Each public entry point builds SqlFormat date filters and runs an
 * inoperative pass, then an operative pass, or a single mandatory pass, all adding to one list.
 * Each filter goes to a check method that walks the matching rows in date order. A row adds its
 * TR's publication only when the model serial ranges and the build/configuration record also match
 * and that TR is ACTIVE. No state is kept between calls.
 */
package psdi.plusa.util;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Utility class for checking TR overrides for a configuration: collects the publications of the active TRs
 * that apply to a particular position or catalog item.
 */
public class PlusATRConfig {

	/**
	 * Returns publications for catID: first from rows that make it inoperative by dateNow, then
	 * from rows naming it as the superseding item that is not yet operative. A publication can
	 * appear twice when two rows point at the same TR; an empty list means nothing applies.
	 */
	public static ArrayList overrideItem(MboRemote saOnOff, long catID, String eiSerial, 
			long modelID, long configID, long buildID, Date dateNow, psdi.security.UserInfo userInfo) throws MXException, RemoteException {
		ArrayList problems = new ArrayList();
		// The order of these two calls fixes the result order: inoperative publications come
		// before operative ones.
		problems = overrideInoperativeItem(saOnOff, catID, eiSerial, modelID, configID, buildID, dateNow, userInfo, problems);
		problems = overrideOperativeItem(saOnOff, catID, eiSerial, modelID, configID, buildID, dateNow, userInfo, problems);
		return problems;
	}
	
	private static ArrayList overrideInoperativeItem(MboRemote saOnOff, long catID, String eiSerial, 
			long modelID, long configID, long buildID, Date dateNow, psdi.security.UserInfo userInfo, ArrayList problems) throws RemoteException, MXException {
		SqlFormat sqf;
		// With no parent asset, any row already inoperative by dateNow counts. With a parent, a
		// row whose INOPERATIVEDATE is later than ONTIME counts only when VALIDUNTILREMOVED is
		// false. For example, with ONTIME on day 10, INOPERATIVEDATE on day 20 and dateNow on day
		// 30, the row is kept only if VALIDUNTILREMOVED is no.
		if ( saOnOff.getLong("PARENTASSETID") == 0 ) {
			sqf = new SqlFormat("CATID = :1 " + 
				"and INOPERATIVEDATE is not null " + 
				"and INOPERATIVEDATE <= :2");
			sqf.setLong(1, catID);
			sqf.setTimestamp(2, dateNow);
		} 
		else {
			sqf = new SqlFormat("CATID = :1 " + 
				"and INOPERATIVEDATE is not null " + 
				"and INOPERATIVEDATE <= :2 " + 
				"and (INOPERATIVEDATE <= :3 or VALIDUNTILREMOVED = :no)");
			sqf.setLong(1, catID);
			sqf.setTimestamp(2, dateNow);
			// :3 takes the fit time from the on/off record; the :no token is not bound by index
			// here and is left to SqlFormat.
			sqf.setTimestamp(3, saOnOff.getDate("ONTIME"));
			
		}

		return overrideCheckItem(saOnOff, catID, eiSerial, modelID, configID, buildID, dateNow, userInfo, problems, sqf, "INOPERATIVEDATE");
	}

	private static ArrayList overrideOperativeItem(MboRemote saOnOff, long catID, String eiSerial, 
			long modelID, long configID, long buildID, Date dateNow, psdi.security.UserInfo userInfo, ArrayList problems) throws RemoteException, MXException {
		// Selects rows where catID is the superseding item and its OPERATIVEDATE is still after
		// dateNow.
		SqlFormat sqf = new SqlFormat("SUPERSEDINGCATID = :1 " + 
			"and OPERATIVEDATE is not null " + 
			"and OPERATIVEDATE > :2");
		sqf.setLong(1, catID);
		sqf.setTimestamp(2, dateNow);
		return overrideCheckItem(saOnOff, catID, eiSerial, modelID, configID, buildID, dateNow, userInfo, problems, sqf, "OPERATIVEDATE");
	}
	
	private static ArrayList overrideCheckItem(MboRemote saOnOff, long catID, String eiSerial, 
			long modelID, long configID, long buildID, Date dateNow, psdi.security.UserInfo userInfo, ArrayList problems, SqlFormat sqf, String dateAttrName) throws RemoteException, MXException {
		// Walks the PLUSATRCAT rows chosen by sqf and appends the publication of each TR that
		// passes every filter; problems is changed in place and also returned.
		MboSetRemote trCatSet = MXServer.getMXServer().getMboSet("PLUSATRCAT", userInfo);
		trCatSet.setWhere(sqf.format());
		// Sorting on the date column that the caller filtered on makes publications append in
		// ascending date order.
		trCatSet.setOrderBy(dateAttrName);
		trCatSet.reset();
		for ( MboRemote trCat = trCatSet.moveFirst(); trCat != null; trCat = trCatSet.moveNext() ) {
			// The filters run from cheapest to dearest: the on/off record's own serial against
			// this row's expression, then the model serial ranges, then the build record. A
			// failing check skips the later queries.
			if ( overrideSerialInRange(saOnOff.getString("SERIAL"), trCat.getString("SREXPRESSION")) ) {
				if ( overrideModelSerials(trCat, modelID, eiSerial, userInfo) ) {
					if ( overridePositions(trCat, catID, configID, buildID, userInfo) ) {
						// Building SqlFormat on trCat binds :TRID from that row's TRID attribute.
						sqf = new SqlFormat(trCat, "PLUSATRID = :TRID and STATUS = 'ACTIVE'");
						MboSetRemote trSet = MXServer.getMXServer().getMboSet("PLUSATR", userInfo);
						trSet.setWhere(sqf.format());
						trSet.reset();
						// After reset, getMbo(0) yields the first row, or null when the TR is
						// missing or not ACTIVE, in which case nothing is added.
						MboRemote tr = trSet.getMbo(0);
						if (tr != null) problems.add(tr.getString("PUBLICATION"));
						trSet.close();
					}
				}
			}
		}
		trCatSet.close();
		return problems;
	}
	
	private static boolean overrideSerialInRange(String serial, String srExpression) throws RemoteException, MXException {
		boolean withinSerialRange = true;
		// An empty serial or an empty expression counts as in range, so a row without an
		// expression applies to every serial.
		if ( (!serial.equals("")) && (!srExpression.equals("")) ) {
			PlusACMSRExp cmSRExp = new PlusACMSRExp();
			cmSRExp.setExp(srExpression);
			withinSerialRange = cmSRExp.inRange(serial);
		}
		return withinSerialRange;
	}
	
	private static boolean overrideModelSerials(MboRemote trCatOrBuildItem, long modelID, String eiSerial, psdi.security.UserInfo userInfo) throws RemoteException, MXException {
		//Searching through serial ranges

		SqlFormat sqf = new SqlFormat("TRID = :1 and MODELID = :2"); 
		sqf.setLong(1, trCatOrBuildItem.getLong("TRID"));
		sqf.setLong(2, modelID);

		MboSetRemote trModelSet = MXServer.getMXServer().getMboSet("PLUSATRMODEL", userInfo);
		trModelSet.setWhere(sqf.format());
		trModelSet.reset();
		// Starting true means a TR with no PLUSATRMODEL rows for this model applies to any serial.
		// Otherwise the loop stops at the first matching row. If none match, the result is the
		// last row's false. For example, rows whose results are false then true give true, and
		// false then false give false.
		boolean bApplicable = true;
		for ( MboRemote trModel = trModelSet.moveFirst(); trModel != null; trModel = trModelSet.moveNext() )
		{
			// for each of the serial expressions, look for a match
			bApplicable = overrideSerialInRange(eiSerial, trModel.getString("SREXPRESSION"));
			if ( bApplicable )
				break;
		}
		trModelSet.close();
		return bApplicable;
	}
	
	/**
	 * True only when a PLUSATRBUILD row ties this TR to exactly this catID, buildID and configID;
	 * only the row's existence is checked.
	 */
	private static boolean overridePositions(MboRemote trCat, long catID, long configID, long buildID, psdi.security.UserInfo userInfo) throws RemoteException, MXException {
		SqlFormat sqf = new SqlFormat("TRID = :1 and CATID = :2 and BUILDID = :3 and CONFIGID = :4");
		sqf.setLong(1, trCat.getLong("TRID"));
		sqf.setLong(2, catID);
		sqf.setLong(3, buildID);
		sqf.setLong(4, configID);

		MboSetRemote trBuildSet = MXServer.getMXServer().getMboSet("PLUSATRBUILD", userInfo);
		trBuildSet.setWhere(sqf.format());
		trBuildSet.reset();
		boolean found = (trBuildSet.getMbo(0) != null);
		trBuildSet.close();
		return found;
	}
	
	/**
	 * Same two passes as overrideItem, but keyed on a build item ID through PLUSATRBUILDITEM rows.
	 */
	public static ArrayList overridePosition(MboRemote saOnOff, long buildItemID, String eiSerial, 
		long modelID, long configID, long buildID, Date dateNow, psdi.security.UserInfo userInfo) throws MXException, RemoteException {
		ArrayList problems = new ArrayList();
		problems = overrideInoperativePosition(saOnOff, buildItemID, eiSerial, modelID, configID, buildID, dateNow, userInfo, problems);
		problems = overrideOperativePosition(saOnOff, buildItemID, eiSerial, modelID, configID, buildID, dateNow, userInfo, problems);
		return problems;
	}
	
	private static ArrayList overrideInoperativePosition(MboRemote saOnOff, long buildItemID, String eiSerial, 
		long modelID, long configID, long buildID, Date dateNow, psdi.security.UserInfo userInfo, ArrayList problems) throws MXException, RemoteException {
		SqlFormat sqf;
		// A null saOnOff is accepted and tested first, so getLong is never called on it.
		if (saOnOff == null) {
			sqf = new SqlFormat("BUILDITEMID = :1 " + 
			"and INOPERATIVEDATE is not null " + 
			"and INOPERATIVEDATE <= :2");
			sqf.setLong(1, buildItemID);
			sqf.setTimestamp(2, dateNow);
		} else {
			// If either asset ID is 0, the ONTIME and VALIDUNTILREMOVED condition is dropped and
			// only dateNow limits the rows.
			if ( saOnOff.getLong("ASSETID") == 0 || saOnOff.getLong("PARENTASSETID") == 0 ) {
				sqf = new SqlFormat("BUILDITEMID = :1 " + 
					"and INOPERATIVEDATE is not null " + 
					"and INOPERATIVEDATE <= :2");
				sqf.setLong(1, buildItemID);
				sqf.setTimestamp(2, dateNow);
			} 
			else {
				sqf = new SqlFormat("BUILDITEMID = :1 " + 
					"and INOPERATIVEDATE is not null " + 
					"and INOPERATIVEDATE <= :2 " + 
					"and (INOPERATIVEDATE <= :3 or VALIDUNTILREMOVED = :no)");
				sqf.setLong(1, buildItemID);
				sqf.setTimestamp(2, dateNow);
				sqf.setTimestamp(3, saOnOff.getDate("ONTIME"));

			}
		}

		// The position path passes no on/off record, so no serial check is made against the row's
		// own expression.
		return overrideCheckPosition(eiSerial, modelID, configID, buildID, userInfo, problems, sqf, "INOPERATIVEDATE");
	}

	private static ArrayList overrideOperativePosition(MboRemote saOnOff, long buildItemID, String eiSerial, 
		long modelID, long configID, long buildID, Date dateNow, psdi.security.UserInfo userInfo, ArrayList problems) throws RemoteException, MXException {
		SqlFormat sqf = new SqlFormat("BUILDITEMID = :1 " + 
			"and OPERATIVEDATE is not null " + 
			"and OPERATIVEDATE > :2");
		sqf.setLong(1, buildItemID);
		sqf.setTimestamp(2, dateNow);

		return overrideCheckPosition(eiSerial, modelID, configID, buildID, userInfo, problems, sqf, "OPERATIVEDATE");
	}

	/**
	 * Like overrideCheckItem but over PLUSATRBUILDITEM rows, with the model serial check and the
	 * build/configuration check only.
	 */
	private static ArrayList overrideCheckPosition(String eiSerial, long modelID, long configID, long buildID, psdi.security.UserInfo userInfo, ArrayList problems, SqlFormat sqf, String dateAttrName) throws RemoteException, MXException {
		MboSetRemote trBuildItemSet = MXServer.getMXServer().getMboSet("PLUSATRBUILDITEM", userInfo);
		trBuildItemSet.setWhere(sqf.format());
		trBuildItemSet.setOrderBy(dateAttrName);
		trBuildItemSet.reset();
		for ( MboRemote trBuildItem = trBuildItemSet.moveFirst(); trBuildItem != null; trBuildItem = trBuildItemSet.moveNext() ) {
			if ( overrideModelSerials(trBuildItem, modelID, eiSerial, userInfo) ) {
				// This calls the three-argument overload, so only build and configuration must
				// match, not a catalog ID.
				if ( overridePositions(trBuildItem, configID, buildID, userInfo) ) {
					sqf = new SqlFormat(trBuildItem, "PLUSATRID = :TRID and STATUS = 'ACTIVE'");
					MboSetRemote trSet = MXServer.getMXServer().getMboSet("PLUSATR", userInfo);
					trSet.setWhere(sqf.format());
					trSet.reset();
					MboRemote tr = trSet.getMbo(0);
					if (tr != null) problems.add(tr.getString("PUBLICATION"));
					trSet.close();
				}
			}
		}
		trBuildItemSet.close();
		return problems;
	}
	
	/**
	 * True when some PLUSATRBUILD row links this row's TRID to the given build and configuration.
	 */
	private static boolean overridePositions(MboRemote trBuildItem, long configID, long buildID, psdi.security.UserInfo userInfo) throws RemoteException, MXException {
		SqlFormat sqf = new SqlFormat("TRID = :1 and BUILDID = :2 and CONFIGID = :3");
		sqf.setLong(1, trBuildItem.getLong("TRID"));
		sqf.setLong(2, buildID);
		sqf.setLong(3, configID);

		MboSetRemote trBuildSet = MXServer.getMXServer().getMboSet("PLUSATRBUILD", userInfo);
		trBuildSet.setWhere(sqf.format());
		trBuildSet.reset();
		boolean found = (trBuildSet.getMbo(0) != null);
		trBuildSet.close();
		return found;
	}
	
	/**
	 * Returns publications for TRs on this build item that have reached MANDATORYDATE while the
	 * item is operative and not yet inoperative at dateNow. The results are ordered by
	 * MANDATORYDATE.
	 */
	public static ArrayList overrideMandatoryPosition(long buildItemID, String eiSerial, 
		long modelID, long configID, long buildID, Date dateNow, psdi.security.UserInfo userInfo) throws RemoteException, MXException {
		ArrayList problems = new ArrayList();
		// :2 appears four times and is bound once below, so every date test compares against the
		// same dateNow.
		SqlFormat sqf = new SqlFormat("BUILDITEMID = :1 " + 
			"and (OPERATIVEDATE is null or OPERATIVEDATE <= :2) " +
			"and (INOPERATIVEDATE is null or INOPERATIVEDATE > :2) " +
			"and MANDATORYDATE is not null " +
			"and MANDATORYDATE <= :2");
		sqf.setLong(1, buildItemID);
		sqf.setTimestamp(2, dateNow);
		problems = overrideCheckPosition(eiSerial, modelID, configID, buildID, userInfo, problems, sqf, "MANDATORYDATE");
		return problems;
	}

}
