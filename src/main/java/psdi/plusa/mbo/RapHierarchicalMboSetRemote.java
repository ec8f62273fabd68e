/*
 * Remote face of a tree-shaped Mbo set, implemented by RapHierarchicalMboSet. Clients look up
 * nodes by key, page and count their children, read siblings, toggle checkboxes and collect queued
 * client updates.
 */
package psdi.plusa.mbo;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.HierarchicalMboSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValueData;
import psdi.util.MXException;

/**
	* Remote interface giving access to Maximo database objects in a hierarchical manner.
	* <br>This Class is intended to be subclassed.<br>
	*
*/
public interface RapHierarchicalMboSetRemote extends HierarchicalMboSetRemote
{
	/**
	 * iPos is an offset from the node's own position among its siblings; an offset outside the
	 * range gives null.
	 */
	public MboValueData[] getSibling(String object, String key, String[] attrs, int iPos) throws MXException, RemoteException;

	public void toggleCheckbox(String object, String key) throws MXException, RemoteException;

	public boolean getRefreshFlag() throws MXException, RemoteException;
	
	/**
	 * Hands over the queued updates and starts an empty queue, so each update is delivered once.
	 */
	public Vector getUpdates() throws MXException, RemoteException;
	
	/**
	 * Keys are parsed to a canonical number form before lookup.
	 */
	public RapTreeNode getTreeNode(String key) throws RemoteException;
	
	/**
	 * Searches loaded Mbos first, then expands each one and searches its child set; gives null
	 * when not found.
	 */
	public MboRemote getRapMboForUniqueId(long id) throws MXException, RemoteException;

	public MboValueData[][] getPage(String key, String[] attrs, int startrow, int pagesize) throws MXException, RemoteException;
	/**
	 * Re-reads the node's children with the filter and sort on every call.
	 */
	public MboValueData[][] getPage(String key, String[] attrs, String[] qbeattrs, String[] qbevals, int startrow, int pagesize, String sortField, boolean sortAsc) throws MXException, RemoteException;
	
	public int childCount(String key) throws MXException, RemoteException;
	public int childCount(String key, String[] attributes, String[] qbevals) throws MXException, RemoteException;
	
	// Make sure remote interface overrides these methods in HierarchicalMboSetRemote
	public String getFilterFields() throws MXException, RemoteException;
	public String getSortFields() throws MXException, RemoteException;
	public String getSortLabels() throws MXException, RemoteException;
	public String getSortPresets() throws MXException, RemoteException;
}
