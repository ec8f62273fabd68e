package psdi.plusa.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * Base object adding a lazily opened database connection and save, validate and commit hooks for
 * subclasses.
 */
public class RapMbo extends Mbo implements RapMboRemote
{
	/**
	 * Constructor
	 *
	 * @param ms MboSet
	 * @throws java.rmi.RemoteException
	 */
	public RapMbo(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Connection to database
	 */
	private Connection m_Connection;

	// Get a database connection for this MBO
	public Connection rapDBConnection() throws RemoteException
	{
		if (m_Connection == null)
		{
			m_Connection = this.getMboServer().getDBConnection(this.getUserInfo().getConnectionKey());
		}

		return m_Connection;
	}

	// Get the userinfo
	public UserInfo rapUserInfo() throws RemoteException
	{
		return this.getUserInfo();
	}

	// Methods for overriding by subclasses

	/**
	 * Used to save the Mbo, then validate through the subclass hook
	 * @throws MXException, RemoteException
	 *
	 */
	protected void save() throws MXException, RemoteException
	{
		// rapValidate runs after the framework save, so it sees the saved values but cannot
		// prevent that save.
		super.save();

		// Use the new validate functionality
		this.rapValidate();
	}

	/**
	 * Used to commit information.
	 *
	 */
	protected void commit()
	{
		super.commit();

		// Use the new commit functionality
		this.rapCommit();

		// free db connection
		try
		{
			// Frees the connection only when one was opened; the field is cleared either way so
			// the next call opens a fresh one.
			if (m_Connection != null)
			{
				this.getMboServer().freeDBConnection(this.getUserInfo().getConnectionKey());
			}
		}
		catch (RemoteException e1)
		{
		}

		m_Connection = null;
	}

	// Methods to be overriden by subclasses

	/**
	 * Used to validate information. Called after save().
	 * @throws MXException, RemoteException
	 *
	 */
	protected void rapValidate() throws MXException, RemoteException
	{
	}

	/**
	 * Used to save information. All non-MAXIMO information should go into this method.
	 *
	 */
	protected void rapSave() throws MXException, RemoteException
	{
	}

	protected void rapCommit()
	{
		// To be overriden by subclass, no need for throws
	}
}
