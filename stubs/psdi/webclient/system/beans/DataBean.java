/*
 * Stand-in for the host framework's class DataBean: a plain object over an MboSet, with no HTML.
 * Its set is its parent bean's current record's relationship set when it has a parent, else its
 * application's main set; it is fetched anew when the parent's current record is no longer its
 * owner, and when the table is reloaded or refreshed. Its event methods (execute, addrow,
 * setvalue, highlightrow, ...) act on that set and the current row, from the session's current
 * event.
 */
package psdi.webclient.system.beans;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.util.BitFlag;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class DataBean
{
	/** The record the bean shows, as a table row. */
	public static class RecordData
	{
		private MboRemote mbo;

		public MboRemote getMbo()
		{
			return mbo;
		}
	}

	protected AppInstance app;
	protected SessionContext sessionContext;
	protected DataBean parent;
	protected String relationship;
	protected MboSetRemote mboSetRemote;
	protected int currentRow = 0;
	protected int startrow = 0;
	protected BitFlag tableStateFlags = new BitFlag(0L);
	protected boolean mbosetfromzombie = false;
	protected RecordData currentRecordData = new RecordData();
	protected Map boundInputs = new HashMap();
	protected Object tableData;
	private String id;

	public DataBean()
	{
	}

	/** The host's part: binds the bean to its application and session. */
	public void setApp(AppInstance app)
	{
		this.app = app;
		this.sessionContext = app.getSessionContext();
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public DataBean getParent()
	{
		return parent;
	}

	public void setParent(DataBean parent, String relationship)
	{
		this.parent = parent;
		this.relationship = relationship;
	}

	protected void initialize() throws MXException, RemoteException
	{
		getMboSet();
	}

	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		if (parent != null && relationship != null)
		{
			MboRemote owner = parent.getMbo();
			return owner == null ? null : owner.getMboSet(relationship);
		}
		if (app != null && app.getAppBean() != null && app.getAppBean() != this)
			return app.getAppBean().getMboSet();
		return null;
	}

	public MboSetRemote getMboSet() throws MXException, RemoteException
	{
		if (mboSetRemote == null || parent != null && relationship != null && mboSetRemote.getOwner() != parent.getMbo())
			mboSetRemote = getMboSetRemote();
		return mboSetRemote;
	}

	public synchronized MboRemote getMbo() throws MXException, RemoteException
	{
		return getMbo(currentRow);
	}

	public MboRemote getMbo(int row) throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		return set == null || row < 0 ? null : set.getMbo(row);
	}

	public synchronized MboValueData getMboValueData(int row, String attribute) throws MXException, RemoteException
	{
		MboRemote mbo = getMbo(row);
		return mbo == null ? null : mbo.getMboValueData(new String[] {attribute})[0];
	}

	public int count() throws MXException, RemoteException
	{
		MboSetRemote set = getMboSet();
		return set == null ? 0 : set.count();
	}

	public boolean isEmpty() throws MXException, RemoteException
	{
		return count() == 0;
	}

	public void setCurrentRow(int row) throws MXException, RemoteException
	{
		currentRow = row;
		MboSetRemote set = getMboSet();
		if (set != null)
			set.moveTo(row);
		currentRecordData.mbo = getMbo(row);
	}

	public void setCurrentRecordData(MboRemote mbo)
	{
		currentRecordData.mbo = mbo;
	}

	public String getUniqueIdName() throws MXException, RemoteException
	{
		return getMboSet().getMboSetInfo().getUniqueIDName();
	}

	public void setQbe(String attribute, String value) throws MXException
	{
		try
		{
			getMboSet().setQbe(attribute, value);
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	/** Requeries the set (a parent's relationship from the parent's current record) and goes back to its first row. */
	public void reset() throws MXException
	{
		try
		{
			if (parent != null && relationship != null)
				mboSetRemote = getMboSetRemote();
			if (getMboSet() != null)
				getMboSet().reset();
			currentRow = 0;
			startrow = 0;
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	/** Drops the set, so that it is fetched again on next use. */
	public void clearBean() throws MXException, RemoteException
	{
		mboSetRemote = null;
		currentRow = 0;
		startrow = 0;
	}

	public synchronized void save() throws MXException
	{
		try
		{
			if (getMboSet() != null)
				getMboSet().save();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
	}

	public boolean toBeSaved() throws MXException
	{
		try
		{
			return getMboSet() != null && getMboSet().toBeSaved();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
			return false;
		}
	}

	/** The dialog's OK: saves the set. */
	public int execute() throws MXException, RemoteException
	{
		save();
		return 1;
	}

	/** Adds a row to the set and makes it current. */
	public void insert() throws MXException, RemoteException
	{
		getMboSet().add();
		setCurrentRow(getMboSet().getCurrentPosition());
	}

	public int addrow() throws MXException
	{
		try
		{
			insert();
		}
		catch (RemoteException e)
		{
			handleRemoteException(e);
		}
		return 1;
	}

	/** Checks the current row before another is added. */
	public void validateRow() throws MXException, RemoteException
	{
		MboRemote mbo = getMbo();
		if (mbo != null && mbo.toBeSaved())
			mbo.validate();
	}

	/** Sets the attribute the current control is bound to from the event's value. */
	public int setvalue() throws MXException, RemoteException
	{
		String property = sessionContext.getRequest().getParameter("property");
		if (Utility.isNull(property))
			property = "dataattribute";
		String attribute = sessionContext.getCurrentEventHandler().getProperty(property);
		getMbo().setValue(attribute, sessionContext.getCurrentEvent().getValueString());
		return 1;
	}

	/** Makes the event's row current. */
	public int highlightrow() throws MXException, RemoteException
	{
		setCurrentRow(sessionContext.getCurrentEvent().getRow());
		return 1;
	}

	public int scrollprev() throws MXException, RemoteException
	{
		startrow = Math.max(0, startrow - 1);
		return 1;
	}

	public void select(int row, int count) throws MXException, RemoteException
	{
		for (int i = row; i < row + count; i++)
			getMboSet().select(i);
	}

	public Vector getSelection() throws MXException, RemoteException
	{
		return getMboSet().getSelection();
	}

	public boolean hasRecordsForAction() throws MXException, RemoteException
	{
		return count() > 0;
	}

	public BitFlag getTableStateFlags()
	{
		return tableStateFlags;
	}

	public void setTableFlag(long flag, boolean state)
	{
		tableStateFlags.setFlag(flag, state);
	}

	/**
	 * This stub does nothing with the row. In the host, the marked row is removed when the dialog
	 * is cancelled.
	 */
	public void setRemoveOnCancel(int row)
	{
	}

	public void setNewRowUnedited(boolean unedited)
	{
	}

	public void reloadTable() throws MXException, RemoteException
	{
		mboSetRemote = getMboSetRemote();
		invalidateTableData();
	}

	public void refreshTable() throws MXException, RemoteException
	{
		reloadTable();
	}

	public void invalidateTableData()
	{
		tableData = null;
	}

	public void fireDataChangedEvent()
	{
		invalidateTableData();
	}

	public void fireStructureChangedEvent()
	{
		invalidateTableData();
	}

	public void fireChildChangedEvent()
	{
		invalidateTableData();
	}

	/** The bean's set changed under it: it is fetched again. */
	public void structureChangedEvent(DataBean bean) throws MXException, RemoteException
	{
		bean.clearBean();
	}

	public void handleRemoteException(RemoteException e) throws MXException
	{
		throw new MXApplicationException("system", "remoteexception", new Object[] {e.getMessage()});
	}
}
