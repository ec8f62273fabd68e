package psdi.plusa.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import psdi.mbo.HierarchicalMboSet;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboValueData;
import psdi.plusa.util.PlusARap;
import psdi.security.UserInfo;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

/**
 * Tree set: answers paging and child-count calls by node key, keeps the key-to-node map, and holds
 * pending client updates.
 */
public abstract class RapHierarchicalMboSet extends HierarchicalMboSet implements RapHierarchicalMboSetRemote, RapTreeSet
{
	/**
	 * Constructor
	 *
	 * @param ms MboServerInterface
	 * @throws java.rmi.RemoteException
	 */
	public RapHierarchicalMboSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	public MboRemote getMboForUniqueId(long id) throws MXException, RemoteException
	{
		// Check to see that mbo loaded is the mbo required
		MboRemote mbo = getRapMboForUniqueId(id);

		if (mbo != null)
		{
			return mbo;
		}

		// Version of Mbo for unique id
		String uniqueIdName = this.getMboSetInfo().getUniqueIDName();

		// Not found among loaded objects: filters the set on the unique id and reloads, replacing
		// the rows currently held.
		setQbe(uniqueIdName, new Long(id).toString());

		this.reset();

		return this.moveNext();
	}

	@Override
	public MboRemote getRapMboForUniqueId(long id) throws MXException, RemoteException
	{
		MboRemote mbo = null;

		// Look through existing Mbos
		for (int i = 0; i < mboVec.size(); i++)
		{
			mbo = (MboRemote)mboVec.elementAt(i);

			if (mbo != null && mbo.getUniqueIDValue() == id)
			{
				// Makes the found object current in this set as well as returning it.
				moveTo(i);
				return mbo;
			}
		}
	
		// Look in sub-mbos
		RapHierarchicalMboRemote rapMbo = null;
		
		for (int i = 0 ; i < mboVec.size() ; i++)
		{
			rapMbo = (RapHierarchicalMboRemote)mboVec.elementAt(i);

			// Ensure already been expanded
			if (rapMbo != null && ! rapMbo.alreadyBeenExpanded())
			{
				// Expands every unexpanded top-level node in full, so a search can read large
				// parts of the tree.
				rapMbo.expandAll();
			}

			if (rapMbo != null && rapMbo.childSet() != null)
			{
				rapMbo = (RapHierarchicalMboRemote)((RapHierarchicalMboSetRemote)rapMbo.childSet()).getRapMboForUniqueId(id);

				if (rapMbo != null)
				{
					return (MboRemote)rapMbo;
				}
			}
		}

		return null;
	}

	/**
	 * Get all the children under the specified key
	 *
	 * @param key String - unique key of parent mbo
	 * @param maxRows int - the number of rows to return, or 0 for all rows
	 * @return an array of MboValueData for each child
	 * @throws MXException
	 * @throws java.rmi.RemoteException
	 */
	public MboValueData[][] getChildren(String object, String key, String[] attrs, int maxRows) throws MXException, RemoteException
	{
		RapTreeNode n = this.getTreeNode(key);

		// Could be called when tree node is collapsed
		n.expand(true);

		// Null child set means the node has no readable children, and callers get null rather than
		// an empty page.
		RapHierarchicalMboSet results = (RapHierarchicalMboSet)n.childSet();

		if (results == null)
		{
			return null;
		}

		// Fetches maxRows rows, or every child row when maxRows is 0.
		return results.getMboValueData(0, maxRows > 0 ? maxRows : results.count(), attrs);
	}

	/**
	 * <P>returns the values of the given attributes (<code>attrs</code>) for
	 * <code>pagesize</code> rows starting from row <code>startrow</code> from the
	 * MboSet having the key <code>key</code> </P>
	 *
	 * @param key Unique id of parent MboSet to get data of
	 * @param attrs Names of the attributes of each Mbo in the MboSet to get data of
	 * @param startrow Specifies the row to start from
	 * @param pagesize Number of rows to return data for
	 * @return The MboValueData[][] of the specified parent MboSet
	 * @exception MXException Base MAXIMO exception
	 * @exception java.rmi.RemoteException Remote Error occurred
	 */
	public MboValueData[][] getPage(String key, String[] attrs, int startrow, int pagesize) throws MXException, RemoteException
	{
		RapTreeNode n = this.getTreeNode(key);

		// Could be called when tree node is collapsed
		n.expand(true);

		RapHierarchicalMboSet results = (RapHierarchicalMboSet)n.childSet();

		if (results == null)
		{
			return null;
		}

		return results.getMboValueData(startrow, pagesize, attrs);
	}

