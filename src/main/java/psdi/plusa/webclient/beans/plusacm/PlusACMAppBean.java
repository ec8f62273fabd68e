/*
 * Application bean that keeps a model record, its build tree and its variations tree in step. It
 * saves the tree datasources along with the model, and it reselects tree nodes after saves and
 * searches. Three flags coordinate calls that would otherwise re-enter each other: duringSave and
 * duringRefresh keep SAVE and refreshNodes from looping, and duringInit makes the first
 * quicksearch after start-up leave the trees alone. Build and configuration actions mostly refuse
 * to run on an unsaved or new model, and they work through the model record's own related sets.
 */
package psdi.plusa.webclient.beans.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.app.plusacm.PlusACMBuildRemote;
import psdi.plusa.app.plusacm.PlusACMBuildSetRemote;
import psdi.plusa.app.plusacm.PlusACMModelRemote;
import psdi.plusa.webclient.beans.common.PlusATreeControlBean;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusACMAppBean extends AppBean 
{
	/**
	 * Set for the rest of SAVE after the save itself, so a refreshNodes call made from SAVE does
	 * not call SAVE again.
	 */
	private boolean duringSave = false;
	/**
	 * Set while refreshNodes runs; SAVE then skips its own tab refresh, which would otherwise call
	 * back into refreshNodes.
	 */
	private boolean duringRefresh = false;
	/**
	 * True from initializeApp until quicksearch, saveYesNoCheck or setInitCompleted clears it;
	 * while true, quicksearch does not sync the trees.
	 */
	private boolean duringInit = false;
	
	public void initializeApp() throws MXException, RemoteException {
		super.initializeApp();
		duringInit = true;
	}
	
	/**
	 * Ends the start-up phase explicitly, so the next quicksearch syncs the trees.
	 */
	public void setInitCompleted() {
		duringInit = false;
	}
	
	/**
	 * Saves first, then reselects the build tree node. Unless a refresh is already running, it
	 * also reloads the nodes for the current tab and reloads the new_table_5 table.
	 */
	@Override
	public int SAVE() throws MXException, RemoteException {
		int retVal = super.SAVE();
		// Set only after super.SAVE returns, so the nested refreshNodes call below sees it and
		// does not save a second time.
		duringSave = true;

		// update Build Node
		((PlusATreeControlBean) app.getDataBean("build_tree")).selectnode();
		
		if(!duringRefresh) {
			// The first page on the page stack holds the current tab type; a missing or unmatched
			// type only reloads the table.
			PageInstance pageInstance = (PageInstance) app.getPageStack().firstElement();
			if(pageInstance != null) {
				String tabType =  (String)pageInstance.get("currentapptabtype");
				
				if(tabType != null) {
					if(tabType.equalsIgnoreCase("confighierarchy"))
						refreshConfigurationNodes();
					else if(tabType.equalsIgnoreCase("buildhierarchy"))
						refreshBuildNodes();
					else if(tabType.equalsIgnoreCase("positionrules"))
						refreshNodes("positionrules");
				}
			}
			app.getDataBean("new_table_5").reloadTable();
		}
		duringSave = false;
		return retVal;
	}

	// saves the transactional (datasrc) databeans together with the app bean
	@Override
	public synchronized void save() throws MXException {
		super.save();
		// Runs after the app bean's own save, so an exception there keeps both tree datasources
		// from being saved.
		app.getDataBean("variations_tree_datasrc").save();
		app.getDataBean("build_tree_datasrc").save();
	}
	
	/**
	 * With no current model record, only the app bean's own state counts; otherwise pending
	 * changes in either tree datasource also mark the app as needing a save.
	 */
	public boolean toBeSaved() throws MXException {
		try {
			if(getMbo() == null){
				return super.toBeSaved();
			}
		} catch (RemoteException e) {
			// A remote error here is only printed, and the check falls through to the full test
			// below.
			e.printStackTrace();
		}
		
		return super.toBeSaved() || app.getDataBean("variations_tree_datasrc").toBeSaved() || app.getDataBean("build_tree_datasrc").toBeSaved();
	}
	
	public boolean saveYesNoCheck() throws MXException
	  {
		boolean retVal = super.saveYesNoCheck();
		// once the check passes, reset both tree datasources
        if (retVal)
        {
        	duringInit = false;
        	// Each tree datasource gets an id filter of "0" and is reset, so it drops its rows and
        	// requeries under that filter.
        	app.getDataBean("build_tree_datasrc").setQbe("plusacmbuildid", "0");
        	app.getDataBean("build_tree_datasrc").reset();
        	
        	app.getDataBean("variations_tree_datasrc").setQbe("plusacmconfigid", "0");
        	app.getDataBean("variations_tree_datasrc").reset();
        }
        
        return retVal;
	  }
	
	/**
	 * Runs the search and then, outside start-up, checks whether each tree still shows nodes of
	 * the newly current model. If not, it resets that tree and queues a selectnode on the model's
	 * parent build or first configuration.
	 */
	@Override
	public int quicksearch() throws MXException, RemoteException {
		int retVal = super.quicksearch();
		
		// The first search after initializeApp only clears the flag and leaves the trees
		// untouched.
		if(duringInit) {
			duringInit = false;
			return retVal;
		}
		
		// Any exception in this block is dropped by the empty catch below, so the search result is
		// returned even if the trees were not synced.
		try {
			PlusACMModelRemote cmModel = ((PlusACMModelRemote)getMbo());
			
			if(cmModel != null) {
				MboRemote cmBuild = app.getDataBean("build_tree_datasrc").getMbo();
				
				if(cmBuild != null)
					if(cmBuild.getLong("modelid") != cmModel.getUniqueIDValue()) {
						app.getDataBean("build_tree").reset();
						sessionContext.queueEvent(new WebClientEvent("selectnode", "build_tree", Long.toString(cmModel.getMboSet("PLUSACMPARENTBUILD").getMbo(0).getUniqueIDValue()), sessionContext));
						// The model's current build is set from the datasource right away, before
						// the queued selectnode has run.
						cmModel.setCMBuild(app.getDataBean("build_tree_datasrc").getMbo());
					}
				
				MboRemote cmConfig = app.getDataBean("variations_tree_datasrc").getMbo();
				
				if(cmConfig != null)
					if(cmConfig.getLong("buildid") != cmModel.getMboSet("PLUSACMPARENTBUILD").getMbo(0).getUniqueIDValue()) {
						app.getDataBean("variations_tree").reset();
						sessionContext.queueEvent(new WebClientEvent("selectnode", "variations_tree", Long.toString(cmModel.getMboSet("PLUSACMCONFIG").getMbo(0).getUniqueIDValue()), sessionContext));
					}
			}
			
			app.getDataBean("new_table_5").reloadTable();
			sessionContext.queueRefreshEvent();
		}
		catch(Exception e) {}
		
		return retVal;
	}
	
	public int refreshBuildNodes() throws RemoteException, MXException {
		
		refreshNodes("buildhierarchy");
		return 1;
	}
	
	public int refreshConfigurationNodes() throws RemoteException, MXException {
		
		refreshNodes("confighierarchy");
		return 1;
	}

	/**
	 * Saves unless it is already inside SAVE. It then queues a tab switch to "aaa" and then to
	 * tabType, plus a refresh, so tabType is the last tab entered before the page refreshes.
	 */
	private void refreshNodes(String tabType) throws RemoteException, MXException {
		// Set before SAVE is called, so SAVE skips its own tab refresh instead of coming back
		// here.
		duringRefresh = true;
		
		if(!duringSave)
			SAVE();
		
    	sessionContext.queueEvent(new WebClientEvent("gototab", sessionContext.getCurrentAppId(), "aaa", sessionContext));
    	sessionContext.queueEvent(new WebClientEvent("gototab", sessionContext.getCurrentAppId(), tabType, sessionContext));
    	
    	sessionContext.queueRefreshEvent();
    	
    	duringRefresh = false;
	}
	
	public int createBuildChild() throws RemoteException, MXException {
		
		// 0 = child
		createBuild(0);
        return 2;
	}
	
	public int createBuildSibling() throws RemoteException, MXException {
		
		// 1 = sibling
		createBuild(1);
        return 2;
	}
	
	/**
	 * Works from the model's current build or, if none is set, from the build tree's current row.
	 * It adds a PLUSANEWBUILD row and has the PLUSACMBUILD set's setupNewBuild place it relative
	 * to the selected build, using the model's lcnstructure.
	 */
	private void createBuild(int type) throws RemoteException, MXException {
		PlusACMModelRemote cmModel = (PlusACMModelRemote) getMbo();
		
		// A model with unsaved changes raises the savecontinue message before anything is created.
		if(cmModel.toBeSaved())
			throw new MXApplicationException("inventory", "savecontinue");
		
		
		MboRemote selectedBuild = cmModel.getCMBuild();
		
		if(selectedBuild == null)
			selectedBuild = app.getDataBean("build_tree_datasrc").getMbo();
		
		// Example: with the top build (indenture 1) selected, createBuildSibling fails, while
		// createBuildChild goes ahead.
		if((selectedBuild.getInt("indenture") == 1) && (type == 1))
			throw new MXApplicationException("plusacm", "cannotCreateBaseSibling");
		
		MboRemote createdBuild = cmModel.getMboSet("PLUSANEWBUILD").add();
		((PlusACMBuildSetRemote) cmModel.getMboSet("PLUSACMBUILD")).setupNewBuild(selectedBuild, createdBuild, type, cmModel.getString("lcnstructure"));
	}
	
	public int moveUp() throws RemoteException, MXException {
		return doMove(true, false);
	}
	
	public int moveDown() throws RemoteException, MXException {
		return doMove(false, false);
	}
	
	public int pushUp() throws RemoteException, MXException {
		return doMove(true, true);
	}
	
	public int pushDown() throws RemoteException, MXException {
		return doMove(false, true);
	}

	/**
	 * Finds the build to move, calls resetOldLCN on every build, asks the chosen build to
	 * changePosition and saves the set. If the move or the save throws, every build's LCN is
	 * rolled back and the error is rethrown. up gives the direction and push is passed through as
	 * the second flag.
	 */
	private int doMove(boolean up, boolean push) throws RemoteException, MXException {
		
		if(getMbo().toBeSaved())
			throw new MXApplicationException("inventory", "savecontinue");
		
		MboSetRemote cmBuildSet = getMbo().getMboSet("PLUSACMBUILD");
		MboRemote cmBuild = cmBuildSet.getMbo();
		// if the tree row has not been selected, then get the tree row.
		if(cmBuild == null) {
			MboRemote treeBuild = app.getDataBean("build_tree_datasrc").getMbo();
			if(treeBuild == null)
				throw new MXApplicationException("plusacm", "nullBuild");
			
			// Walks the set until a row's unique id matches the tree row; if no row matches,
			// cmBuild ends as null.
			for(cmBuild = cmBuildSet.moveFirst();
				cmBuild != null
					&& treeBuild.getUniqueIDValue() != cmBuild.getUniqueIDValue();
					cmBuild = cmBuildSet.moveNext()) {
				;
			}
		}
		
		// Runs before changePosition and pairs with the rollBackLCN loop in the catch block, which
		// touches the same builds.
		resetLCNs(cmBuildSet);
		
		try {
			((PlusACMBuildRemote) cmBuild).changePosition(up, push);
            cmBuildSet.save();
		}
		catch(MXException e) {
			// roll back the LCN of every build in the set
			
			int i = 0;
			
			// Loops by index until getMbo returns null, so it covers every loaded build, not only
			// the one that was moved.
			for(cmBuild = cmBuildSet.getMbo(i); cmBuild != null; cmBuild = cmBuildSet.getMbo(i)) {
				((PlusACMBuildRemote) cmBuild).rollBackLCN();
				i++;
			}
			throw e;
		}
		
		Utility.showMessageBox(sessionContext.getCurrentEvent(), "plusacm", "buildPositionMoved", null);
		return 1;
	}
	
	/**
	 * Walks indexes from 0 until getMbo returns null, calling resetOldLCN on each build; an empty
	 * set does nothing.
	 */
	private void resetLCNs(MboSetRemote cmBuildSet) throws RemoteException, MXException {
		int i = 0;
		
		for(PlusACMBuildRemote cmBuild = (PlusACMBuildRemote) cmBuildSet.getMbo(i);
			cmBuild != null;
			cmBuild = (PlusACMBuildRemote) cmBuildSet.getMbo(i)) {
			
			cmBuild.resetOldLCN();
			i++;
		}
	}

	public int createConfigChild() throws RemoteException, MXException {
		
		// 0 = child
		createConfiguration(0);
		return 2;
	}
	
	public int createConfigSibling() throws RemoteException, MXException {
		
		// 1 = sibling
		createConfiguration(1);
		return 2;
	}
	
	/**
	 * A child's nhconfigid points at the selected configuration's own id, while a sibling copies
	 * the selected one's nhconfigid. A selected configuration with a null nhconfigid cannot get a
	 * sibling.
	 */
	private void createConfiguration(int type) throws RemoteException, MXException {
		PlusACMModelRemote cmModel = (PlusACMModelRemote) getMbo();
		
		if(cmModel.toBeSaved())
			throw new MXApplicationException("inventory", "savecontinue");
		
		MboRemote selectedConfig = cmModel.getCMConfig();
		
		if(selectedConfig.isNull("nhconfigid") && (type == 1))
			throw new MXApplicationException("plusacm", "cannotCreateBaseConfigSibling");
		
		MboRemote createdConfig = cmModel.getMboSet("PLUSANEWCONFIG").add();
		// Example: selected configuration id 42 with nhconfigid 7; a child gets 42, a sibling gets
		// 7.
		if (type == 0)
			createdConfig.setValue("nhconfigid", selectedConfig.getUniqueIDValue());
		else
			createdConfig.setValue("nhconfigid", selectedConfig.getLong("nhconfigid"));
	}
	
	 /**
	  * Deletes every PLUSANEWCONFIG row of the model and closes the current dialog; nothing is
	  * saved here.
	  */
	 public int removeConfig() throws MXException, RemoteException {
	 	MboRemote cmModel = getMbo();
	
	 	cmModel.getMboSet("PLUSANEWCONFIG").deleteAll();
	 	sessionContext.queueEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, sessionContext));
	 	return 1;
	 }
	
	/**
	 * Deletes the model's current configuration and saves at once through SAVE, which also
	 * refreshes the tree tabs; a model not yet stored is refused.
	 */
	public int deleteConfiguration() throws RemoteException, MXException {
		PlusACMModelRemote cmModel = (PlusACMModelRemote) getMbo();
		
		if(cmModel.toBeAdded())
			throw new MXApplicationException("inventory", "savecontinue");
		
		cmModel.getCMConfig().delete();
		SAVE();
		
		return 1;
	}
	
	/**
	 * Copies a pending newstatus onto the status of the variations tree's current configuration,
	 * then signals the datasource and queues a refresh so the tree redraws.
	 */
	public int changeConfigStatus() throws MXException, RemoteException
	  {
	    if (getMbo().toBeAdded())
	    	throw new MXApplicationException("inventory", "savecontinue");
	    
	    MboRemote cmConfig = app.getDataBean("variations_tree_datasrc").getMbo();
	    
	    if (!cmConfig.isNull("newstatus"))
	      cmConfig.setValue("status", cmConfig.getString("newstatus"), 11L);

        // Cleared even when it was already null, so a repeated call leaves the status unchanged.
        cmConfig.setValueNull("newstatus", 11L);
	    
	    DataBean configBean = app.getDataBean("variations_tree_datasrc");
	    if (configBean != null)
	    { 
	    	configBean.fireDataChangedEvent();
	    	sessionContext.queueRefreshEvent();
	    }
	    
	    return 1;
	  }
}
