/*
 * Remote set interface that adds only two string constants, each equal to its own name.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboSetRemote;

public interface PlusACMBuildItemSetRemote extends MboSetRemote
{
  public static final String PLUSACMXCAT = "PLUSACMXCAT";
  public static final String PLUSACMLABEL = "PLUSACMLABEL";
}
