/*
 * Declares the set that owns a tree's nodes. It stores and finds nodes by string key, holds
 * construction parameters read by index, and hands out node indexes. It inserts and deletes nodes
 * by key prefix and child level, and collects display updates as node, type and string parameters.
 */
package psdi.plusa.mbo;

import java.util.Vector;

public interface RapTreeSet
{
	public void initConstruction();
	
	public void set(Object v);
	
	public Vector params();
	
	public Object p(int i);
	
	public void addTreeNode(String key, RapTreeNode rtn);
 	
	public RapTreeNode getTreeNode(String key);

	public Vector mboVec();
 	
	public int nextNodeIndex();
	
	/**
	 * Batch insertion is called in order: Start once, Add once per node, then Finish.
	 */
	public void addNodesStart(String keyPrefixStartAfterNext, int additionalNodes, int childLevel);
	
	public void addNodesAdd(RapTreeNode rtn);
	
	public void addNodesFinish();
	
	public void insertNode(String keyPrefix, int childLevel, RapTreeNode rtn);
	 	
	public void deleteNode(String keyPrefix, int childLevel, String keyPrefixNoChangeIndex);
	
	public boolean isTreeEnabled();
	
	public void displayExpand(RapTreeNode p);
	 	
	public void setNodeRepresentation(RapTreeNode rtn);
	
	public Vector getUpdates();
	
	public void addUpdate(RapTreeNode rtn, String type, String[] params);

}
