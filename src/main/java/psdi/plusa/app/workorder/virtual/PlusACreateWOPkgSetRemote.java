package psdi.plusa.app.workorder.virtual;

import psdi.mbo.NonPersistentMboSetRemote;

/**
 * Remote interface for the work-package set; it adds no methods.
 */
public interface PlusACreateWOPkgSetRemote extends NonPersistentMboSetRemote
{
}