	/**
	 * <P>returns the values of the given attributes (<code>attrs</code>) for
	 * <code>pagesize</code> rows starting from row <code>startrow</code> from the
	 * MboSet having the key <code>key</code> </P>
	 *
	 * @param key Unique id of parent MboSet to get data of
	 * @param attrs Names of the attributes of each Mbo in the MboSet to get data of
	 * @param startrow Specifies the row to start from
	 * @param pagesize Number of rows to return data for
	 * @return The MboValueData[][] of the specified parent MboSet
	 * @exception MXException Base MAXIMO exception
	 * @exception java.rmi.RemoteException Remote Error occurred
	 */
	public MboValueData[][] getPage(String key, String[] attrs, String[] qbeattrs, String[] qbevals, int startrow, int pagesize, String sortField, boolean sortAsc) throws MXException, RemoteException
	{
		RapTreeNode n = this.getTreeNode(key);

		// Could be called when tree node is collapsed
		n.expand(true, qbeattrs, qbevals, sortField, sortAsc);

		RapHierarchicalMboSet results = (RapHierarchicalMboSet)n.childSet();

		if (results == null)
		{
			return null;
		}

		return results.getMboValueData(startrow, pagesize, attrs);
	}

	public String getFilterFields() throws MXException, RemoteException
	{
		return "";
	}

	public String getSortLabels() throws MXException, RemoteException
	{
		return "";
	}

	public String getSortFields() throws MXException, RemoteException
	{
		return "";
	}

	public String getSortPresets() throws MXException, RemoteException
	{
		return "";
	}
	
	public int childCount(String key) throws psdi.util.MXException, java.rmi.RemoteException
	{
		RapTreeNode n = this.getTreeNode(key);

		int numkids = 0;

		if (n != null)
		{
			numkids = n.numberOfChildNodes();
		}

		return numkids;
	}

	/**
	 * <P>returns the number of childnodes of the specified tree node</P>
	 *
	 */
	public int childCount(String key, String[] attributes, String[] qbevals) throws psdi.util.MXException, java.rmi.RemoteException
	{
		RapTreeNode n = this.getTreeNode(key);

		int numkids = 0;

		// No null check here, unlike childCount(String); an unknown key throws.
		numkids = n.numberOfChildren(attributes, qbevals);

		return numkids;
	}

	/**
	 * <P>returns the specified values of the parent mbo with given key</P>
	 *
	 * @param key the key of the mbo in the mboset
	 * @param attrs the attributes requested
	 * @return always null
	 */
	public MboValueData[] getParent(String object, String key, String[] attrs) throws psdi.util.MXException, java.rmi.RemoteException
	{
		// Not implemented
		return null;
	}

	/**
	 * <P>returns the specified data of sibling (specified by <code>iPos</code>,
	 * the offset of the sibling) of the node with specific primary key</P>
	 *
	 * @param key The primary key of the node
	 * @param attrs the attributes requested
	 * @param iPos Offset of the sibling in relation to the current node
	 * @exception MXException
	 * @exception java.rmi.RemoteException
	 * @return MboValueData[] the specified structure of the node
	 */
	public MboValueData[] getSibling(String object, String key, String[] attrs, int iPos) throws psdi.util.MXException, java.rmi.RemoteException
	{
		RapTreeNode n = this.getTreeNode(key);

		RapHierarchicalMbo result = (RapHierarchicalMbo)n.sibling(iPos);

		// An out-of-range offset makes sibling return null, and nothing is returned.
		if (result == null)
		{
			return null;
		}

		return result.getMboValueData(attrs);
	}

	/**
	 * <P>Not implemented, always returns null</P>
	 *
	 * @param key Primary key of the node
	 * @param attrs the attributes requested
	 * @param maxRows the maximum amount of items to appear at the node level
	 * @return always null
	 */
	public MboValueData[][] getSiblings(String object, String key, String[] attrs, int maxRows) throws psdi.util.MXException, java.rmi.RemoteException
	{
		return null;
	}

	
	/**
	 * <P>returns the specified structure of the top node, in combination with the
	 * <code>getChildren()</code> the complete tree structure can be built</P>
	 *
	 * @param maxRows Can be set to expreess the maximum amount of items to appear
	 * at the node level (Lazy Loading solution)
	 * @exception MXException (for any unknown exception)
	 * @exception RemoteException (for remote operations)
	 * @return MboValueData[][] the structure of the top node
	 */
	public MboValueData[][] getTop(String[] attrs, int maxRows) throws psdi.util.MXException, java.rmi.RemoteException
	{
		// Only the first row of this set is treated as the top node.
		return this.getMboValueData(0, 1, attrs);
	}
	
