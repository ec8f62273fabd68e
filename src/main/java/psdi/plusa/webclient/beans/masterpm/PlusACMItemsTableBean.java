/*
 * Refuses to add a row to this table once the main record's MASTERPMSEQ set holds more than one
 * record; otherwise the usual add runs.
 */
package psdi.plusa.webclient.beans.masterpm;

import java.rmi.RemoteException;

import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class PlusACMItemsTableBean extends DataBean
  {

	public int addrow() throws MXException {
		
		try {
			// getMbo(1) is the second record, since indexes start at zero, so a single sequence
			// entry still allows new rows.
			if(app.getAppBean().getMbo().getMboSet("MASTERPMSEQ").getMbo(1) != null) 
				throw new MXApplicationException("plusamaspm", "cmItemJPSequence");
		} catch (RemoteException e) {
			e.printStackTrace();
			// A remote failure is printed and then raised as a system-level application error.
			throw new MXApplicationException("system", "remoteexception");
		}
		
		return super.addrow();
	}
    
  }
