/*
 * Hands this bean's asset set to the parent master PM record's createAssociatedPMs, then saves the
 * parent bean so whatever that call changed is written.
 */
package psdi.plusa.webclient.beans.masterpm;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.plusa.app.masterpm.PlusAMasterPMRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class PlusACreateAssocPMBean extends DataBean {
   public int execute() throws MXException, RemoteException {
       MboSetRemote assetSet = getMboSet();
       PlusAMasterPMRemote mpm = (PlusAMasterPMRemote)parent.getMbo();
       mpm.createAssociatedPMs(assetSet);
       parent.save();
       return 1;
   }
}
