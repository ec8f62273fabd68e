/*
 * Stand-in for the host framework's interface HierarchicalMboSetRemote: the remote type of a set
 * shown as a tree: its nodes' values by key, and the tree's filter and sort fields.
 */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface HierarchicalMboSetRemote extends MboSetRemote
{
    MboValueData[][] getChildren(String object, String key, String[] attrs, int maxRows) throws MXException, RemoteException;

    MboValueData[] getParent(String object, String key, String[] attrs) throws MXException, RemoteException;

    MboValueData[][] getSiblings(String object, String key, String[] attrs, int maxRows) throws MXException, RemoteException;

    MboValueData[][] getTop(String[] attrs, int maxRows) throws MXException, RemoteException;

    MboValueData[][] getPathToTop(String object, String key, String[] attrs, int maxRows) throws MXException, RemoteException;

    String getFilterFields() throws MXException, RemoteException;

    String getSortFields() throws MXException, RemoteException;

    String getSortLabels() throws MXException, RemoteException;

    String getSortPresets() throws MXException, RemoteException;
}