	/**
	 * <P>Not implemented, always returns null</P>
	 *
	 * @param key Primary key of the node to get the structure of
	 * @param attrs the attributes requested
	 * @param maxRows the maximum amount of items to appear at the node level
	 * @return always null
	 */
	public MboValueData[][] getPathToTop(String object, String key, String[] attrs, int maxRows) throws psdi.util.MXException, java.rmi.RemoteException
	{
		return null;
	}

	/**
	 * Node checkbox has changed - toggle and set in client
	 *
	 * @param key String
	 * @throws MXException
	 * @throws java.rmi.RemoteException
	 */
	public void toggleCheckbox(String object, String key) throws MXException, RemoteException
	{
		RapTreeNode n = this.getTreeNode(key);

		n.checkBoxChanged();
	}

	/**
	 * Refresh flag
	 *
	 * @throws MXException
	 * @throws java.rmi.RemoteException
	 * @return boolean - whether tree should be refreshed
	 */
	 public boolean getRefreshFlag() throws MXException, RemoteException
	 {
	 	return false;
	 }

	 // Database connection work

	/**
	 * Connection to database
	 */
	private Connection m_Connection;

	// Get a database connection for this MBO
	public Connection rapDBConnection() throws RemoteException
	{
		if (m_Connection == null)
		{
			// One connection is opened lazily and kept until commit or rollback frees it.
			m_Connection = this.getMboServer().getDBConnection(this.getUserInfo().getConnectionKey());
		}

		return m_Connection;
	}

	// Get the userinfo
	public UserInfo rapUserInfo() throws RemoteException
	{
		return this.getUserInfo();
	}

	// Methods for overriding by subclasses
	/**
	 * Used to validate transaction. Returns false if the super validation fails,
	 * otherwise the result of rapValidate().
	 * @throws MXException, RemoteException
	 *
	 */
	public boolean validateTransaction(MXTransaction txn) throws MXException, RemoteException
	{
		if (!super.validateTransaction(txn))
		{
			return false;
		}

		return this.rapValidate();
	}

	/**
	 * Used to save transaction.
	 * @throws MXException, RemoteException
	 *
	 */
	public void saveTransaction(MXTransaction txn) throws MXException, RemoteException
	{
		// Framework save comes first, then the set's own rapSave, then each loaded object's
		// rapSave, then the pre-commit hook.
		super.saveTransaction(txn);

		// Use the new save functionality
		this.rapSave();

		// for each child do rapSave
		Enumeration e = mboVec.elements(); // Mbos in this MboSet or null is not yet set
		for (; e.hasMoreElements();)
		{
			RapMbo rapmbo = (RapMbo)e.nextElement();
			if (rapmbo != null)
			{
				rapmbo.rapSave();
			}
		}

		// Pre commit phase
		this.rapPreCommit();
	}

	/**
	 * Used to commit information.
	 *
	 */
	public void commit() throws MXException, RemoteException
	{
		super.commit();

		// Use the new commit functionality
		this.rapCommit();


		// free db connection
		try
		{
			// The connection is freed only if one was opened, and the reference is cleared even
			// when freeing fails remotely.
			if (m_Connection != null)
			{
				this.getMboServer().freeDBConnection(this.getUserInfo().getConnectionKey());
			}
		}
		catch (RemoteException e1)
		{
		}

		m_Connection = null;
	}

	/**
	 * Used when the transaction is rolled back: frees the db connection as commit does.
	 *
	 */
	public void rollback() throws MXException, RemoteException
	{
		super.rollback();

		if (m_Connection != null)
		{
			this.getMboServer().freeDBConnection(this.getUserInfo().getConnectionKey());
		}

		m_Connection = null;
	}

	/**
	 * Used to validate information. Returns true by default.
	 * @throws MXException, RemoteException
	 *
	 */

	protected boolean rapValidate() throws MXException, RemoteException
	{
		return true;
	}

