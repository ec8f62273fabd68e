/*
 * Remote interface for PlusACreateWOPkg, adding nothing to NonPersistentMboRemote.
 */
package psdi.plusa.app.workorder.virtual;

import psdi.mbo.NonPersistentMboRemote;

public interface PlusACreateWOPkgRemote extends NonPersistentMboRemote
{
}
