/*
 * Position list table that reacts when revisioncontext is changed. It resets eleven tree beans,
 * refreshes every build row's flags against the current configuration and reloads the
 * positionrules tab.
 */
package psdi.plusa.webclient.beans.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.app.plusacm.PlusACMBuildRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusACMPositionListBean extends DataBean
  {
	
	public int setvalue() throws MXException, RemoteException 
	{
		// The value is applied first, so the resets and flag updates below already see the new
		// revisioncontext.
		super.setvalue();
		
	    String property = sessionContext.getRequest().getParameter("property");
	    if(Utility.isNull(property))
	    	property = "dataattribute";
	
        ControlHandler handler = sessionContext.getCurrentEventHandler();
	    String dataAttribute = handler.getProperty(property);
	    
	    if(dataAttribute.equalsIgnoreCase("revisioncontext")) {
	    	app.getDataBean("position_sysonsys_vtree").reset();
	    	app.getDataBean("items_sysonsys_vtree").reset();
	    	app.getDataBean("pm_sysonsys_vtree").reset();
	    	app.getDataBean("formulas_sysonsys_vtree").reset();
	    	app.getDataBean("labels_sysonsys_vtree").reset();
	    	
	    	app.getDataBean("position_variations_tree").reset();
	    	app.getDataBean("items_variations_tree").reset();
	    	app.getDataBean("pm_variations_tree").reset();
	    	app.getDataBean("formulas_variations_tree").reset();
	    	app.getDataBean("labels_variations_tree").reset();
	    	
	    	app.getDataBean("xitem_vtree").reset();
	    	
    		// Falls back to the first row of the variations tree set when that tree has no current
    		// row; with no configuration at all, the flags are left as they were.
    		MboRemote cmConfig = app.getDataBean("variations_tree").getMbo();
    		if(cmConfig == null)
    			cmConfig = app.getDataBean("variations_tree").getMboSet().getMbo(0);
    			
    		if(cmConfig != null) {
            	MboSetRemote cmBuildSet = getMboSet();
            	int i = 0;
            	
            	// Walks by index until getMbo returns null, covering each loaded build.
            	for(MboRemote cmBuild = cmBuildSet.getMbo(i);
            			cmBuild != null;
            			cmBuild = cmBuildSet.getMbo(i)) {
            		
    				((PlusACMBuildRemote)cmBuild).updateFlags(cmConfig);
    				i++;
            	}
    		}
    		
    		// The same tab round trip as the app bean's refreshNodes, but without saving first.
    		sessionContext.queueEvent(new WebClientEvent("gototab", sessionContext.getCurrentAppId(), "aaa", sessionContext));
    		sessionContext.queueEvent(new WebClientEvent("gototab", sessionContext.getCurrentAppId(), "positionrules", sessionContext));
    		sessionContext.queueRefreshEvent();
	    }
	    
		// Returns 1 whatever super.setvalue returned.
		return 1;
	}
  }
