/*
 * Collects the paths found for one model and saves each against that model id, in the order they
 * were added.
 */
package psdi.plusa.orapiranha;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class CMPathSet {

	private long iModelID;
	private ArrayList iPathSet;
	
	public CMPathSet(long modelID) {
		iPathSet = new ArrayList();
		iModelID = modelID; }
		
	public long getModelID() { return iModelID; }
		
	public void add(CMPath p) { iPathSet.add(p); }
	
	public void save() throws RapException, SQLException {
		Iterator i = iPathSet.iterator();
		while (i.hasNext()) ((CMPath)i.next()).save(iModelID); }
	
	}
