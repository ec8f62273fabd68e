/*
 * Variations tree control for configurations. Selecting a node refreshes the selected build's
 * flags against the chosen configuration, and updateSelectedDataSrc records the chosen
 * configuration on its owning model. setvalue guards edits to the abstract attribute while its
 * stored value is false: linked assets block the edit, and an interactive user editing a stored
 * record is asked to confirm first.
 */
package psdi.plusa.webclient.beans.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.app.plusacm.PlusACMBuildRemote;
import psdi.plusa.app.plusacm.PlusACMModelRemote;
import psdi.plusa.webclient.beans.common.PlusATreeControlBean;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.RequestHandler;
import psdi.webclient.system.controller.Utility;

public class PlusACMConfigurationTreeBean extends PlusATreeControlBean
  {

    public int selectnode() throws MXException, RemoteException
    {
        // Flags are updated only when both the configuration set and the build tree datasource
        // have a current row.
        int retVal = super.selectnode();
        
        MboSetRemote cmConfigSet = getMboSet();
        if(cmConfigSet.getMbo() != null) {
        	MboRemote selectedBuild = app.getDataBean("build_tree_datasrc").getMbo();
        	
        	if(selectedBuild != null)
			((PlusACMBuildRemote)selectedBuild).updateFlags(cmConfigSet.getMbo());
        }
        return retVal;
    }

	public int setvalue() throws MXException, RemoteException  {
	    // The request's property parameter names the control property that holds the attribute;
	    // dataattribute is the default.
	    String property = sessionContext.getRequest().getParameter("property");
	    if(Utility.isNull(property))
	    	property = "dataattribute";
	
        ControlHandler handler = sessionContext.getCurrentEventHandler();
	    String dataAttribute = handler.getProperty(property);

	    
	    if(dataAttribute.equalsIgnoreCase("abstract")) {
	    	 	MboRemote cmConfig = getMbo();
	    	 	// Read before super.setvalue, so this is the value from before the edit.
	    	 	boolean abs = cmConfig.getBoolean("abstract");
	    	 	
	    	 	if(abs == false) {
	    	 	    // Ad hoc relationship to ASSET rows whose plusaconfigid equals this
	    	 	    // configuration's plusacmconfigid; any such asset blocks the edit.
	    	 	    MboSetRemote assetSet = cmConfig.getMboSet("$PLUSARELATEDASSETS","ASSET","plusaconfigid = :plusacmconfigid");
	    	 	    if(assetSet.getMbo(0) != null)
	    	 	    	throw new MXApplicationException("plusacm", "configHasAsset");

	    	 	    // Configurations not yet stored skip the confirmation.
	    	 	    if (cmConfig.toBeAdded())
	    	 	    	return super.setvalue();
	    	 	 
	    	 	    UserInfo userInfo = cmConfig.getUserInfo();
	    	 	 
	    	 	    if(userInfo.isInteractive())
	    	 	    { 
	    	 	    	// On -1 the yes/no/cancel exception is thrown so the warnAbstractConfig
	    	 	    	// question reaches the user; non-interactive sessions never ask.
	    	 	    	int userInput = MXApplicationYesNoCancelException.getUserInput("plusaWarnAbstractConfig", MXServer.getMXServer(), userInfo);
	    	 	    	switch(userInput)
	    	 	    	{
	    	 	    		
	    	 	    		case -1 : throw new MXApplicationYesNoCancelException("plusaWarnAbstractConfig", "plusacm", "warnAbstractConfig");
	    	 	    		// An answer of 4 returns without applying the value, and any other
	    	 	    		// answer falls through to the normal setvalue.
	    	 	    		case 4: return 1;
	    	 	    		default:break;
	    	 	    	}
	    	 	    }
	    	 	}
	    }

	    return super.setvalue();
	  }
	
	/**
	 * Sets the first row of selectednodedatasrc as the current configuration on its owner, but
	 * only when that owner is a PLUSACMMODEL. Exceptions are printed and not rethrown.
	 */
	public void updateSelectedDataSrc(String uid) throws MXException
	  {
		super.updateSelectedDataSrc(uid);
		String selNodeDataSrc = sessionContext.getCurrentEventHandler().getProperties().getString("selectednodedatasrc", "");
		
		// update equipment build config node with the selected node data
		if(!selNodeDataSrc.equals(""))
		  {
	        ControlHandler control = RequestHandler.findHandler(sessionContext, selNodeDataSrc);
	        DataBean treeSelBean = Utility.getDataSource(sessionContext, control);
			try {
				
				MboRemote cmConfig = treeSelBean.getMbo(0);
				
				if(cmConfig != null) {
					MboRemote cmModel = cmConfig.getOwner();
					
					if(cmModel != null)
						if(cmModel.isBasedOn("PLUSACMMODEL"))
							((PlusACMModelRemote)cmModel).setCMConfig(cmConfig);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		  }
	  }
  }
