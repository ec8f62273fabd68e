/*
 * Stand-in for the host framework's class WORemote: the remote view of a work order.
 */
package psdi.app.workorder;

public interface WORemote extends psdi.mbo.StatefulMboRemote
{
}
