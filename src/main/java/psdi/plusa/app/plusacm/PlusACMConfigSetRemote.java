/*
 * Remote interface for the configuration set. It exposes the remembered previous index and the
 * filter, sort-field, sort-label and sort-preset strings used by list dialogs, plus a constant
 * naming the catalogue relation.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.plusa.mbo.RapHierarchicalMboSetRemote;
import psdi.util.MXException;

public interface PlusACMConfigSetRemote extends RapHierarchicalMboSetRemote {
	/**
	 * For convenience:
	 */
	public final static String PLUSACACAT = "PLUSACACAT";

	public void setPreviousIndex() throws RemoteException;
	public int getPreviousIndex() throws RemoteException;
	public String getFilterFields() throws MXException, RemoteException;
	public String getSortFields() throws MXException, RemoteException;
	public String getSortLabels() throws MXException, RemoteException;
	public String getSortPresets() throws MXException, RemoteException;
}
