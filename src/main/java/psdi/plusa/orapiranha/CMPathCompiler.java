/*
 * Recomputes the stored paths. The constructor deletes all path and step rows, rebuilds every
 * model and commits, handing any exception to rap().handleException. For one model, rebuildModel
 * marks its stored paths inactive, walks depth-first through the builds that link to it, and
 * collects every path it reaches in a CMPathSet. Saving the set then reactivates the paths that
 * were found again or writes new ones.
 */
package psdi.plusa.orapiranha;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CMPathCompiler extends RapLogic {
	
	public CMPathCompiler(Rap rap) {
		super(rap); start(); }
		
	private void start() {
		try {
			rap().update("delete from PLUSACMPath");
			rap().update("delete from PLUSACMStep");
			rebuild(rap());
			rap().commit();
			}
		catch (Exception e) { rap().handleException(e); }}
	
	public static void rebuild(Rap rap) throws RapException, SQLException {
		Statement st = rap.dbStatement();
		ResultSet rs = st.executeQuery(
			"select PLUSACMModelID"+
			" from PLUSACMModel");
		while (rs.next())
			rebuildModel(rap,rs.getLong(1));
		rs.close();
		st.close(); }
		
	public static void rebuildModel(Rap rap, long modelID) throws RapException, SQLException {
		// Paths are deactivated before saving, so only paths found again by this walk end with
		// Active = 1.
		rap.update("update PLUSACMPath"+
					" set Active = 0"+
					" where ModelID = "+modelID);
		CMPathSet pathset = new CMPathSet(modelID);
		build(rap,pathset,new CMPath(rap),0L,modelID);
		pathset.save(); }
			
	private static void build(Rap rap, CMPathSet ps, CMPath p, long buildID, long modelID) throws RapException, SQLException {
		p.add(buildID);
		// Every node reached adds its path, so each prefix, including the empty starting path, is
		// saved.
		ps.add(p);
		String SQL =
			"select distinct b.PLUSACMBuildID, b.ModelID"+
			" from PLUSACMBuild b, PLUSACMXCat c, PLUSACMConfig f, PLUSACMBuild b2"+
			" where b.Indicator = 'I'"+
			"   and c.BuildItemID = b.BuildItemID"+
			"   and f.CatID = c.CatID"+
			"   and b2.PLUSACMBuildID = f.BuildID"+
			"   and b2.ModelID = '"+modelID+"'";
		// This excludes builds of the model the walk started from, not of the current model passed
		// on in the recursion.
		SQL = SQL+" and b.ModelID <> "+ps.getModelID();
		Statement st = rap.dbStatement();
		ResultSet rs = st.executeQuery(SQL);
		while (rs.next()) build(rap,ps,p.clonePath(),rs.getLong(1),rs.getLong(2));
		rs.close();
		st.close(); }
		
		
	}
