package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.plusa.mbo.RapHierarchicalMboSet;
import psdi.util.MXException;

public class PlusACMConfigSet extends RapHierarchicalMboSet implements PlusACMConfigSetRemote {

	public PlusACMConfigSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	/**
	 * When an MboSet is empty we need to return the correct Mbo type to enable it
	 * to generate the corresponding RemoteMbo - this is used when the remote user
	 * interface is calling MboRemote methods on an Mboset which is empty.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, java.rmi.RemoteException {
		return new PlusACMConfig(ms);
	}

	/**
	 * Remembers the current position in the set so it can be referred to
	 * after navigating elsewhere.
	 */
	int previousIndex=-1;
	/**
	 * The remembered position is -1 until this is first called.
	 */
	public void setPreviousIndex() {
		previousIndex = getCurrentPosition();
	}
	public int getPreviousIndex() {
		return previousIndex;
	}

	/**
	 * Fields offered for filtering in the list dialog.
	 */
	public String getFilterFields() {
		// Only variation is offered for filtering.
		String filterFields = "variation";
		return filterFields;
	}

	public String getSortFields() throws MXException, RemoteException {
		// Sort fields and presets are comma lists that must stay in step; both hold two entries,
		// while only one label is supplied.
		return "variation,variation";
	}

	public String getSortLabels() throws MXException, RemoteException {
		return getMboValueInfoStatic("variation").getTitle();
	}

	public String getSortPresets() throws MXException, RemoteException {
		return "true,true";
	}

}
