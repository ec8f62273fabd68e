/*
 * Mapping record that, once loaded, sets its rowcolor from PlusASAItemStatus.getColor applied to
 * its map value.
 */
package psdi.plusa.app.plusaan;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.plusa.util.PlusASAItemStatus;
import psdi.util.MXException;

public class PlusANBDIMapping extends Mbo implements PlusANBDIMappingRemote {
	public PlusANBDIMapping(MboSet ms) throws RemoteException {
		super(ms);
	}
	
	public void init() throws MXException {
		super.init();
		// init declares only MXException, so a RemoteException is printed and rowcolor is left
		// unset.
		try {
			setValue("rowcolor", PlusASAItemStatus.getColor(false,
												 getString("map")), 11L);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
