/*
 * Adds a row at the top of a build-position item table and moves input focus to the key field of
 * the new row. The key field is item, registration or serial number, chosen by the type of the
 * added record. The control to focus is found by searching the bound input controls for one bound
 * to that attribute.
 */
package psdi.plusa.webclient.beans.asset;

import java.rmi.RemoteException;
import java.util.Iterator;

import psdi.mbo.MboRemote;
import psdi.plusa.app.plusasa.PlusASAAssetCatRemote;
import psdi.plusa.app.plusasa.PlusASAAssetSNRemote;
import psdi.plusa.app.plusasa.PlusASAEIRegRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.BoundControl;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusAChangeCMItemTableBean extends DataBean
{
    public PlusAChangeCMItemTableBean()
    {
    }

    public int addfirstrow()
        throws MXException
    {
        try
        {
            // Adding is refused when there is no set or the set came from a zombie. A
            // RemoteException below is handled, and focus is still set afterwards.
            if(getMboSet() == null || mbosetfromzombie)
                throw new MXApplicationException("jspmessages", "table_cannotadd");
            validateRow();
            insert();
            // Scrolls back until startrow is 0, so the inserted row is on the visible first page.
            for(; startrow >= 1; scrollprev());
            setRemoveOnCancel(currentRow);
            setNewRowUnedited(true);
            tableStateFlags.setFlag(64L, true);
            sessionContext.queueRefreshEvent();
        }
        catch(RemoteException e)
        {
            handleRemoteException(e);
        }
        setDefaultFieldFocus();
        return 1;
    }

    private void setDefaultFieldFocus()
    {
        String controlId = "";
        String focusField = "";
        // If the record is none of the three types, focusField stays empty and matches only a
        // control bound to an empty attribute name.
        MboRemote addedRow = currentRecordData.getMbo();
        if(addedRow instanceof PlusASAAssetCatRemote)
            focusField = "item";
        else
        if(addedRow instanceof PlusASAEIRegRemote)
            focusField = "registration";
        else
        if(addedRow instanceof PlusASAAssetSNRemote)
            focusField = "serial";
        if(boundInputs != null && !boundInputs.isEmpty())
        {
            for(Iterator controls = boundInputs.keySet().iterator(); controls.hasNext();)
            {
                Object key = controls.next();
                BoundControl value = (BoundControl)boundInputs.get(key);
                for(Iterator iterator = value.getBoundAttributes(); iterator.hasNext();)
                {
                    String control = ((psdi.webclient.system.controller.BoundControl.BoundAttribute)iterator.next()).getDataAttribute();
                    if(!control.equalsIgnoreCase(focusField))
                        continue;
                    controlId = key.toString();
                    // The control key is cut at _filter_clone, else at _clone, else kept whole.
                    // For example, key abc_clone2 becomes abc, which gives the container
                    // abc_data_row_0.
                    int index = controlId.indexOf("_filter_clone");
                    if(index == -1)
                        index = controlId.indexOf("_clone");
                    if(index == -1)
                        index = controlId.length();
                    controlId = controlId.substring(0, index);
                    break;
                }

                if(!controlId.equals(""))
                    break;
            }

        }
        // When no bound control matches, controlId stays empty and the container id is just
        // _data_row_0.
        String focusContainerId = (new StringBuffer()).append(controlId).append("_data_row_0").toString();
        Utility.setFocusContainer(sessionContext, focusContainerId);
        sessionContext.queueEvent(new WebClientEvent("setdefaultfocus", app.getCurrentPageId(), null, sessionContext));
    }
}
