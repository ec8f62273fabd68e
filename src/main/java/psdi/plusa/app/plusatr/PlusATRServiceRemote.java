/*
 * Remote interface of the service. It adds nothing to AppServiceRemote.
 */
package psdi.plusa.app.plusatr;

import psdi.server.AppServiceRemote;

public interface PlusATRServiceRemote extends AppServiceRemote {
}
