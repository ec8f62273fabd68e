/*
 * Remote contract for the build set. It declares string constants, each equal to its own name, and
 * the methods that PlusACMBuildSet implements. setupNewBuild places a new build as a child or
 * sibling of a selected one under an LCN structure. The remaining accessors supply comma-separated
 * filter fields, sort fields, sort labels and sort presets for the view.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.plusa.mbo.RapHierarchicalMboSetRemote;
import psdi.util.MXException;

public interface PlusACMBuildSetRemote extends RapHierarchicalMboSetRemote
{
  public static final String PLUSACMBUILDITEM = "PLUSACMBUILDITEM";

  public static final String PLUSACMPOSITIONPATH = "PLUSACMPOSITIONPATH";

  public static final String PLUSACMPOSITIONSR = "PLUSACMPOSITIONSR";

  public static final String PLUSACMPOSITIONCONFIG = "PLUSACMPOSITIONCONFIG";

  public static final String PLUSACMMODEL = "PLUSACMMODEL";
  
  public static final String PLUSACMXCAT = "PLUSACMXCAT";
  
  public static final String PLUSAVHIGHERPART = "PLUSAVHIGHERPART";

  /**
   * type is compared against PlusACMBuildRemote.CHILD, and any other value places the new build as
   * a sibling.
   */
  public void setupNewBuild(MboRemote selectedBuild, MboRemote newBuild, int
      type, String lcnStructure) throws MXException, RemoteException;


  public String getFilterFields() throws MXException, RemoteException;

  public String getSortFields() throws MXException, RemoteException;

  public String getSortLabels() throws MXException, RemoteException;

  public String getSortPresets() throws MXException, RemoteException;
}
