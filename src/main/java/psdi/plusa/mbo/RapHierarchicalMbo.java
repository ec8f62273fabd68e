package psdi.plusa.mbo;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.plusa.orapiranha.RapBoolean;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Base for tree-node business objects: each node registers itself in the top set's key map, counts
 * and reads its children lazily, and queues style and checkbox updates for the client through that
 * top set.
 */
public abstract class RapHierarchicalMbo extends RapMbo implements RapHierarchicalMboRemote
{
	protected RapTreeNode	m_Parent;
	protected int			m_iNodeIndex;
	protected boolean		m_bExpanded;
	protected boolean		m_bChildrenFetched;
	protected boolean		m_bAlreadyBeenExpanded;
	protected RapTreeSet	m_Children;
	protected boolean		m_bReadAhead;
	protected boolean		m_bCheckboxChecked;
	protected String		m_sColor;
	protected boolean		m_bBold;
	protected boolean		m_bItalic;

	/**
	 * Cached child count, filled on first call to numberOfChildNodes and reset only by
	 * refreshNodes, so other later reads of children do not change it.
	 */
	private Integer			m_iNumberOfChildren;

	/**
	 * Constructor
	 *
	 * @param ms MboSet
	 * @throws java.rmi.RemoteException
	 */
	public RapHierarchicalMbo(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.Mbo#init()
	 */
	@Override
	public void init() throws MXException
	{
		super.init();

		// Order matters: the node must be registered and indexed before refreshValues, because
		// refreshValues counts children, which can read them through expand.
		try
		{
			initNode();
			initRapTreeNode();
			refreshValues();
		}
		catch (Exception e)
		{
			// Every failure in setup is rethrown as one application exception with the cause
			// attached.
			throw new MXApplicationException("RapHierarchicalMbo", "", e);
		}
	}

	/**
	 * Initialise the node. Override in subclass for custom/additional properties.
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void initNode() throws MXException, RemoteException
	{
		// Node initialisation
		m_Parent = null;
	}

	/**
	 * Get whether node is top level or not
	 * @return boolean - whether top node or not
	 * @throws MXException
	 * @throws RemoteException
	 */
	public boolean isTop() throws MXException, RemoteException
	{
		return !this.hasParent();
	}

	/**
	 * Get whether we have parents
	 * @return boolean
	 * @throws MXException
	 * @throws java.rmi.RemoteException
	 */
	public boolean hasParents() throws MXException, RemoteException
	{
		return this.hasParent();
	}

	@Override
	public void refreshValues() throws MXException, RemoteException
	{
		// Set up node
		setValue("OBJECTNAME", this.objectName(), NOACCESSCHECK);
		// hasChildren counts children, and with read ahead on this reads them from the database
		// while the row is still being initialised.
		setValue("HASCHILDREN", this.hasChildren(), NOACCESSCHECK);
		setValue("HASPARENT", this.hasParent(), NOACCESSCHECK);
		setValue("READONLY", !this.isCheckboxEnabled(), NOACCESSCHECK);
		setValue("CHECKBOX", this.isCheckboxChecked(), NOACCESSCHECK);
		setValue("NODEIMAGE", this.displayImage(), NOACCESSCHECK);
		setValue("LINE", this.displayLine(), NOACCESSCHECK);
		setValue("CHECKBOXVISIBLE", this.isCheckboxVisible(), NOACCESSCHECK);
	}

	/**
	 * Initialise RAP tree node functionality.
	 * Just set up internal data (number of current nodes, initialise other properties etc.).
	 * @throws java.rmi.RemoteException
	 * @throws MXException
	 */
	protected void initRapTreeNode() throws RemoteException, MXException
	{
		// Index stays 0 when no tree set is found; it is the fallback key if the unique id cannot
		// be read.
		m_iNodeIndex = 0;

		if (this.treeSetNotNull())
		{
			m_iNodeIndex = this.treeSet().nextNodeIndex();
		}

		clearRapTreeNode();

		// Read children ahead when counting them
		m_bReadAhead = true;

		// Registration goes to the top node's set, so every node in one tree shares a single key
		// map.
		this.treeSet().addTreeNode(this.key(), this);
	}

	public void clearRapTreeNode()
	{
		// Initialise vars
		m_bExpanded = false;
		m_bChildrenFetched = false;
		m_bAlreadyBeenExpanded = false;
		m_Children = null;
		m_bCheckboxChecked = false;
		m_sColor = null;
		m_bBold = false;
		m_bItalic = false;
	}

	public String objectName()
	{
		return this.getName();
	}

	public String nodeKeyName() throws RemoteException, MXException
	{
		return this.getUniqueIDName();
	}


	public RapTreeSet treeSet() throws RemoteException, MXException
	{
		// Walks up to the root first, so a child node always reports its root's set, not its own.
		return ((RapTreeSet)((MboRemote)this.top()).getThisMboSet());
	}

	/**
	 * Check tree set has been set
	 *
	 * @return boolean - whether tree set has been set
	 * @throws java.rmi.RemoteException
	 * @throws MXException
	 */
	public boolean treeSetNotNull() throws RemoteException, MXException
	{
		return (this.treeSet() != null);
	}

	public boolean hasParent()
	{
		return m_Parent != null;
	}

	public RapTreeNode parent()
	{
		return m_Parent;
	}

	/**
	 * Recursive climb through the parents; a parent chain that loops back on itself would never
	 * end.
	 */
	public RapTreeNode top() throws RemoteException, MXException
	{
		if (!this.hasParent())
		{
			return this;
		}
		else
		{
			return this.parent().top();
		}
	}

	/**
	 * Root is level 1, so a grandchild of the root is level 3.
	 */
	public int level() throws RemoteException, MXException
	{
		if (!this.hasParent())
		{
			return 1;
		}
		else
		{
			return this.parent().level() + 1;
		}
	}

	public String key()
	{
		String key;
		
		try
		{
			// The unique id is the normal key; if it cannot be read, the node index is used
			// instead, e.g. "7" for the seventh node created.
			key = Long.toString(this.getUniqueIDValue());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			key = Integer.toString(m_iNodeIndex);
		}
		
		return key;
	}

	public String displayImage()
	{
		return null;
	}

	public String displayLine()
	{
		return this.key();
	}

	/**
	 * Get whether checkbox is enabled / editable
	 * @return boolean - whether checkbox is enabled for editing
	 * @throws RemoteException
	 * @throws MXException
	 */
	public boolean isCheckboxEnabled() throws RemoteException, MXException
	{
		return this.treeSetNotNull() && this.treeSet().isTreeEnabled();
	}

	/**
	 * Get whether checkbox has been checked
	 * @return boolean - whether checkbox has been checked
	 */
	public boolean isCheckboxChecked()
	{
		return m_bCheckboxChecked;
	}

	/**
	 * Override if wish to make selectable but not MX-selectable
	 * @return boolean - whether checkbox visible
	 */
	public boolean isCheckboxVisible()
	{
		return true;
	}

	/**
	 * Quick boolean test for children
	 * @return boolean - whether node has children
	 * @throws RemoteException
	 * @throws MXException
	 */
	public boolean hasChildren() throws RemoteException, MXException
	{
		return this.numberOfChildNodes() > 0;
	}

	public boolean hasSiblings() throws RemoteException, MXException
	{
		// Only a parent with more than one child gives siblings; a root never has any.
		return this.parent() != null && this.parent().numberOfChildNodes() > 1;
	}

	public boolean hasSiblingsAbove() throws RemoteException, MXException
	{
		// indexOf is an identity-or-equals search in the parent's child vector, so the result
		// depends on the children having been read.
		return this.hasSiblings() && this.parent().children().indexOf(this) > 0;
	}

	public boolean hasSiblingsBelow() throws RemoteException, MXException
	{
		return this.hasSiblings() && this.parent().children().indexOf(this) < this.parent().children().size() - 1;
	}


	/**
	 * Get whether children has been read in yet
	 * @return boolean - whether children has been read
	 */
	public boolean childrenFetched()
	{
		return m_bChildrenFetched;
	}

	/**
	 * Set containing children for this node
	 * @return RapTreeSet - children set
	 */
	public RapTreeSet childSet()
	{
		return m_Children;
	}

	/**
	 * Vector containing the children nodes of this node
	 * @return Vector - child nodes
	 */
	public Vector children()
	{
		if (m_Children == null)
		{
			return null;
		}

		// Exposes the child set's live vector; changes to it change the set.
		return ((RapHierarchicalMboSet)m_Children).mboVec();
	}

	/**
	 * Get the set containing this node's siblings
	 * @return RapTreeSet - siblings set
	 * @throws RemoteException
	 * @throws MXException
	 */
	public RapTreeSet siblingSet() throws RemoteException, MXException
	{
		if (!this.hasSiblings())
		{
			return null;
		}

		return this.parent().childSet();
	}

	/* (non-Javadoc)
	 * @see psdi.plusa.mbo.RapTreeNode#sibling(int)
	 *
	 * Possible coding could use RapHierarchicalMboSetRemote.getSibling to call this
	 */
	public RapTreeNode sibling(int iPos)
	{
		try
		{
			// Offset from this node's own position, e.g. -1 is the one above; out-of-range
			// offsets, or no parent, give null through the caught exception.
			return (RapTreeNode)this.parent().children().elementAt(this.parent().children().indexOf(this) + iPos);
		}
		catch (Exception e)
		{
			// No sibling at that position
		}

		return null;
	}

	/* (non-Javadoc)
	 * @see psdi.plusa.mbo.RapTreeNode#setColor(java.lang.String)
	 */
	public void setColor(String s) throws RemoteException, MXException
	{
		m_sColor = s;
		this.styleChanged("color", s);
	}

	/* (non-Javadoc)
	 * @see psdi.plusa.mbo.RapTreeNode#getColor()
	 */
	public String getColor()
	{
		return m_sColor;
	}

	/* (non-Javadoc)
	 * @see psdi.plusa.mbo.RapTreeNode#setBold(boolean)
	 */
	public void setBold(boolean b) throws RemoteException, MXException
	{
		m_bBold = b;
		this.styleChanged("bold", b ? "bold" : "normal");
	}

	/* (non-Javadoc)
	 * @see psdi.plusa.mbo.RapTreeNode#getBold()
	 */
	public boolean getBold()
	{
		return m_bBold;
	}

	/* (non-Javadoc)
	 * @see psdi.plusa.mbo.RapTreeNode#setItalic(boolean)
	 */
	public void setItalic(boolean b) throws RemoteException, MXException
	{
		m_bItalic = b;
		this.styleChanged("italic", b ? "italic" : "normal");
	}

	/* (non-Javadoc)
	 * @see psdi.plusa.mbo.RapTreeNode#getItalic()
	 */
	public boolean getItalic()
	{
		return m_bItalic;
	}

	public void checkBoxChanged() throws MXException, RemoteException
	{
		// Toggle flag
		m_bCheckboxChecked = !m_bCheckboxChecked;
		
		// The flag must be toggled before refreshValues so the CHECKBOX field shows the new state.
		this.refreshValues();

		// Inform client
		String[] params = new String[] { RapBoolean.YN(m_bCheckboxChecked) };
		this.treeSet().addUpdate(this, "SetCheckbox", params);
	}

	/**
	 * Passes note to client that a style attribute of the node has changed
	 * @param sStyle String - name of the style
	 * @param sValue String - new value of the style
	 * @throws java.rmi.RemoteException
	 * @throws MXException
	 */
	private void styleChanged(String sStyle, String sValue) throws RemoteException, MXException
	{
		String[] params = new String[] { sStyle, sValue };
		this.treeSet().addUpdate(this, "SetStyle", params);
	}

	/**
	 * Set whether node will read ahead when loading children.
	 * @param b boolean - whether read ahead
	 */
	public void setReadAhead(boolean b)
	{
		m_bReadAhead = b;
	}

	/**
	 * Get the number of child nodes for this node
	 *
	 * @return int - number of kids
	 * @throws RemoteException
	 * @throws MXException
	 */
	public int numberOfChildNodes() throws RemoteException, MXException
	{
		if (m_iNumberOfChildren == null)
		{
			// With read ahead off the cached count is 1 for good, even for a leaf, so the node
			// always looks expandable.
			m_iNumberOfChildren = new Integer(this.numberOfChildren());
		}

		return m_iNumberOfChildren;
	}

	/**
	 * Initialise number of children
	 *
	 * @return int - number of children
	 * @throws RemoteException
	 * @throws MXException
	 */
	public int numberOfChildren() throws RemoteException, MXException
	{
		// Without read ahead assume at least one child
		if (!m_bReadAhead)
		{
			// Guessed count to avoid a database read; the real number is only known after expand.
			return 1;
		}

		// Read children quickly
		this.expand(false);

		// Initialise number of children and return value; a read that set no child set gives 0
		return this.children() == null ? 0 : this.children().size();
	}

	/**
	 * Get the number of child nodes for this node; the filter arguments are not applied here
	 *
	 * @return int - number of kids
	 * @throws RemoteException
	 * @throws MXException
	 */
	public int numberOfChildren(String[] attributes, String[] qbevals) throws RemoteException, MXException
	{
		// Without read ahead assume at least one child
		if (!m_bReadAhead)
		{
			return 1;
		}

		// Read children quickly
		this.expand(false);

		// Initialise number of children and return value; a read that set no child set gives 0
		return this.children() == null ? 0 : this.children().size();
	}

	public void expandAll() throws RemoteException, MXException
	{
		// Expand this node
		this.expand(true);

		// Expand children nodes; a read that set no child set leaves none to expand
		if (this.children() == null)
		{
			return;
		}
		Iterator i = this.children().iterator();

		while (i.hasNext())
		{
			RapTreeNode Child = (RapTreeNode)i.next();

			// Recursive call in node's child
			Child.expandAll();

			// Set display
			if (this.treeSetNotNull() && Child.hasChildren())
			{
				this.treeSet().displayExpand(Child);
			}
		}
	}

	/**
	 * Expand method
	 *
	 * @param bExpand boolean - whether we wish to expand our tree node (in terms of UI representation). Otherwise it just reads data without setting.
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void expand(boolean bExpand) throws RemoteException, MXException
	{
		// Expand node on read
		if (!m_bChildrenFetched)
		{
			this.expandRead();

			m_bChildrenFetched = true;
		}

		// Done, if not expanding client node
		if (!bExpand)
		{
			return;
		}

		// Add children nodes to tree
		if (!this.alreadyBeenExpanded() && this.treeSetNotNull())
		{
			int n = this.numberOfChildNodes();

			if (n > 0)
			{
				// Start node addition
				this.treeSet().addNodesStart(this.key(), 0, n);

				// Add the nodes
				Iterator i = this.children().iterator();

				while (i.hasNext())
				{
					RapTreeNode Child = (RapTreeNode)i.next();

					// Add node
					this.treeSet().addNodesAdd(Child);
				}

				// Finish node addition
				this.treeSet().addNodesFinish();
			}
		}

		// Appear expanded in client
		m_bExpanded = true;
	}

	/**
	 * Expand method
	 *
	 * @param bExpand boolean - whether we wish to expand our tree node (in terms of UI representation). Otherwise it just reads data without setting.
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void expand(boolean bExpand, String[] attributes, String[] qbevals, String sortField, boolean sortAsc) throws RemoteException, MXException
	{
		// Expand node on read
		this.expandRead(attributes, qbevals, sortField, sortAsc);

		m_bChildrenFetched = true;

		// Done, if not expanding client node
		if (!bExpand)
		{
			return;
		}

		// Add children nodes to tree
		if (!this.alreadyBeenExpanded() && this.treeSetNotNull())
		{
			int n = this.numberOfChildNodes();

			if (n > 0)
			{
				// Start node addition
				this.treeSet().addNodesStart(this.key(), 0, n);

				// Add the nodes
				Iterator i = this.children().iterator();

				while (i.hasNext())
				{
					RapTreeNode Child = (RapTreeNode)i.next();

					// Add node
					this.treeSet().addNodesAdd(Child);
				}

				// Finish node addition
				this.treeSet().addNodesFinish();
			}
		}

		// Appear expanded in client
		m_bExpanded = true;
	}

	/**
	 * Expand read method
	 *
	 * @throws MXException
	 * @throws java.rmi.RemoteException
	 */
	public void expandRead() throws RemoteException, MXException
	{
		// Override in custom domain objects
		this.readChildren();
	}

	/**
	 * Expand read method
	 *
	 * @throws MXException
	 * @throws java.rmi.RemoteException
	 */
	public void expandRead(String[] attributes, String[] qbevals, String sortField, boolean sortAsc) throws RemoteException, MXException
	{
		// Override in custom domain objects
		this.readChildren(attributes, qbevals, sortField, sortAsc);
	}

	/**
	 * Read the children from the DB and create the their objects. Implement in custom domain objects.
	 * Make use of   HierarchicalMboSet childMbos = new MySet(getThisMboSet().getMboServer()); childMbos.setParent(this);
	 *
	 * @throws MXException
	 * @throws java.rmi.RemoteException
	 */
	protected void readChildren() throws MXException, RemoteException
	{
		// Default implementation does nothing due to the lack of knowledge of implementation / database table
		return;
	}

	/**
	 * Read the children from the DB and create the their objects. Implement in custom domain objects.
	 * Make use of   HierarchicalMboSet childMbos = new MySet(getThisMboSet().getMboServer()); childMbos.setParent(this);
	 *
	 * @throws MXException
	 * @throws java.rmi.RemoteException
	 */
	public void readChildren(String[] attributes, String[] qbevals, String sortField, boolean sortAsc) throws MXException, RemoteException
	{
		// Default implementation does nothing due to the lack of knowledge of implementation / database table
		return;
	}

	/**
	 * Node has been collapsed
	 */
	public void collapse()
	{
		m_bExpanded = false;
	}

	/**
	 * Get whether expanded
	 *
	 * @return boolean - whether expanded
	 */
	public boolean expanded()
	{
		return m_bExpanded;
	}

	/**
	 * Determine whether we have already been expanded. This is to prevent reexpansion when disabled
	 * or expanded on a leaf node.
	 *
	 * @return boolean
	 */
	public boolean alreadyBeenExpanded()
	{
		if (m_bAlreadyBeenExpanded)
		{
			return true;
		}

		m_bAlreadyBeenExpanded = true;

		return false;
	}

	/**
	 * Refresh nodes. Deletes them all and rebuilds children.
	 *
	 * @throws MXException
	 * @throws java.rmi.RemoteException
	 */
	public void refreshNodes() throws RemoteException, MXException
	{
		// Obtain list of expanded nodes
		Vector v = new Vector();

		// Keys of expanded nodes are captured before the children are dropped, so the same open
		// state can be rebuilt afterwards.
		this.buildExpandedList(v, true);

		// Delete children
		if (this.children() != null)
		{
			for (Iterator itr = this.children().iterator(); itr.hasNext();)
			{
				this.treeSet().deleteNode(this.key(), 0, ((RapTreeNode)itr.next()).key());
			}
		}

		// Reset node state
		this.clearRapTreeNode();
		m_iNumberOfChildren = null;

		// Reexpand children
		this.reExpand(v);
	}

	/**
	 * Build a list of expanded nodes.
	 *
	 * @param v Vector - list of expanded node keys
	 * @throws java.rmi.RemoteException
	 * @throws MXException
	 */
	public void buildExpandedList(Vector v, boolean bStart) throws RemoteException, MXException
	{
		// Add ourself?
		if (bStart || this.expanded())
		{
			v.addElement(this.key());
		}
		else
		{
			return;
		}

		// Add children
		if (this.children() != null)
		{
			for (Iterator itr = this.children().iterator(); itr.hasNext();)
			{
				((RapTreeNode)itr.next()).buildExpandedList(v, false);
			}
		}
	}

	/**
	 * Re-expand the nodes whose keys are in the list
	 *
	 * @param v Vector - list of expanded node keys
	 * @throws java.rmi.RemoteException
	 * @throws MXException
	 */
	public void reExpand(Vector v) throws RemoteException, MXException
	{
		// Only continue under expanded nodes
		if (!v.contains(this.key()))
		{
			return;
		}

		// Expand client node
		this.expand(true);

		this.treeSet().displayExpand(this);

		// Expand children
		if (this.children() != null)
		{
			for (Iterator itr = this.children().iterator(); itr.hasNext();)
			{
				((RapTreeNode)itr.next()).reExpand(v);
			}
		}
	}

	/* (non-Javadoc)
	 * @see psdi.plusa.mbo.RapTreeNode#refreshRepresentation()
	 */
	public void refreshRepresentation() throws RemoteException, MXException
	{
		// Refresh line
		this.treeSet().setNodeRepresentation(this);

		// Refresh children
		if (this.children() != null)
		{
			for (Iterator itr = this.children().iterator(); itr.hasNext();)
			{
				((RapTreeNode)itr.next()).refreshRepresentation();
			}
		}
	}
}
