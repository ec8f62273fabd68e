/*
 * Contract for per-status field configurators, whose classes PlusNAFldAccessFactory loads as
 * statusPackage, a dot, then mbo name plus status.
 */
package psdi.plusa.app.plusanewas.virtual;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface PlusNAFldAccess {
public final static String statusPackage = "psdi.plusa.app.plusanewas.virtual.status"; 
	
	public void configureFields() throws MXException, RemoteException;
}
