package psdi.plusa.util;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import psdi.app.system.CrontaskParamInfo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.CronTask;
import psdi.server.MXServer;
import psdi.server.MaxVarServiceRemote;
import psdi.server.SimpleCronTask;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Cron task that feeds assets to checkConfigurations, picking them by the RunMode parameter: queue
 * table, end items or uninstalled assets.
 */
public class PlusABDIServer extends SimpleCronTask implements CronTask
{
	MXLogger myLogger = MXLoggerFactory.getLogger("maximo.application.BDI");
	UserInfo userInfo;
	
	public void cronAction()
	{
		try
		{
			// Get the mode
			userInfo = getRunasUserInfo();
			// Only the first character counts, and case matters, so "c" matches no mode and does
			// nothing. An empty value throws and is caught below.
			char runMode = getParamAsString("RunMode").charAt(0);
			if (runMode=='C')
				processPlusAANTran();		// The "Continuous" code that processes PLUSAANTRAN
			else if (runMode=='E')
				processEndItems();		// The code that processes End Items
			else if (runMode=='S')
				processAssets();			// The code that processes uninstalled Assets
		}
		catch (Exception e)
		{
			// Any failure ends only this run; the next scheduled run starts over.
			System.out.println(e.getMessage());
			e.printStackTrace();
			if (myLogger.isDebugEnabled()) myLogger.debug(e);
		}
	}

	/**
	 * RunMode is the only parameter and defaults to C.
	 */
	public CrontaskParamInfo[] getParameters() throws MXException, RemoteException
	{
		// There is only one parameter ... the run mode
		String runMode = "RunMode";
		String def = "C";
		String descText = "C (runs continuously processing the PLUSAANTRAN table), "
							+ "E (processes End Item Assets that haven't been processed in 24 hours), "
							+ "S (processes uninstalled Assets that haven't been processed in 24 hours)";
		CrontaskParamInfo[] info = new CrontaskParamInfo[1];
		info[0] = new CrontaskParamInfo();
		info[0].setName(runMode);
		info[0].setDefault(def);
		info[0].setDescription(descText);
		return info;
	}

	/**
	 * The set is re-queried on every pass, so rows queued while this runs are also handled. The
	 * loop ends only when no row with priority above zero is left.
	 */
	private void processPlusAANTran() throws RemoteException, MXException
	{
		// This method is written as an infinite loop, because the code will only
		// exit when there are no PLUSAANTRAN records left
		while (true)
		{
			// Get a record from PLUSAANTRAN, delete it, and save
			MboSetRemote anTranSet = MXServer.getMXServer().getMboSet("PLUSAANTRAN", userInfo);
			anTranSet.setWhere("priority > 0");
			// plusaantranid breaks ties, so rows with equal priority come out oldest id first.
			anTranSet.setOrderBy("priority, plusaantranid");
			anTranSet.reset();
			MboRemote anTran = anTranSet.getMbo(0);
			if (anTran==null)
			{
				anTranSet.close();
				break;
			}
			long assetID = anTran.getLong("assetid");
			// The row is deleted and saved before the asset is processed. If processAsset throws,
			// that entry is already gone and the exception ends the whole loop.
			anTran.delete();
			anTranSet.save();
			anTranSet.close();
			// Process the asset
			processAsset(assetID);
		}
	}
	
