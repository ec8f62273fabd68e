/*
 * Remote contract for on/off records that joins the hierarchical tree-node interface with
 * MboRemote. On top of the inherited node behavior, it declares lookups that return related
 * records and boolean checks of the record's kind and settings. It also declares a way to set a
 * parent node, a recalculation of offsets for counts, and an install/remove action.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.plusa.mbo.RapHierarchicalMboRemote;
import psdi.plusa.mbo.RapTreeNode;
import psdi.util.MXException;

public interface PlusASAOnOffRemote extends RapHierarchicalMboRemote, MboRemote
{
    String getChildren() throws RemoteException, MXException;
    
    MboRemote eiSAOnOff() throws RemoteException, MXException;

    MboRemote nhEISAOnOff() throws RemoteException, MXException;

    MboRemote eiInstallPointBuild() throws RemoteException, MXException;

    MboRemote parentSAOnOff() throws RemoteException, MXException;

    /**
     * Takes a RapTreeNode rather than a record, and is the only method here declaring just
     * RemoteException.
     */
    void setParentIfNull(RapTreeNode parent) throws RemoteException;
    
    boolean isLinear() throws RemoteException, MXException;
    
    boolean isNonSerialized() throws RemoteException, MXException;
    
    MboRemote getRelatedBuild() throws RemoteException, MXException;

    boolean lifeOffsetsEnabled() throws RemoteException, MXException;

    void updateOffsetsForCounts() throws MXException, RemoteException;

    void installRemove() throws RemoteException, MXException;
    
}
