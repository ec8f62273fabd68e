/*
 * Remote interface for the work order set, adding nothing to WOSetRemote.
 */
package psdi.plusa.app.workorder;

import psdi.app.workorder.WOSetRemote;

public interface PlusAWOSetRemote extends WOSetRemote
{
}
