/*
 * Remote contract for a build record in a hierarchy of builds, each with an LCN value and an
 * indenture level. It extends the hierarchical remote interface and adds operations on the LCN:
 * splitting it, separating its suffix against an LCN structure, rolling it back and tracking an
 * old value. It also adds position changing and flag updating from a source record.
 * PlusACMBuildSet.setupNewBuild calls separateLCNSuffix after it assigns a new LCN.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.plusa.mbo.RapHierarchicalMboRemote;
import psdi.util.MXException;

public interface PlusACMBuildRemote extends RapHierarchicalMboRemote, MboRemote
{
  // Position of a new build relative to the selected one
  public static final int CHILD = 0;

  /**
   * setupNewBuild tests only for CHILD, so this value, and any value other than CHILD, keeps the
   * selected build's level and parent LCN.
   */
  public static final int SIBLING = 1;

  public List splitLCN(String lcn) throws java.rmi.RemoteException,
      psdi.util.MXException;

  public void separateLCNSuffix(String lcnStructure) throws java.rmi.RemoteException,
      psdi.util.MXException;

  public void rollBackLCN() throws java.rmi.RemoteException,
      psdi.util.MXException;

  public boolean isModifiedLCN() throws java.rmi.RemoteException;

  public void setOldLCN() throws java.rmi.RemoteException,
      psdi.util.MXException;

  public void resetOldLCN() throws java.rmi.RemoteException;
  
  public void changePosition(boolean child, boolean sibling) throws psdi.util.MXException, java.rmi.RemoteException;
  
  public void updateFlags(MboRemote source) throws MXException, RemoteException;
}
