/*
 * Stand-in for the host framework's interface FauxMboSetRemote: the remote type of a FauxMboSet.
 */
package psdi.mbo;

public interface FauxMboSetRemote extends MboSetRemote
{
}
