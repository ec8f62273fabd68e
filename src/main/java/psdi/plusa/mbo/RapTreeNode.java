/*
 * Declares the calls a tree node must answer. It reports its identity (object name, key name, key,
 * level), its place in the tree (parent, top, children, siblings, and the child and sibling sets)
 * and how it is shown (image, line text, color, bold, italic, checkbox state). Children can be
 * expanded, read and counted, optionally filtered by matching name and value arrays, with an
 * orderBy string and an append flag. Collapsing, refreshing and rebuilding an expanded view also
 * go through this interface. Every method leaves the state and behavior to its implementations.
 */
package psdi.plusa.mbo;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.util.MXException;

public interface RapTreeNode
{
	public String objectName() throws MXException, RemoteException;
	
	public String nodeKeyName() throws MXException, RemoteException;
	
	public RapTreeSet treeSet() throws MXException, RemoteException;

	public boolean treeSetNotNull() throws MXException, RemoteException;

	public boolean hasParent() throws MXException, RemoteException;

	public RapTreeNode parent() throws MXException, RemoteException;

	public RapTreeNode top() throws MXException, RemoteException;

	public int level() throws MXException, RemoteException;

	public String key() throws MXException, RemoteException;

	public String displayImage() throws MXException, RemoteException;

	public String displayLine() throws MXException, RemoteException;

	public boolean isCheckboxEnabled() throws MXException, RemoteException;

	public boolean isCheckboxChecked() throws MXException, RemoteException;

	public boolean isCheckboxVisible() throws MXException, RemoteException;

	public boolean hasChildren() throws RemoteException, MXException;
	
	public boolean hasSiblings() throws RemoteException, MXException;
	
	public boolean hasSiblingsAbove() throws RemoteException, MXException;
	
	public boolean hasSiblingsBelow() throws RemoteException, MXException;

	/**
	 * Unlike its neighbours, this declares only RemoteException.
	 */
	public boolean childrenFetched() throws RemoteException;

	public RapTreeSet childSet() throws MXException, RemoteException;

	public Vector children() throws MXException, RemoteException;

	public RapTreeSet siblingSet() throws RemoteException, MXException;

	/**
	 * Takes an int position and returns the node there.
	 */
	public RapTreeNode sibling(int i) throws MXException, RemoteException;

	public void setColor(String color) throws MXException, RemoteException;

	public String getColor() throws MXException, RemoteException;

	public void setBold(boolean isBold) throws MXException, RemoteException;

	public boolean getBold() throws MXException, RemoteException;

	public void setItalic(boolean isItalic) throws MXException, RemoteException;

	public boolean getItalic() throws MXException, RemoteException;

	public void checkBoxChanged() throws MXException, RemoteException;

	public void setReadAhead(boolean bValue) throws MXException, RemoteException;

	public int numberOfChildNodes() throws RemoteException, MXException;

	public int numberOfChildren() throws RemoteException, MXException;

	/**
	 * Takes the filter as two separate arrays, one of names and one of values, like the expand and
	 * read variants below.
	 */
	public int numberOfChildren(String[] names, String[] values) throws RemoteException, MXException;

	public void expandAll() throws RemoteException, MXException;

	public void expand(boolean bReadAll) throws RemoteException, MXException;

	/**
	 * Combines the expand flag with the filtered read parameters that expandRead and readChildren
	 * take.
	 */
	public void expand(boolean bReadAll, String[] names, String[] values, String orderBy, boolean bAppend) throws RemoteException, MXException;

	public void expandRead(String[] names, String[] values, String orderBy, boolean bAppend) throws RemoteException, MXException;
	
	public void expandRead() throws MXException, RemoteException;

	public void collapse() throws MXException, RemoteException;
		
	public boolean expanded() throws MXException, RemoteException;
	
	public boolean alreadyBeenExpanded() throws MXException, RemoteException;
	
	public void refreshNodes() throws RemoteException, MXException;

	/**
	 * Fills the Vector it is given; reExpand takes a Vector of the same type, so the two can be
	 * paired.
	 */
	public void buildExpandedList(Vector exList, boolean bInit) throws MXException, RemoteException;
	
	public void reExpand(Vector exList) throws RemoteException, MXException;

	public void refreshRepresentation() throws MXException, RemoteException;

	public void readChildren(String[] names, String[] values, String orderBy, boolean bAppend) throws MXException, RemoteException;

}
