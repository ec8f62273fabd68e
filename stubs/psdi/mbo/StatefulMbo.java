/*
 * Stand-in for the host framework's class StatefulMbo: a record with a status (attribute STATUS,
 * values of the synonym domain getStatusListName()). changeStatus goes through the subclass's
 * StatusHandler (authorization, canChangeStatus, changeStatus), sets the status and records the
 * change as a row of getStatusHistory() (STATUS, CHANGEDATE, CHANGEBY, MEMO, where the history
 * object has them).
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.util.MXException;

public abstract class StatefulMbo extends Mbo implements StatefulMboRemote
{
    public StatefulMbo(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    protected abstract StatusHandler getStatusHandler();

    protected abstract MboSetRemote getStatusHistory() throws MXException, RemoteException;

    public abstract String getStatusListName();

    /** The internal value of the current status. */
    public String getInternalStatus() throws MXException, RemoteException
    {
        return getTranslator().toInternalString(getStatusListName(), getString("status"), this);
    }

    public void changeStatus(String status, Date date, String memo, long accessModifier) throws MXException, RemoteException
    {
        StatusHandler handler = getStatusHandler();
        String current = getString("status");
        if ((accessModifier & NOACCESSCHECK) == 0)
            handler.checkStatusChangeAuthorization(status);
        handler.canChangeStatus(current, status, accessModifier);
        handler.changeStatus(current, status, date, memo);
        if (!status.equals(getString("status")))
            setValue("status", status, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        MboSetRemote history = getStatusHistory();
        if (history == null)
            return;
        Mbo row = (Mbo) history.add(NOACCESSCHECK);
        MboSetInfo info = row.getMboSetUnchecked().getMboSetInfo();
        long flags = NOACCESSCHECK | NOVALIDATION_AND_NOACTION;
        if (info.getMboValueInfo("STATUS") != null)
            row.setValue("status", status, flags);
        if (info.getMboValueInfo("CHANGEDATE") != null)
            row.setValue("changedate", date, flags);
        if (info.getMboValueInfo("CHANGEBY") != null)
            row.setValue("changeby", getUserInfo().getUserName(), flags);
        if (info.getMboValueInfo("MEMO") != null)
            row.setValue("memo", memo, flags);
    }

    public void changeStatus(String status, Date date, String memo) throws MXException, RemoteException
    {
        changeStatus(status, date, memo, 0L);
    }

    /** A change to the external default of an internal status. */
    public void changeMaxStatus(String maxStatus, Date date, String memo, long accessModifier) throws MXException, RemoteException
    {
        changeStatus(getTranslator().toExternalDefaultValue(getStatusListName(), maxStatus, this), date, memo, accessModifier);
    }

    public void changeMaxStatus(String maxStatus, Date date, String memo) throws MXException, RemoteException
    {
        changeMaxStatus(maxStatus, date, memo, 0L);
    }

    /** The rows of the status domain that the handler lets the current status change to. */
    public MboSetRemote getValidStatusList() throws MXException, RemoteException
    {
        MboSetRemote list = getMboSet("$VALIDSTATUS", "SYNONYMDOMAIN", "domainid = " + SqlFormat.quote(getStatusListName().toUpperCase(java.util.Locale.ROOT)));
        StringBuilder ids = new StringBuilder();
        for (MboRemote s = list.moveFirst(); s != null; s = list.moveNext())
        {
            try
            {
                getStatusHandler().canChangeStatus(getString("status"), s.getString("value"), 0L);
                ids.append(ids.length() == 0 ? "" : ",").append(s.getUniqueIDValue());
            }
            catch (MXException notAllowed)
            {
            }
        }
        MboSetRemote valid = getMboSet("$VALIDSTATUSLIST", "SYNONYMDOMAIN", ids.length() == 0 ? "1=2" : "synonymdomainid in (" + ids + ")");
        valid.reset();
        return valid;
    }
}
