/*
 * Stand-in for the host framework's class MasterPMRemote: the remote view of a master PM.
 */
package psdi.app.masterpm;

public interface MasterPMRemote extends psdi.mbo.MboRemote
{
}