	private void processEndItems() throws RemoteException, MXException
	{
		// Get the number of instances of the BDI application
		MaxVarServiceRemote maxVarService = (MaxVarServiceRemote) MXServer.getMXServer().lookup("MAXVARS");
		// Must be at least 1. Zero makes count % instances divide by zero once a row is returned,
		// and a negative value fails when the array is created.
		int instances = maxVarService.getInt("PLUSABDIINSTANCES", null);
		// Create an empty list of assets for each instance of the BDI application
		List[] assetGroups = new List[instances];
		for (int i=0; i<instances; i++)
			assetGroups[i] = new ArrayList();
		// Get a list of assets that need processing
		try	{
			Connection con = MXServer.getMXServer().getDBManager().getConnection(userInfo.getConnectionKey());
			Date now = MXServer.getMXServer().getDate();
			// Cutoff is 24 hours before the server date. A run at 10:00 skips assets whose status
			// was updated since 10:00 the day before.
			now.setTime(now.getTime() - 24*60*60*1000L);
			// Top-level assets (no parent) that are currently on (no offtime) and whose catalog
			// build indicator is 'E'.
			SqlFormat sqf = new SqlFormat("select a.assetid from asset a, plusasaonoff b, plusacmxcat c, plusacmbuild d " +
											"where a.assetid = b.assetid and b.parentassetid is null and b.offtime is null " +
											"and a.plusacatid = c.catid and c.builditemid = d.builditemid " +
											"and d.indicator = 'E' " +
											"and not exists (select 1 from plusaanbdistatus where assetid = a.assetid and updatedtime >= :1)");
			sqf.setTimestamp(1, now);
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try	{
				pstmt = con.prepareStatement(sqf.format());
				rs = pstmt.executeQuery();
				int count = 0;
				while (rs.next())
				{
					// Round-robin split. With 3 instances, rows 0,3,6 go to group 0 and rows 1,4,7
					// go to group 1.
					assetGroups[count % instances].add(new Long(rs.getLong(1)));
					count++;
				}
			}
			finally {
				if (rs!=null) rs.close();
				if (pstmt!=null) pstmt.close();
				MXServer.getMXServer().getDBManager().freeConnection(userInfo.getConnectionKey());
			}
		}
		catch (SQLException e)
		{
			// The threads are still started after an SQL error, using whatever groups were filled
			// before it, possibly all empty.
			System.out.println(e.getMessage());
			e.printStackTrace();
			if (myLogger.isErrorEnabled()) myLogger.error(e);
		}
		// Start the threads and wait for them to finish
		startEndItemThreads(instances, assetGroups);
	}

	/**
	 * One thread per group, all sharing this task's userInfo. Returns only after every thread has
	 * been joined.
	 */
	private void startEndItemThreads(int instances, List[] assetGroups)
	{
		// Start "instances" threads to process the lists of assets that were previously obtained
		Thread[] threads = new Thread[instances];
		for (int i=0; i<instances; i++)
		{
			Thread bdi = new Thread(new BDIThread(assetGroups[i]));
			threads[i] = bdi;
			bdi.start();
		}
		try
		{
			// Make sure that all threads have finished their processing before returning to the cron thread
			for (int i=0; i<instances; i++)
				threads[i].join();
		}
		catch (InterruptedException e)
		{
			// On interrupt the threads not yet joined keep running, but this method returns
			// without waiting for them.
			System.out.println(e.getMessage());
			e.printStackTrace();
			if (myLogger.isErrorEnabled()) myLogger.error(e);
		}
	}

	/**
	 * Processes one group in list order. The first exception stops the rest of this group only;
	 * the other threads go on.
	 */
	class BDIThread implements Runnable
	{
		private List assetGroup;

		BDIThread(List assetGroup)
		{
			this.assetGroup = assetGroup;
		}

		public void run() {
			try	{
				// Go through the list of assets and process them
				Iterator iter = assetGroup.iterator();
				while (iter.hasNext()) {
					Long assetID = (Long) iter.next();
					processAsset(assetID.longValue());
				}
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
				e.printStackTrace();
				if (myLogger.isErrorEnabled()) myLogger.error(e);
			}
		}
	}

	/**
	 * Same selection as processEndItems but for indicator 'S', run on the cron thread alone. The
	 * 24-hour window here comes from the database clock via sysdate-1.
	 */
	private void processAssets() throws RemoteException, MXException
	{
		// Get a list of assets that need processing
		try	{
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			Connection con = null;
			try	{
				con = MXServer.getMXServer().getDBManager().getConnection(userInfo.getConnectionKey());
				pstmt = con.prepareStatement("select a.assetid from asset a, plusasaonoff b, plusacmxcat c, plusacmbuild d " +
													"where a.assetid = b.assetid and b.parentassetid is null and b.offtime is null " +
													"and a.plusacatid = c.catid and c.builditemid = d.builditemid " +
													"and d.indicator = 'S' " +
													"and not exists (select 1 from plusaanbdistatus where assetid = a.assetid and updatedtime >= sysdate-1)");
				rs = pstmt.executeQuery();
				while (rs.next())
					processAsset(rs.getLong(1));
			}
			finally {
				if (rs!=null) rs.close();
				if (pstmt!=null) pstmt.close();
				if (con!=null) MXServer.getMXServer().getDBManager().freeConnection(userInfo.getConnectionKey());
			}
		}
		catch (SQLException e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
			if (myLogger.isErrorEnabled()) myLogger.error(e);
		}
	}

