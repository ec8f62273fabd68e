package psdi.plusa.webclient.beans.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.webclient.beans.common.PlusATreeControlBean;
import psdi.util.MXException;

public class PlusACMPositionRulesTreeBean extends PlusATreeControlBean 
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
    // Marks app initialisation as done before the tree is read. The cast assumes the app bean is
    // always a PlusACMAppBean.
    appBean.setInitCompleted();
    MboRemote cmModel = appBean.getMbo();
    if (cmModel != null)
    {
        MboRemote cmBuild = app.getDataBean("build_tree_datasrc").getMbo();
        // A missing build, or a build whose modelid differs from the current model, triggers a
        // reload of the tree and its datasource. The datasource is re-filtered to the first build
        // of the current model, when the tree has one.
        if (cmBuild == null || cmBuild.getLong("modelid") != cmModel.getUniqueIDValue())
        {
            app.getDataBean("build_tree").reset();
            app.getDataBean("build_tree").setCurrentRow(0);
            
            MboRemote firstBuild = app.getDataBean("build_tree").getMbo();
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
