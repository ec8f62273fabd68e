/*
 * Backs a tree control with a RapHierarchicalMboSet. Selecting a node resolves its unique ID to a
 * tree node, stores it as currentMbo, and requeries an optional selected-node data source to that
 * ID. Paging, siblings, child counts, filters, sorts and update lists are all delegated to the
 * hierarchical set. Per instance, the bean keeps the root, selected and last-selected node IDs, a
 * cached tree string, and a map of tree updates that setRootNodeID clears. appUID remembers which
 * application record the tree was last set up for.
 */
package psdi.plusa.webclient.beans.common;

import java.rmi.RemoteException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValueData;
import psdi.plusa.mbo.RapHierarchicalMboSet;
import psdi.plusa.mbo.RapHierarchicalMboSetRemote;
import psdi.plusa.mbo.RapTreeUpdate;
import psdi.server.MXServer;
import psdi.server.MaxVarServiceRemote;
import psdi.util.MXException;
import psdi.webclient.beans.common.TreeControlBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.RequestHandler;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusATreeControlBean extends TreeControlBean
{
	/**
	 * Set by selectnode and read by subclasses to know the chosen node. Null means nothing is
	 * selected.
	 */
	protected MboRemote currentMbo;
	protected String rootNodeID;
	protected String lastSelectedNodeID;
	protected String selectedNodeID;
	protected String cachedTree;
	protected long appUID;
	/**
	 * Keyed by update key and type joined with "|", so a later update with the same key and type
	 * replaces the earlier one.
	 */
	protected HashMap updates = new HashMap();

	public PlusATreeControlBean()
	{
		rootNodeID = "";
		lastSelectedNodeID = null;
		selectedNodeID = null;
		cachedTree = "";
	}

	// TreeControlBean function
	protected void initialize() throws MXException, RemoteException
	{
		super.initialize();

		// Runs only when the application's record ID differs from the one last seen. Clearing the
		// selection moves the old ID into lastSelectedNodeID, which getSelectedNodeID still falls
		// back to.
		if (appUID != app.getAppBean().getUniqueIdValue())
		{
			this.appUID = app.getAppBean().getUniqueIdValue();

			// Clear the selected node and its data source
			this.setSelectedNodeID(null);
			String selectedNodeDataSrc = sessionContext.getCurrentEventHandler().getProperties().getString("selectednodedatasrc", "");

			if (!selectedNodeDataSrc.equals(""))
			{
				ControlHandler ch = RequestHandler.findHandler(sessionContext, selectedNodeDataSrc);
				DataBean b = Utility.getDataSource(sessionContext, ch);
				try
				{
					// A failure while clearing is printed and ignored, so initialization still
					// completes.
					b.clearBean();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	// TreeControlBean function
	public int selectnode() throws MXException, RemoteException
	{
		WebClientEvent event = sessionContext.getCurrentEvent();
		String newobjectname = sessionContext.getRequest().getParameter("property");
		String newuniqueidvalue = event.getValueString();
		if (!Utility.isNull(newobjectname))
			objectname = newobjectname;
		// The inherited selection runs only with both an object name and a non-empty ID. The ID is
		// stored even when it is empty.
		if (newobjectname != null && newuniqueidvalue != null && !newuniqueidvalue.equals(""))
		{
			super.selectnode();
		}
		
		this.uniqueidvalue = newuniqueidvalue;

		try
		{
			// An empty ID falls back to the unique ID of the set's first row, or to "0" when the
			// set has no rows.
			if (Utility.isNull(uniqueidvalue))
			{
				MboRemote sa = getMbo(0);
				if (sa != null)
					this.uniqueidvalue = "" + sa.getUniqueIDValue();
				else
					this.uniqueidvalue = "0";
			}
			
			// Parsing uses the default locale, so with a grouping comma "1,234" becomes 1234. A
			// ParseException leaves currentMbo and the data source unchanged, and the handler
			// still returns 1.
			long uniqueid = NumberFormat.getInstance().parse(uniqueidvalue).longValue();
			currentMbo = getMboForUniqueId(uniqueid);
			sessionContext.getCurrentEventHandler().getProperties().setPropertyValue("uniqueidvalue", uniqueidvalue);
			updateSelectedDataSrc(uniqueidvalue);
		}
		catch (ParseException pe)
		{
		}
		return 1;
	}

	public void updateSelectedDataSrc(String uniqueidvalue) throws MXException
	{
		String selectedNodeDataSrc = sessionContext.getCurrentEventHandler().getProperties().getString("selectednodedatasrc", "");

		if (!selectedNodeDataSrc.equals(""))
		{
			ControlHandler ch = RequestHandler.findHandler(sessionContext, selectedNodeDataSrc);
			DataBean b = Utility.getDataSource(sessionContext, ch);
			try
			{
				// Pending rows are saved before the requery. Save errors of MXException type reach
				// the user; other exceptions are printed and skipped.
				if (b.count() > 0)
					b.save();
				// The ID is normalised through parsing, so "1,234" becomes "1234" before it is
				// used as the QBE value.
				uniqueidvalue = NumberFormat.getInstance().parse(uniqueidvalue).toString();
				// Sharing the tree set's owner lets the requeried rows relate to the same parent
				// record. After the reset, the first match becomes the current row.
				b.getMboSet().setOwner(getMboSet().getOwner());
				b.setQbe(b.getUniqueIdName(), uniqueidvalue);
				b.reset();
				if (b.count() > 0)
					b.setCurrentRow(0);
				sessionContext.queueRefreshEvent();
			}
			catch (MXException e)
			{
				// A save that fails, for example on a required field left empty, is shown to the user.
				throw e;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void setRootNodeID(String newID)
	{
		this.rootNodeID = newID;
		// A new root starts an empty update map, so getUpdates no longer returns entries from the
		// old tree.
		this.updates = new HashMap();
	}

	public String getRootNodeID()
	{
		return rootNodeID;
	}

	public void setSelectedNodeID(String newID)
	{
		// The previous ID is remembered only when it was set and differs. Re-selecting the same
		// node keeps lastSelectedNodeID as it was.
		if (selectedNodeID != null && !selectedNodeID.equals(newID))
		{
			lastSelectedNodeID = selectedNodeID;
		}
		selectedNodeID = newID;
	}

	public String getSelectedNodeID()
	{
		// A null selection is replaced by the last selected ID, and that value is kept.
		if (selectedNodeID == null)
			selectedNodeID = lastSelectedNodeID;
		return selectedNodeID;
	}

	public void setCachedTree(String newTree)
	{
		cachedTree = newTree;
	}

	public String getCachedTree()
	{
		return cachedTree;
	}
	
	public MboRemote getMboForUniqueId(long uniqueid) throws psdi.util.MXException, RemoteException
	{
		MboRemote mbo = null;
		// Negative IDs and a missing set return null. The QBE is cleared before the lookup so a
		// filter cannot hide the node.
		if (uniqueid >= 0 && (getMboSet() != null))
		{
			mboSetRemote.resetQbe();
			mbo = (MboRemote)((RapHierarchicalMboSetRemote)mboSetRemote).getTreeNode("" + uniqueid);
			if (mbo != null)
			{
				// A found node becomes the displayed record, and the set is positioned on it so
				// currentRow matches.
				invalidateTableData();
				setCurrentRecordData(mbo);
				mboSetRemote.getMboForUniqueId(uniqueid);
				currentRow = mboSetRemote.getCurrentPosition();
				tableStateFlags.setFlag(256L, true);
			}
		}
		return mbo;
	}


	public void setHierarchy(String objecthierarchy, String classstructureid, String hierarchy) throws MXException, RemoteException
	{
		if (getMboSet() == null)
		{
			// Without a set, one is created for the object with a "1=2" where clause, which
			// matches no rows. The inherited setHierarchy then has an empty set to configure.
			mboSetRemote = MXServer.getMXServer().getMboSet(objecthierarchy, app.getAppBean().getMbo().getUserInfo());
			mboSetRemote.setWhere("1=2");
			mboSetRemote.reset();
		}
		
		super.setHierarchy(objecthierarchy, classstructureid, hierarchy);

	}

	// Overriding the functions for RapHierarchicalMboSet
	public Object[] getSibling(String currentnode, String[] displayattrs, int direction) throws MXException, RemoteException
	{
		MboValueData[] node = ((RapHierarchicalMboSetRemote)getMboSet()).getSibling(objectname, currentnode, displayattrs, direction);
		return (node);
	}

	public void toggleCheckbox(String sessionkey) throws MXException, RemoteException
	{
		// Node id sits between the object name prefix and a 9-character suffix
		String nodeid = sessionkey.substring(sessionkey.indexOf(objectname) + objectname.length() + 1, sessionkey.length() - 9);
		((RapHierarchicalMboSetRemote)getMboSet()).toggleCheckbox(objectname, nodeid);
	}

	public boolean getRefreshFlag() throws MXException, RemoteException
	{
		return ((RapHierarchicalMboSet)getMboSet()).getRefreshFlag();
	}

	public Vector getUpdates() throws MXException, RemoteException
	{
		Vector updateList = ((RapHierarchicalMboSetRemote)getMboSet()).getUpdates();
		Iterator iter = updateList.iterator();
		while (iter.hasNext())
		{
			RapTreeUpdate update = (RapTreeUpdate)iter.next();
			// Each new update is merged into the map, and the returned vector holds every update
			// gathered since the last root change, not only the new ones.
			updates.put(update.getKey() + "|" + update.getType(), update);
		}
		
		updateList = new Vector();
		updateList.addAll(updates.values());
		return updateList;
	}

	public Object[][] getPage(String currentNodeID, String[] dataattributes, int startrow, int pagesize) throws MXException, RemoteException
	{
		// The node arrays from the hierarchical set are returned unchanged as Object arrays.
		MboValueData[][] nodes = ((RapHierarchicalMboSetRemote)getMboSet()).getPage(currentNodeID, dataattributes, startrow, pagesize);
		return nodes;
	}
	
	public Object[][] getPage(String currentNodeID, String[] dataattributes, String[] qbeattrs,
			  String[] qbevals, int startrow, int pagesize, String sortfield, boolean sortorder) throws MXException, RemoteException
	{
		MboValueData[][] nodes = ((RapHierarchicalMboSetRemote)getMboSet()).getPage(currentNodeID, dataattributes, qbeattrs, qbevals, startrow, pagesize, sortfield, sortorder);
		return nodes;
	}

	public int childCount(String parentNodeID) throws MXException, RemoteException
	{
		return ((RapHierarchicalMboSetRemote)getMboSet()).childCount(parentNodeID);
	}
	
	public int childCount(String parentNodeID, String[] qbeattrs, String[] qbevals) throws MXException, RemoteException
	{
		return ((RapHierarchicalMboSetRemote)getMboSet()).childCount(parentNodeID, qbeattrs, qbevals);
	}
	
	public String getFilterFields() throws MXException, RemoteException
	{
		return ((RapHierarchicalMboSetRemote)getMboSet()).getFilterFields();
	}
	public String getSortFields() throws MXException, RemoteException
	{
		return ((RapHierarchicalMboSetRemote)getMboSet()).getSortFields();
	}
	public String getSortLabels() throws MXException, RemoteException
	{
		return ((RapHierarchicalMboSetRemote)getMboSet()).getSortLabels();
	}
	public String getSortPresets() throws MXException, RemoteException
	{
		return ((RapHierarchicalMboSetRemote)getMboSet()).getSortPresets();
	}
	
	public int getPageSize() throws MXException, RemoteException
	{
		MaxVarServiceRemote maxVarService = (MaxVarServiceRemote) MXServer.getMXServer().lookup("MAXVARS");
		
		// The PLUSAVTREEPAGESIZE variable is resolved for the organisation or site of the set's
		// owner, so each site can have its own page size.
		int pagesize = maxVarService.getInt("PLUSAVTREEPAGESIZE", getMboSet().getOwner().getOrgSiteForMaxvar("PLUSAVTREEPAGESIZE"));
		return pagesize;
	}
}
