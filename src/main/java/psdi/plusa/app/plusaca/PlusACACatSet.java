package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboValueInfoStatic;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Set of catalog entries, keyed by company and item.
 */
public class PlusACACatSet extends MboSet implements PlusACACatSetRemote
{

	public PlusACACatSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PlusACACat(ms);
	}

	public String[] getKeyAttributes() throws RemoteException
	{
		String keyAttributes[] = {"company", "item"};

		return keyAttributes;
	}

	// the following codes are added to bypass the refered system error message issue
	// and replace the system messages with application messages
	public void validate() throws MXException, RemoteException
	{
		try {
			super.validate();
		}
		catch (MXException mxe) {
			if (mxe.getErrorGroup().equals("system") && mxe.getErrorKey().equals("null"))
			{
				MboRemote mbo = this.getMbo();
				MboValueInfoStatic itemValue = mbo.getMboValueInfoStatic("item");

				Object[] params = mxe.getParameters();
				// A missing item is reported as a missing part, because item is derived from part.
				if (params != null && params.length > 0 && params[0].equals(itemValue.getTitle()))
				{
					MboValueInfoStatic partValue = mbo.getMboValueInfoStatic("part");
					throw new MXApplicationException("system", "null", new Object[]{partValue.getTitle()});
				}
			}

			throw mxe;	// throw for all other exceptions
		}
	}

	/**
	 * Overridden to return the display values in error message
	 */
	public void saveTransaction(MXTransaction txn) throws MXException, RemoteException
	{
		try {
			super.saveTransaction(txn);
		}
		catch (MXSystemException mxe) {
			// Other errors are rethrown. Duplicate-key violations are reported with part,
			// rev and company.
			if (!(mxe.getErrorGroup().equalsIgnoreCase("system")) || !(mxe.getErrorKey().equalsIgnoreCase("sqlWithIdentifier")))
				throw mxe;

			// unique - part, rev, company
			MboRemote currentMbo = this.getMbo();
			MboValueInfoStatic partValue = currentMbo.getMboValueInfoStatic("part");
			MboValueInfoStatic revValue = currentMbo.getMboValueInfoStatic("rev");
			MboValueInfoStatic companiesValue = currentMbo.getMboValueInfoStatic("company");

			String params[] = {partValue.getTitle() + "=" + currentMbo.getString("part") +
					", " + revValue.getTitle() + "=" + currentMbo.getString("rev") +
					", " + companiesValue.getTitle() + "=" + currentMbo.getString("company")};

			throw new MXApplicationException("system", "duplicatekey", params);
		}
	}
}
