/*
 * Remote interface for the package service; it adds no methods.
 */
package psdi.plusa.app.plusaca;

import psdi.server.AppServiceRemote;

public interface PlusACAServiceRemote extends AppServiceRemote
{
}
