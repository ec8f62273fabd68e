/*
 * Extends the status change dialog so that completing, cancelling or closing a work package head
 * first deals with its open children. This applies to one record (bean id "status") or to a list
 * selection ("list_status"). showChildren and showChildrenList open a children dialog instead of
 * changing status when such children exist. execute then detaches each child or flags it to follow
 * its parent before the base status change runs. woChangeStatusList keeps the list dialog's record
 * between these dialogs, and cancelDialog and list-mode execute remove it.
 */
package psdi.plusa.webclient.beans.workorder;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.beans.workorder.WOChangeStatusBean;
import psdi.webclient.system.controller.RequestHandler;

public class PlusAWOChangeStatusBean extends WOChangeStatusBean
{
	/**
	 * Maps a session context to the list dialog's status record; PlusAWOListChildrenBean reads the
	 * package list stored in that record.
	 */
	protected Hashtable woChangeStatusList = new Hashtable();

    public PlusAWOChangeStatusBean()
    {

	}

	public void initialize()
        throws MXException, RemoteException
    {
		super.initialize();

		MboRemote woChangeStatus = null;
		if(this.getId().equalsIgnoreCase("list_status"))
		{
			// When the list dialog is built again after the children dialog, the stored record
			// supplies status, as-of date and memo so the user's entries are kept; on first build
			// this bean's record is stored instead.
			if((woChangeStatus = (MboRemote)woChangeStatusList.get(sessionContext)) != null)
			{
				getMbo().setValue("status", woChangeStatus.getString("status"));
				getMbo().setValue("asofdate", woChangeStatus.getDate("asofdate"));
				getMbo().setValue("memo", woChangeStatus.getString("memo"));
			} else
			{
				woChangeStatusList.put(sessionContext, getMbo());
			}
		}
	}

    public int showChildren()
        throws MXException, RemoteException
    {
		String status = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("WOSTATUS", getMbo().getString("STATUS"));
		MboRemote wo = app.getAppBean().getMbo();
		// Only a package head, one with plusareference WRKPKG and plusareferenceid equal to its
		// own wonum, being set to COMP, CAN or CLOSE needs the check.
		if((status.equals("COMP") || status.equals("CAN") || status.equals("CLOSE")) && wo.getString("plusareference").equals("WRKPKG") && wo.getString("plusareferenceid").equals(wo.getString("wonum")))
		{
			// Children carry the head's wonum in plusareferenceid and are not the head themselves;
			// those already COMP, CLOSE or CAN are left out.
			SqlFormat sql = new SqlFormat(wo, "plusareferenceid = :wonum and plusareference = 'WRKPKG' and status not in ('CLOSE', 'COMP', 'CAN') and plusareferenceid <> wonum and siteid = :1");
			sql.setObject(1, "WORKORDER", "SITEID", wo.getString("siteid"));
			MboSetRemote children = getMbo().getMboSet("$children", "WORKORDER", sql.format());
			if(!children.isEmpty())
			{
				// Returning 1 here means this call opens the children dialog and does not change
				// any status.
				RequestHandler.showDialog(sessionContext, "wo_children_status_change");
				return 1;
			}
		}
        return super.execute();
	}

	public int showChildrenList()
        throws MXException, RemoteException
    {
		String status = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("WOSTATUS", getMbo().getString("STATUS"));
		if(status != null)
		{
			MboSetRemote childrenList;
			// getChildrenList is only called for a closing status; it may return null when no
			// selected row is a package head.
			if((status.equals("COMP") || status.equals("CAN") || status.equals("CLOSE")) && (childrenList = getChildrenList()) != null && !childrenList.isEmpty())
			{
				RequestHandler.showDialog(sessionContext, "list_wo_children_status_change");
				return 1;
			}
		} else
		{
			throw new MXApplicationException("plusawo", "nullReqField");
		}

		return super.execute();
	}

