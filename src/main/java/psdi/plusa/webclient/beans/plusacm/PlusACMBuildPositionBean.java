/*
 * Build tree control that, when a node is selected, also selects the matching row in the
 * copy_new_tab_new_table_7 table. The node id is parsed as a number and the table's set is walked
 * to that unique id. The count of rows before it drives both paging and row selection.
 * updateSelectedDataSrc hands the chosen build to its owning model and refreshes the build's flags
 * against the current configuration.
 */
package psdi.plusa.webclient.beans.plusacm;

import java.rmi.RemoteException;
import java.text.NumberFormat;
import java.text.ParseException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.app.plusacm.PlusACMBuildRemote;
import psdi.plusa.app.plusacm.PlusACMModelRemote;
import psdi.plusa.webclient.beans.common.PlusATreeControlBean;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.RequestHandler;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusACMBuildPositionBean extends PlusATreeControlBean
  {

    public int selectnode() throws MXException, RemoteException
    {
        int retVal = super.selectnode();
        
        WebClientEvent event = sessionContext.getCurrentEvent();
        String id = event.getValueString();
        DataBean buildPositionsTableBean = app.getDataBean("copy_new_tab_new_table_7");
        MboSetRemote cmBuildSet = buildPositionsTableBean.getMboSet();

        // With no node id, the first table row is selected.
        if(id == null || id.equals(""))
        	sessionContext.queueEvent(new WebClientEvent("selectrecord","copy_new_tab_new_table_7",null,"0",sessionContext));
        else {
        	int count = 0;
        	
            try {
            	// NumberFormat uses the default locale, so an id shown with grouping such as 1,234
            	// still parses. On a parse error count stays 0 and the first row is used.
            	long longID = NumberFormat.getInstance().parse(id).longValue();

            	// If no row has that id, the loop runs to the end and count equals the number of
            	// rows walked.
            	for(MboRemote cmBuild = cmBuildSet.moveFirst();
            		cmBuild != null 
            			&& cmBuild.getUniqueIDValue() != longID;
            		cmBuild = cmBuildSet.moveNext()){
                    count++;
                }

            }catch(ParseException e){}
            
            // Paging assumes ten rows per page: for row 23 it queues two scrollnext events, then
            // selects row 23.
            int scrolls = count / 10;
            
            for(int i = 0; i < scrolls; i++) {
            	sessionContext.queueEvent(new WebClientEvent("scrollnext","copy_new_tab_new_table_7",null,sessionContext));
            }

            buildPositionsTableBean.select(0,count);
            sessionContext.queueEvent(new WebClientEvent("selectrecord","copy_new_tab_new_table_7",null,Integer.toString(count), sessionContext));
        }
        
        // refresh the data fields of the app bean
        app.getAppBean().fireDataChangedEvent();
        sessionContext.queueRefreshEvent();
        return retVal;
    }
    
	public void updateSelectedDataSrc(String uid) throws MXException
	  {
		super.updateSelectedDataSrc(uid);
		// Empty when the control has no selectednodedatasrc property; then only the base update
		// happens.
		String selNodeDataSrc = sessionContext.getCurrentEventHandler().getProperties().getString("selectednodedatasrc", "");
		
		// update equipment build node with the selected node data
		if(!selNodeDataSrc.equals(""))
		  {
	        ControlHandler control = RequestHandler.findHandler(sessionContext, selNodeDataSrc);
	        DataBean treeSelBean = Utility.getDataSource(sessionContext, control);
			// Errors below are printed and not rethrown, so the node selection still completes.
			try {
				
				MboRemote cmBuild = treeSelBean.getMbo(0);
				
				if(cmBuild != null) {
					MboRemote cmModel = cmBuild.getOwner();
					
					if(cmModel != null)
						if(cmModel.isBasedOn("PLUSACMMODEL"))
							((PlusACMModelRemote)cmModel).setCMBuild(cmBuild);
					
					MboRemote cmConfig = app.getDataBean("variations_tree_datasrc").getMbo();
					
					if(cmConfig != null) {
						((PlusACMBuildRemote)cmBuild).updateFlags(cmConfig);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		  }
	  }
  }