	/**
	 * Used to save information. All non-MAXIMO information should go into this method.
	 *
	 */
	protected void rapSave() throws MXException, RemoteException
	{
	}

	/**
	 * Used to save any pending information between database save and commit.
	 * Any other additional stuff to insert/update in database should be done here.
	 *
	 */
	protected void rapPreCommit() throws MXException, RemoteException
	{
	}

	protected void rapCommit()
	{
		// To be overriden by subclass, no need for throws
	}

	// Tree and node work

	// To pass parametrers from custom Mboset
	/**
	 * Vector of construction parameters
	 */
	private Vector	m_vConstructionParams;

	/**
	 * Must be called before set, or set throws on the null vector.
	 */
	public void initConstruction()
	{
		m_vConstructionParams = new Vector();
	}

	public void set(Object Param)
	{
		m_vConstructionParams.add(Param);
	}

	public Vector params()
	{
		return m_vConstructionParams;
	}

	public Object p(int i)
	{
		return this.params().elementAt(i);
	}

	public HashMap	m_TreeNodes	= null;
	public int			m_iNodeIndex		= 0;

	public void addTreeNode(String sKey, RapTreeNode rapTreeNode)
	{
		if (m_TreeNodes == null)
		{
			m_TreeNodes = new HashMap();
		}

		// Ensure cannonical key form
		try
		{
			// Keys are normalised to plain long text so "1,234" and "1234" find the same node; on
			// parse failure separators are stripped instead.
			sKey = Long.toString(NumberFormat.getInstance().parse(sKey).longValue());
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			
			sKey = PlusARap.Replace(sKey, ",", "");
			sKey = PlusARap.Replace(sKey, ".", "");			
		}

		m_TreeNodes.put(sKey, rapTreeNode);
	}

	public RapTreeNode getTreeNode(String sKey)
	{
		if (m_TreeNodes == null)
		{
			return null;
		}
		
		// Ensure cannonical key form
		try
		{
			sKey = Long.toString(NumberFormat.getInstance().parse(sKey).longValue());
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			
			sKey = PlusARap.Replace(sKey, ",", "");
			sKey = PlusARap.Replace(sKey, ".", "");
		}

		RapTreeNode n = (RapTreeNode)m_TreeNodes.get(sKey);
		
		// Lookup saved node (this might not be the correct mbo set though)
		if (n == null && m_TreeNodes.size() > 0)
		{
			RapHierarchicalMbo rn = (RapHierarchicalMbo)m_TreeNodes.get(m_TreeNodes.keySet().iterator().next());
			
			try
			{
				RapTreeSet ts = rn.treeSet();

				// Don't search this set again
				if (ts != this)
				{
					n = ts.getTreeNode(sKey);
				}
			}
			catch (MXException e)
			{
				e.printStackTrace();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}

		}

		return n;
	}

	public Vector mboVec()
	{
		return mboVec;
	}

	/**
	 * Get the next node index to place against the node
	 *
	 * @return int - next node index
	 */
	public int nextNodeIndex()
	{
		// Increment
		return ++m_iNodeIndex;
	}

	public void addNodesStart(String sParentKey, int iIndex, int iNumberToAdd)
	{
		// Overload me
	}

	public void addNodesAdd(RapTreeNode rapTreeNode)
	{
		// Overload me
	}

	public void addNodesFinish()
	{
		// Overload me
	}

	public void insertNode(String sParentKey, int iIndex, RapTreeNode rapTreeNode)
	{
		// Overload me
	}

	public void deleteNode(String sParentKey, int iIndex, String sKey)
	{
		// Overload me
	}

	public boolean isTreeEnabled()
	{
		return true;
	}

	public void displayExpand(RapTreeNode rapTreeNode)
	{
		// Overload me
	}

	public void setNodeRepresentation(RapTreeNode rapTreeNode)
	{
		// Overload me
	}

	// Vector of updates pending transmission to client stuff
	private Vector	m_vUpdates	= new Vector();

	/**
	 * Nodes which need updating in client
	 *
	 * @return Vector - vector of RapTreeUpdate objects
	 */
	public Vector getUpdates()
	{
		// Return vector of updates
		Vector v = m_vUpdates;

		//  Start a new collection
		m_vUpdates = new Vector();

		return v;
	}

	public void addUpdate(RapTreeNode rapTreeNode, String sType, String[] sParams)
	{
		m_vUpdates.add(new RapTreeUpdate(rapTreeNode, sType, sParams));
	}
}
