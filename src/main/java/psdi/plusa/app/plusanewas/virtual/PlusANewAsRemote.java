/*
 * Remote marker interface for PlusANewAs rows; it adds no methods.
 */
package psdi.plusa.app.plusanewas.virtual;

import psdi.mbo.NonPersistentMboRemote;

public interface PlusANewAsRemote extends NonPersistentMboRemote{

}
