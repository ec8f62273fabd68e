/*
 * Supplies the children table of the list status dialog. It reads the package list that
 * PlusAWOChangeStatusBean stored in description_longdescription and parses it back into plain
 * wonums. It then queries the open children of those heads with one bind parameter per wonum. The
 * set is null when the parent is not that bean or the list is empty or malformed, and refresh
 * events fire either way.
 */
package psdi.plusa.webclient.beans.workorder;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class PlusAWOListChildrenBean extends DataBean
{

    public PlusAWOListChildrenBean()
    {
	}

	public MboSetRemote getMboSetRemote()
        throws MXException, RemoteException
    {
		MboSetRemote woPkgChildren = null;

		if(getParent() instanceof PlusAWOChangeStatusBean)
		{
			String inValues = ((MboRemote)((PlusAWOChangeStatusBean) getParent()).woChangeStatusList.get(sessionContext)).getString("description_longdescription");
			Vector values = inValues == null ? null : parseInList(inValues);
			if(values != null && !values.isEmpty())
			{
				MboRemote appMbo = app.getAppBean().getMbo();
				StringBuilder params = new StringBuilder("(");
				// One placeholder per value, e.g. three values give "(:1,:2,:3)".
				for(int i = 1; i <= values.size(); i++)
					params.append(i == 1 ? "" : ",").append(":").append(i);
				params.append(")");
				SqlFormat sql = new SqlFormat(appMbo, (new StringBuilder("plusareferenceid in ")).append(params).append(" and plusareference = 'WRKPKG' and status not in ('CLOSE', 'COMP', 'CAN') and plusareferenceid <> wonum and siteid = :siteid").toString());
				for(int i = 0; i < values.size(); i++)
					sql.setObject(i + 1, "WORKORDER", "WONUM", (String)values.elementAt(i));
				woPkgChildren = appMbo.getMboSet("$woPkgChildren", "WORKORDER", sql.format());
			}
		}

		structureChangedEvent(this);
		fireChildChangedEvent();
		sessionContext.queueRefreshEvent();

		return woPkgChildren;
	}

	/**
	 * Undoes the quoting done by getChildrenList: "('A1','O''2')" gives A1 and O'2, and "()" gives
	 * an empty vector. It returns null for text in any other shape, such as missing parentheses, a
	 * missing comma or quote, or an unclosed value.
	 */
	private static Vector parseInList(String inValues)
	{
		Vector values = new Vector();
		int len = inValues.length();
		if(len < 2 || inValues.charAt(0) != '(' || inValues.charAt(len - 1) != ')')
			return null;
		int i = 1;
		while(i < len - 1)
		{
			if(!values.isEmpty())
			{
				if(inValues.charAt(i) != ',')
					return null;
				i++;
			}
			if(i >= len - 1 || inValues.charAt(i) != '\'')
				return null;
			i++;
			StringBuilder value = new StringBuilder();
			while(true)
			{
				if(i >= len - 1)
					return null;
				char c = inValues.charAt(i);
				if(c == '\'')
				{
					// A doubled quote inside a value is one literal quote; a single quote ends the
					// value.
					if(i + 1 < len - 1 && inValues.charAt(i + 1) == '\'')
					{
						value.append('\'');
						i += 2;
					} else
					{
						i++;
						break;
					}
				} else
				{
					value.append(c);
					i++;
				}
			}
			values.addElement(value.toString());
		}
		return values;
	}

}
