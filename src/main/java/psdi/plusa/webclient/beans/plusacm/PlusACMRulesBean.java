/*
 * Returns the rules set only after marking the configuration-management app bean as initialised
 * and realigning the build datasource with the current model. If the datasource's build is
 * missing, or its modelid differs from the model's unique ID, the build tree is reset to its first
 * row. The datasource is then re-filtered by that build's plusacmbuildid.
 */
package psdi.plusa.webclient.beans.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class PlusACMRulesBean extends DataBean 
{
  
  /**
   * <p>
   * Resynchronises the build tree with the current model before returning the set.
   *
   * @return The MboSetRemote of this bean
   * @exception MXException
   * @exception RemoteException
   */
  public MboSetRemote getMboSet() throws MXException, RemoteException
  {
    PlusACMAppBean appBean = (PlusACMAppBean)app.getAppBean();
    // setInitCompleted runs on every fetch, before the model is read and even when no model is
    // current.
    appBean.setInitCompleted();
    MboRemote cmModel = appBean.getMbo();
    if (cmModel != null)
    {
        MboRemote cmBuild = app.getDataBean("build_tree_datasrc").getMbo();
        if (cmBuild == null || cmBuild.getLong("modelid") != cmModel.getUniqueIDValue())
        {
            app.getDataBean("build_tree").reset();
            app.getDataBean("build_tree").setCurrentRow(0);
            
            MboRemote firstBuild = app.getDataBean("build_tree").getMbo();
            // If the tree is empty after the reset, the datasource's filter and rows stay as they
            // were.
            if (firstBuild != null)
            {
                app.getDataBean("build_tree_datasrc").setQbe("plusacmbuildid", Long.toString(firstBuild.getUniqueIDValue()));
                app.getDataBean("build_tree_datasrc").reset();
                app.getDataBean("build_tree_datasrc").setCurrentRow(0);
            }
        }
    }
    return super.getMboSet();
  }
}
