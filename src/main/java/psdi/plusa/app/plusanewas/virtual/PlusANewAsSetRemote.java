/*
 * Remote interface for PlusANewAsSet; it adds no methods to NonPersistentMboSetRemote.
 */
package psdi.plusa.app.plusanewas.virtual;

import psdi.mbo.NonPersistentMboSetRemote;

public interface PlusANewAsSetRemote extends NonPersistentMboSetRemote {

}
