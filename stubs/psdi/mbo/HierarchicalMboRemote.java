/*
 * Stand-in for the host framework's interface HierarchicalMboRemote: the remote type of a HierarchicalMbo.
 */
package psdi.mbo;

public interface HierarchicalMboRemote extends MboRemote
{
}
