package psdi.plusa.webclient.beans.plusanewas;

import java.rmi.RemoteException;

import psdi.plusa.app.plusanewas.PlusANewAssetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.controller.RequestHandler;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

/**
 * PlusANewAssetAppBean Controller for the new asset app
 * 
 */
public class PlusANewAssetAppBean extends AppBean
{
	/**
	 * Controller for the new asset application. Each action works on the current record cast to
	 * PlusANewAssetRemote.
	 */
	public PlusANewAssetAppBean()
	{
		super();
	}

	public int createMeters() throws MXException
	{
		try
		{
			PlusANewAssetRemote newAsset = (PlusANewAssetRemote) getMbo();
			newAsset.createMeters();
			// show a message if one or more meters found
			if (!getMbo().getMboSet("PLUSANEWASSETMETER").isEmpty())
			{
				Utility.showMessageBox(sessionContext.getCurrentEvent(), "plusanewas", "assetmeterscreated", null);
				// redraw actual data bean
				fireDataChangedEvent();
				sessionContext.queueRefreshEvent();
			}
		}
		catch (RemoteException re)
		{
			handleRemoteException(re);
		}
		return 1;
	}

	/**
	 * Calls the method createSubAssets of the mbo PlusANewAssetRemote. If one
	 * or more subassets are found shows a message and redraws the data bean.
	 * 
	 */
	public int createSubAssets() throws MXException, RemoteException
	{
		try
		{
			PlusANewAssetRemote newAsset = (PlusANewAssetRemote) getMbo();
			newAsset.createSubAssets();
			// show a message if one or more subassets found
			if (!getMbo().getMboSet("PLUSANEWSUB").isEmpty())
			{
				Utility.showMessageBox(sessionContext.getCurrentEvent(), "plusanewas", "submeterscreated", null);
				// redraw actual data bean
				fireDataChangedEvent();
				sessionContext.queueRefreshEvent();
			}
		}
		catch (RemoteException re)
		{
			handleRemoteException(re);
		}
		return 1;
	}

	public int createAsset() throws MXException, RemoteException
	{
		try
		{
			PlusANewAssetRemote newAsset = (PlusANewAssetRemote) getMbo();
			// Validaciones
			newAsset.validateAssetCreation();
			// An existing asset sends the user to the existingAssets dialog. Otherwise creation
			// starts at once; confirmAssetCreation runs the same long operation.
			if (newAsset.existInAsset())
			{
				RequestHandler.showDialog(sessionContext, "existingAssets");
			}
			else
			{
				createAssetLongOp();
			}
		}
		catch (RemoteException re)
		{
			handleRemoteException(re);
		}
		return 1;
	}

	/**
	 * The framework re-enters this method by the name given to runLongOp, so that string must
	 * match the method name.
	 */
	public int createAssetLongOp() throws MXException, RemoteException
	{
		PlusANewAssetRemote newAsset = (PlusANewAssetRemote) getMbo();
		// createAsset runs only when runLongOp returns true. The dialog close, message, refresh
		// and SAVE run only once the long operation has completed.
		if (sessionContext.runLongOp(this, "createAssetLongOp"))
		{
			newAsset.createAsset();
		}
		if (sessionContext.haslongOpCompleted())
		{
			Utility.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, sessionContext));
			Utility.showMessageBox(sessionContext.getCurrentEvent(), "plusanewas", "assetcreated", null);
			fireDataChangedEvent();
			sessionContext.queueRefreshEvent();
			SAVE();
		}
		return 1;
	}

	public int confirmAssetCreation() throws MXException, RemoteException
	{
		try
		{
			createAssetLongOp();
		}
		catch (RemoteException re)
		{
			handleRemoteException(re);
		}
		return 1;
	}
}
