/*
 * Remote interface of the stateful PLUSATR record that owns the event, model and status rows. It
 * adds five methods, taking a set, a row, a serial and expression string, a model id and
 * expression, or three ids.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

public interface PlusATRRemote extends StatefulMboRemote {
public void createAssociatedPMs(MboSetRemote mr)
        throws MXException, RemoteException;
public boolean assetValid(MboRemote m)
		throws MXException, RemoteException;
public boolean serialIsValid(String serialNum, String catExpression)
		throws MXException, RemoteException;
public boolean modelSerialIsValid(long modelId, String catExpression)
		throws MXException, RemoteException;
public boolean buildExists(long trid, long modelid, long catid)
		throws MXException, RemoteException;


}
