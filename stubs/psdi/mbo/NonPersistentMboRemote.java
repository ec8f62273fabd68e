/*
 * Stand-in for the host framework's interface NonPersistentMboRemote: the remote type of a NonPersistentMbo.
 */
package psdi.mbo;

public interface NonPersistentMboRemote extends MboRemote
{
}