	/**
	 * Only the currently open on/off record is used. If the asset has gone off since it was
	 * selected, nothing happens.
	 */
	private void processAsset(long assetID) throws RemoteException, MXException
	{
		// Get the asset on/off history record where offtime is null
		MboSetRemote saOnOffSet = MXServer.getMXServer().getMboSet("PLUSASAONOFF", userInfo);
		SqlFormat sqf = new SqlFormat("assetid = :1 and offtime is null");
		sqf.setLong(1, assetID);
		saOnOffSet.setWhere(sqf.format());
		saOnOffSet.reset();
		MboRemote saOnOff = saOnOffSet.getMbo(0);
		if (saOnOff!=null)
		{
			PlusABDIServer.checkConfigurations(saOnOff);
		}
		saOnOffSet.close();
	}
	
	/**
	 * Like checkConfigurations, but skips model/config pairs that already have an active status
	 * row (inactivetime null) for this asset.
	 */
	public static void checkMissingConfigurations(MboRemote saOnOff) throws RemoteException, MXException
	{
		// Get the asset
		MboRemote asset = saOnOff.getMboSet("ASSET").getMbo(0);
		// Nothing to match without an asset or a catalog id.
		if (asset==null || asset.isNull("PlusACatID")) return;
		
		// Loop through all model/config combinations for the Category and see if it exists for this asset
		try	{
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			Connection dbConn = null;
			try	{
				dbConn = MXServer.getMXServer().getDBManager().getConnection(saOnOff.getUserInfo().getConnectionKey());
				pstmt = dbConn.prepareStatement(
						"select distinct plusacmmodelid, configid from plusacmvbuild " +
						"where plusacacatid = " + asset.getLong("plusacatid") + " "+
						// Exclude "implying" builds
						"and abstract = 0 and not exists(select 1 from plusacmbuild where plusacmbuildid = buildid and indicator = 'I') " +
						"and not exists (select 1 from plusaanbdistatus where assetid = " + asset.getLong("assetid") + " and modelid=plusacmmodelid and configid=plusacmvbuild.configid and inactivetime is null)");
						

				rs = pstmt.executeQuery();
				while (rs.next())
				{
					// Apply the candidate configurations
					new PlusABDIInterpreter(saOnOff, rs.getLong(1), rs.getLong(2), 'U');
				}
			}
			finally {
				if (rs!=null) rs.close();
				if (pstmt!=null) pstmt.close();
				if (dbConn!=null) MXServer.getMXServer().getDBManager().freeConnection(saOnOff.getUserInfo().getConnectionKey());
			}
		}
		catch (SQLException e)
		{
			// SQL errors are printed and swallowed, so the caller cannot tell a failed query from
			// one with no rows.
			e.printStackTrace();
		}
	}

	/**
	 * Applies every non-abstract, non-implying model/config of the asset's category, whether or
	 * not a status row already exists.
	 */
	public static void checkConfigurations(MboRemote saOnOff) throws RemoteException, MXException
	{
		// Get the asset
		MboRemote asset = saOnOff.getMboSet("ASSET").getMbo(0);
		if (asset==null || asset.isNull("PlusACatID")) return;
		// Loop through all model/config combinations for the Category
		try	{
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			Connection dbConn = null;
			try	{
				dbConn = MXServer.getMXServer().getDBManager().getConnection(saOnOff.getUserInfo().getConnectionKey());
				// Exclude "implying" builds
				pstmt = dbConn.prepareStatement(
						"select distinct plusacmmodelid, configid from plusacmvbuild " +
						"where plusacacatid = " + asset.getLong("plusacatid") + " "+
						"and abstract = 0 and not exists(select 1 from plusacmbuild where plusacmbuildid = buildid and indicator = 'I')");
				// The interpreter object is not kept, so any effect comes from its constructor
				// alone.
				rs = pstmt.executeQuery();
				while (rs.next()) {
					// Apply the candidate configurations
					new PlusABDIInterpreter(saOnOff, rs.getLong(1), rs.getLong(2), 'U');
				}
			}
			finally {
				if (rs!=null) rs.close();
				if (pstmt!=null) pstmt.close();
				if (dbConn!=null) MXServer.getMXServer().getDBManager().freeConnection(saOnOff.getUserInfo().getConnectionKey());
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
}
