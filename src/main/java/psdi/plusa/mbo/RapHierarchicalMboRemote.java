/*
 * Joins the platform hierarchical Mbo remote interface with tree-node behaviour and declares
 * nothing new.
 */
package psdi.plusa.mbo;

import psdi.mbo.HierarchicalMboRemote;

public interface RapHierarchicalMboRemote extends HierarchicalMboRemote, RapTreeNode
{
}
