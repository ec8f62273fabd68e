/*
 * Stand-in for the host framework's interface NonPersistentMboSetRemote: the remote type of a NonPersistentMboSet.
 */
package psdi.mbo;

public interface NonPersistentMboSetRemote extends MboSetRemote
{
}
