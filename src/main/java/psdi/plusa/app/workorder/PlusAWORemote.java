/*
 * Remote interface for PlusAWO, adding nothing to WORemote.
 */
package psdi.plusa.app.workorder;

import psdi.app.workorder.WORemote;

public interface PlusAWORemote extends WORemote
{
}
