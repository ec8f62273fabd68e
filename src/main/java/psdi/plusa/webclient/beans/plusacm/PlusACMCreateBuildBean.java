/*
 * Dialog bean for new build rows: validateBuild saves the set and removeBuild deletes every row in
 * it, each then closing the dialog.
 */
package psdi.plusa.webclient.beans.plusacm;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusACMCreateBuildBean extends DataBean {

	
	public int validateBuild() throws RemoteException,MXException
	  {
		save();
		sessionContext.queueEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, sessionContext));
	    return 1;
	  }
	
	 public int removeBuild() throws MXException, RemoteException {
	 	// The rows are deleted without a save, so the new build is discarded.
	 	getMboSet().deleteAll();
	 	sessionContext.queueEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, sessionContext));
	 	return 1;
	 }
	
}
