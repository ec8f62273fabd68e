/*
 * Stand-in for the host framework's class AppBean: the data bean of an application's main
 * record. Its set is the quick-find set when one was given, else the session's set of the
 * application's object; SAVE, INSERT, PREVIOUS and NEXT act on it.
 */
package psdi.webclient.system.beans;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.util.MXSession;

public class AppBean extends DataBean
{
	protected MboSetRemote quickFindRemote;
	protected String appWhere;

	public AppBean()
	{
	}

	public void initializeApp() throws MXException, RemoteException
	{
		initialize();
	}

	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		if (quickFindRemote == null)
		{
			quickFindRemote = getMXSession().getMboSet(app.getMboName());
			if (appWhere != null)
				quickFindRemote.setAppWhere(appWhere);
		}
		return quickFindRemote;
	}

	public MXSession getMXSession()
	{
		return sessionContext.getMXSession();
	}

	public long getUniqueIdValue() throws MXException, RemoteException
	{
		MboRemote mbo = getMbo();
		return mbo == null ? 0L : mbo.getUniqueIDValue();
	}

	/** Finds the record whose unique id is the event's value and makes it current. */
	public int quicksearch() throws MXException, RemoteException
	{
		String value = sessionContext.getCurrentEvent().getValueString();
		MboRemote mbo = getMboSet().getMboForUniqueId(Long.parseLong(value.replace(",", "")));
		for (int i = 0; mbo != null && getMbo(i) != null; i++)
			if (getMbo(i) == mbo)
				setCurrentRow(i);
		return 1;
	}

	/** Saves; the saved record then comes back afresh from the database, its relationship sets fetched anew. */
	public int SAVE() throws MXException, RemoteException
	{
		save();
		MboRemote saved = getMbo();
		if (saved != null)
		{
			getMboSet().reset();
			MboRemote fresh = getMboSet().getMboForUniqueId(saved.getUniqueIDValue());
			for (int i = 0; fresh != null && getMbo(i) != null; i++)
				if (getMbo(i) == fresh)
					setCurrentRow(i);
		}
		return 1;
	}

	public int INSERT() throws MXException, RemoteException
	{
		insert();
		return 1;
	}

	public int PREVIOUS() throws MXException
	{
		try
		{
			if (currentRow > 0)
				setCurrentRow(currentRow - 1);
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
		return 1;
	}

	public int NEXT() throws MXException
	{
		try
		{
			if (getMbo(currentRow + 1) != null)
				setCurrentRow(currentRow + 1);
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
		return 1;
	}

	/** True when nothing is left unsaved, so the user need not be asked. */
	public boolean saveYesNoCheck() throws MXException
	{
		return !toBeSaved();
	}
}
