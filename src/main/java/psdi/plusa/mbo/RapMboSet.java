/*
 * Wraps the MBO set's transaction cycle with overridable hooks. Validation runs rapValidate only
 * after the superclass check passes. Saving runs the superclass save, then rapSave on the set,
 * then rapSave on each member, then rapPreCommit. Commit runs rapCommit after the superclass
 * commit. One database connection from rapDBConnection is kept in a field and given back on commit
 * or rollback.
 */
package psdi.plusa.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Enumeration;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.security.UserInfo;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

public abstract class RapMboSet extends MboSet implements RapMboSetRemote
{
	public RapMboSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Members are created as RapMbo so that saveTransaction can cast each element of mboVec to
	 * RapMbo and call its rapSave.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new RapMbo(ms);
	}

	/**
	 * Opens the connection lazily, once per transaction; commit or rollback frees it and clears
	 * the field so the next call opens a new one.
	 */
	public Connection rapDBConnection() throws RemoteException
	{
		if (m_Connection == null)
			m_Connection = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
		return m_Connection;
	}

	public UserInfo rapUserInfo() throws RemoteException
	{
		return getUserInfo();
	}

	public boolean validateTransaction(MXTransaction txn) throws MXException, RemoteException
	{
		if (!super.validateTransaction(txn))
			return false;
		else
			return rapValidate();
	}

	public void saveTransaction(MXTransaction txn) throws MXException, RemoteException
	{
		super.saveTransaction(txn);
		rapSave();
		Enumeration e = mboVec.elements();
		while (e.hasMoreElements())
		{
			RapMbo rapmbo = (RapMbo)e.nextElement();
			if (rapmbo != null)
				rapmbo.rapSave();
		}
		rapPreCommit();
	}

	public void commit() throws MXException, RemoteException
	{
		super.commit();
		rapCommit();
		// A RemoteException while freeing the connection is swallowed here, unlike in rollback, so
		// the field is still cleared after rapCommit has run.
		try
		{
			if (m_Connection != null)
				getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
		}
		catch (RemoteException r) {}
		m_Connection = null;
	}

	public void rollback() throws MXException, RemoteException
	{
		super.rollback();
		if (m_Connection != null)
			getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
		m_Connection = null;
	}
	
	/**
	 * Default hooks: validation passes, and save, pre-commit and commit do nothing until a
	 * subclass overrides them.
	 */
	protected boolean rapValidate() throws MXException, RemoteException
	{
		return true;
	}
	
	protected void rapSave() throws MXException, RemoteException
	{}
	
	protected void rapPreCommit() throws MXException, RemoteException
	{}
	
	protected void rapCommit()
	{}

	private Connection m_Connection = null;
}
