/*
 * Row type for PlusANewAsSet, exposed remotely through PlusANewAsRemote and carrying no logic
 * beyond the superclass.
 */
package psdi.plusa.app.plusanewas.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.util.MXException;

public class PlusANewAs extends NonPersistentMbo implements PlusANewAsRemote {

	public PlusANewAs(MboSet ms) throws MXException, RemoteException {
		super(ms);
		
	}
}