	public int execute()
        throws MXException, RemoteException
    {
		MboSetRemote children = null;
		// The bean id picks the children table: wochildren_table for one record,
		// list_wochildren_table for the list.
		if(this.getId().equalsIgnoreCase("status"))
		{
			children = app.getDataBean("wochildren_table").getMboSet();
		} else
		{
			children  = app.getDataBean("list_wochildren_table").getMboSet();

		}

		app.getAppBean().getMbo();
		if(children != null)
		{
			MboRemote child = children.moveFirst();
			do
			{
				if(child != null)
				{
					// Each child must be marked either for removal or for a status change with its
					// parent. A child with neither flag aborts the whole action with
					// notAllChildrenSet before anything is saved.
					if(child.getBoolean("plusaremovechild"))
					{
						if(child.getString("plusareference").equals("WRKPKG") && child.getString("plusareferenceid").equals(child.getString("parent")))
							child.setValueNull("parent");
						child.setValueNull("plusareference");
						child.setValueNull("plusareferenceid");
					} else
					if(child.getBoolean("plusachangechildstatus"))
						child.setValue("parentchgsstatus", true);
					else
						throw new MXApplicationException("plusawo", "notAllChildrenSet");
				} else
				{
					break;
				}
			} while((child = children.moveNext()) != null);
			children.save();
		}

		if(this.getId().equalsIgnoreCase("list_status"))
		{
			// Sets the flag that getChildrenList tests, so a later pass keeps this selection
			// instead of selecting every row.
			app.getResultsBean().setTableFlag(32768L, true);
			// Rebuilds the selection from the stored list. For example, "('A1','O''2')" loses its
			// parentheses and splits at commas into 'A1' and 'O''2'. Each results row whose wonum,
			// quoted the same way, is among them is selected again.
			String inValues = ((MboRemote)woChangeStatusList.get(sessionContext)).getString("description_longdescription");
			inValues = inValues.substring(1, inValues.length() - 1);
			StringTokenizer st = new StringTokenizer(inValues, ",");
			Vector selected = new Vector();
			while(st.hasMoreTokens())
				selected.addElement(st.nextToken());
			for(int i = 0; app.getResultsBean().getMbo(i) != null; i++)
				if(selected.contains((new StringBuilder("'")).append(app.getResultsBean().getMbo(i).getString("wonum").replace("'", "''")).append("'").toString()))
					app.getResultsBean().select(i, 1);

			woChangeStatusList.remove(sessionContext);
		}

		// The base status change runs only after the children are saved; then the results table is
		// redrawn and this dialog's set reset.
		int ret = super.execute();
        app.getResultsBean().refreshTable();
        getMbo().getThisMboSet().reset();

        return ret;
	}

	/**
	 * Builds a quoted list of the selected package heads, first selecting every result row when
	 * the results table flag is clear. It returns null when the results are empty or no head is
	 * selected. Otherwise it returns the heads' open children, and when there are any it stores
	 * the list in description_longdescription and keeps this record in woChangeStatusList.
	 */
	private MboSetRemote getChildrenList()
        throws MXException, RemoteException
    {
		MboSetRemote children = null;

		if(!app.getResultsBean().isEmpty())
		{
			if(!app.getResultsBean().getTableStateFlags().isFlagSet(32768L))
			{
				for(int i = 0; app.getResultsBean().getMbo(i) != null;)
					app.getResultsBean().getMbo(i++).select();

			}
			StringBuffer inValues = new StringBuffer("(");
			MboRemote wo;
			SqlFormat sql;
			for(int i = 0; app.getResultsBean().getMbo(i) != null;)
				if(app.getResultsBean().getMbo(i).isSelected())
				{
					wo = app.getResultsBean().getMbo(i++);
					if(wo.getString("plusareference").equals("WRKPKG") && wo.getString("plusareferenceid").equals(wo.getString("wonum")))
					{
						// A length of 1 means only "(" so far, so the comma goes before the second
						// and later entries only.
						inValues.append(inValues.length() <= 1 ? "" : ",");
						// Single quotes are doubled, so wonum O'1 becomes 'O''1'.
						inValues.append((new StringBuilder("'")).append(wo.getString("wonum").replace("'", "''")).append("'").toString());
					}
				} else
				{
					i++;
				}

			inValues.append(")");
			// A length of 2 is just "()", meaning no selected package head.
			if(inValues.length() > 2)
			{
				wo = app.getAppBean().getMbo();
				sql = new SqlFormat(getMbo(), (new StringBuilder("plusareferenceid in ")).append(inValues).append(" and plusareference = 'WRKPKG' and status not in ('CLOSE', 'COMP', 'CAN') and plusareferenceid <> wonum and siteid = :1").toString());
				sql.setObject(1, "SITE", "SITEID", wo.getString("siteid"));
				children = getMbo().getMboSet("$children", "WORKORDER", sql.format());
				if(!children.isEmpty())
				{
					getMbo().setValue("description_longdescription", inValues.toString(), 11L);
					woChangeStatusList.put(sessionContext, getMbo());
				}
			}
		}

		return children;
	}


	public MboSetRemote getMboSet()
        throws MXException, RemoteException
    {
        return super.getMboSet();
    }

	/**
	 * Removing the stored record and resetting the set keep this dialog's values out of the next
	 * one.
	 */
	public int cancelDialog()
        throws MXException, RemoteException
    {
        woChangeStatusList.remove(sessionContext);
        getMbo().getThisMboSet().reset();
        return super.cancelDialog();
    }

}
