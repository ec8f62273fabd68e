/*
 * Holds one path for a model as an ordered list of build ids and stores it in PLUSACMPath and
 * PLUSACMStep. add puts each new step at the front, so walking a model to build 12 and then to
 * build 7 leaves the list as [7, 12]. save first calls exists to look for a stored path with the
 * same steps and reactivates it; if none is found, write inserts new step rows and a path row.
 */
package psdi.plusa.orapiranha;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

public class CMPath extends RapLogic {
	
	private Vector iPathVector;
	
	public CMPath(Rap rap) {
		super(rap);
		iPathVector = new Vector(); }

	public CMPath(Rap rap, Vector v) {
		super(rap);
		iPathVector = v; }
		
	public void add(long step) {
		// Non-positive steps such as the 0 that starts each walk are ignored, so the starting path
		// has length 0.
		if (step > 0) iPathVector.insertElementAt(new Long(step), 0); }
		
	public CMPath clonePath() {
		// Vector.clone copies the element list, so steps added to the copy do not reach this path.
		return new CMPath(rap(), (Vector)iPathVector.clone()); }
		
	public void save(long modelID) throws RapException, SQLException {
		long pathID = exists(modelID);
		if (pathID > 0)
			rap().update("update PLUSACMPath"+
					" set Active = 1"+
					" where PLUSACMPathID = "+pathID);
		else
			write(modelID); }

	private long exists(long modelID) throws RapException, SQLException {
		String steps = "";
		Iterator i = iPathVector.iterator();
		int j = 0;
		while (i.hasNext()) {
			long buildID = ((Long)i.next()).longValue();
			// For the list [7, 12] this builds "<7><12>" with j = 2. That is the same string write
			// stores on the last step row, so one step row identifies the whole path.
			steps = steps+"<"+buildID+">";
			j++; }
		String SQL;
		// An empty path has no step rows, so only the model and Length 0 can match it.
		if (j == 0)
			SQL =
				"select PLUSACMPathID"+
				" from PLUSACMPath"+
				" where ModelID = "+modelID+
				"   and Length = 0";
		else
			SQL =
				"select p.PLUSACMPathID"+
				" from PLUSACMPath p, PLUSACMStep s"+
				" where p.ModelID = "+modelID+
				"   and p.Length = "+j+
				"   and s.PathID = p.PLUSACMPathID"+
				"   and s.Step = "+j+
				"   and s.PathSteps = '"+steps+"'";
		return rap().queryLong(SQL); }
		
	private void write(long modelID) throws RapException, SQLException {
		// The path id is taken first so every step row can point at it.
		long pathID = rap().getNextInSeq("PLUSACMPath");
		String steps = "";
		Iterator i = iPathVector.iterator();
		int j = 0;
		while (i.hasNext()) {
			long buildID = ((Long)i.next()).longValue();
			steps = steps+"<"+buildID+">";
			// Each step row stores the cumulative prefix of the path, for example "<7>" and then
			// "<7><12>".
			rap().update("insert into PLUSACMStep values ("+
				/* PLUSACMStepID */ rap().getNextInSeq("PLUSACMStep")+", "+
				/* PathID */ pathID+", "+
				/* Step */ (++j)+", "+
				/* PathSteps */ "'"+steps+"', "+
				/* BuildID */ buildID+", "+
				"'', "+
				"'')");
			}
		rap().update("insert into PLUSACMPath values ("+
			/* PathID */ pathID+", "+
			/* ModelID */ modelID+", "+
			/* Active */ 1+", "+
			/* Length */ j+", "+
			"'', "+
			"'')"); }
		
	}
