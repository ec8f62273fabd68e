/*
 * Stand-in for the host framework's interface MboSetRemote: the remote type of a set of records
 * (see MboSet).
 */
package psdi.mbo;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.txn.MXTransaction;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public interface MboSetRemote extends Remote
{
    String getName() throws RemoteException;

    MboSetInfo getMboSetInfo() throws RemoteException;

    MboValueInfoStatic getMboValueInfoStatic(String attribute) throws RemoteException;

    String[] getKeyAttributes() throws RemoteException;

    String getDefaultValue(String attribute) throws MXException, RemoteException;

    MboServerInterface getMboServer() throws RemoteException;

    UserInfo getUserInfo() throws RemoteException;

    ProfileRemote getProfile() throws MXException, RemoteException;

    String getMessage(String group, String key) throws MXException, RemoteException;

    MboRemote getOwner() throws RemoteException;

    void setOwner(MboRemote owner) throws MXException, RemoteException;

    String getRelationName() throws MXException, RemoteException;

    void setRelationName(String name) throws MXException, RemoteException;

    String getApp() throws RemoteException;

    void setApp(String app) throws RemoteException;

    void setAppWhere(String appWhere) throws MXException, RemoteException;

    void setFlag(long flag, boolean state) throws RemoteException;

    void setAutoKeyFlag(boolean state) throws RemoteException;

    MXTransaction getMXTransaction() throws RemoteException;

    void setMXTransaction(MXTransaction txn) throws RemoteException;

    void addWarning(MXException e) throws RemoteException;

    MXException[] getWarnings() throws RemoteException;

    void setRelationship(String where) throws MXException, RemoteException;

    void setWhere(String where) throws MXException, RemoteException;

    String getWhere() throws MXException, RemoteException;

    void setOrderBy(String orderBy) throws MXException, RemoteException;

    void setQbe(String attribute, String value) throws MXException, RemoteException;

    void resetQbe() throws MXException, RemoteException;

    String getCompleteWhere() throws MXException, RemoteException;

    void reset() throws MXException, RemoteException;

    void close() throws MXException, RemoteException;

    MboRemote getMbo(int index) throws MXException, RemoteException;

    MboRemote getMbo() throws RemoteException;

    MboRemote moveTo(int index) throws MXException, RemoteException;

    MboRemote moveFirst() throws MXException, RemoteException;

    MboRemote moveNext() throws MXException, RemoteException;

    MboRemote moveLast() throws MXException, RemoteException;

    int getCurrentPosition() throws RemoteException;

    int count() throws MXException, RemoteException;

    boolean isEmpty() throws MXException, RemoteException;

    boolean isNull(String attribute) throws MXException, RemoteException;

    MboRemote getMboForUniqueId(long id) throws MXException, RemoteException;

    void remove(MboRemote mbo) throws MXException, RemoteException;

    MboRemote add() throws MXException, RemoteException;

    MboRemote add(long accessModifier) throws MXException, RemoteException;

    MboRemote addAtEnd() throws MXException, RemoteException;

    MboRemote addAtEnd(long accessModifier) throws MXException, RemoteException;

    MboRemote addAtIndex(long accessModifier, int index) throws MXException, RemoteException;

    MboRemote getZombie() throws RemoteException;

    void deleteAll() throws MXException, RemoteException;

    void deleteAll(long accessModifier) throws MXException, RemoteException;

    void undeleteAll() throws MXException, RemoteException;

    void select(int index) throws MXException, RemoteException;

    Vector getSelection() throws MXException, RemoteException;

    double sum(String attribute) throws MXException, RemoteException;

    double max(String attribute) throws MXException, RemoteException;

    void copy(MboSetRemote target) throws MXException, RemoteException;

    MboValueData[][] getMboValueData(int start, int count, String[] attributes) throws MXException, RemoteException;

    boolean toBeSaved() throws RemoteException;

    void save() throws MXException, RemoteException;
}
