/*
 * Stand-in for the host framework's interface MboRemote: the remote type of a record (see Mbo).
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

public interface MboRemote extends Remote
{
    void add() throws MXException, RemoteException;

    void modify() throws MXException, RemoteException;

    void canDelete() throws MXException, RemoteException;

    void appValidate() throws MXException, RemoteException;

    boolean toBeAdded() throws RemoteException;

    boolean isNew() throws RemoteException;

    boolean toBeDeleted() throws RemoteException;

    boolean toBeSaved() throws RemoteException;

    boolean isModified() throws RemoteException;

    boolean isModified(String attribute) throws MXException, RemoteException;

    boolean isZombie() throws RemoteException;

    boolean isSelected() throws RemoteException;

    void select() throws RemoteException;

    void setFlag(long flag, boolean state) throws RemoteException;

    boolean isFlagSet(long flag) throws RemoteException;

    void setFieldFlag(String attribute, long flag, boolean state) throws MXException, RemoteException;

    void setFieldFlag(String[] attributes, long flag, boolean state) throws MXException, RemoteException;

    void delete() throws MXException, RemoteException;

    void delete(long accessModifier) throws MXException, RemoteException;

    void undelete() throws MXException, RemoteException;

    Hashtable validateAttributes() throws RemoteException;

    void validate() throws MXException, RemoteException;

    void refreshValues() throws MXException, RemoteException;

    String getName() throws RemoteException;

    boolean isBasedOn(String object) throws RemoteException;

    String getUniqueIDName() throws MXException, RemoteException;

    long getUniqueIDValue() throws MXException, RemoteException;

    MboSetRemote getThisMboSet() throws RemoteException;

    MboRemote getOwner() throws RemoteException;

    UserInfo getUserInfo() throws RemoteException;

    MboServerInterface getMboServer() throws RemoteException;

    MXTransaction getMXTransaction() throws RemoteException;

    Translate getTranslator() throws RemoteException;

    MXLogger getSqlLogger() throws RemoteException;

    String getRecordIdentifer() throws MXException, RemoteException;

    String getMessage(String group, String key) throws MXException, RemoteException;

    String getOrgSiteForMaxvar(String varName) throws MXException, RemoteException;

    MboValueInfoStatic getMboValueInfoStatic(String attribute) throws RemoteException;

    MboSetRemote getMboSet(String name) throws MXException, RemoteException;

    MboSetRemote getMboSet(String name, String object) throws MXException, RemoteException;

    MboSetRemote getMboSet(String name, String object, String where) throws MXException, RemoteException;

    MboValue getMboValue(String attribute) throws MXException, RemoteException;

    boolean isNull(String attribute) throws MXException, RemoteException;

    String getString(String attribute) throws MXException, RemoteException;

    int getInt(String attribute) throws MXException, RemoteException;

    long getLong(String attribute) throws MXException, RemoteException;

    double getDouble(String attribute) throws MXException, RemoteException;

    float getFloat(String attribute) throws MXException, RemoteException;

    boolean getBoolean(String attribute) throws MXException, RemoteException;

    Date getDate(String attribute) throws MXException, RemoteException;

    void setValue(String attribute, String value) throws MXException, RemoteException;

    void setValue(String attribute, String value, long accessModifier) throws MXException, RemoteException;

    void setValue(String attribute, long value) throws MXException, RemoteException;

    void setValue(String attribute, long value, long accessModifier) throws MXException, RemoteException;

    void setValue(String attribute, int value) throws MXException, RemoteException;

    void setValue(String attribute, int value, long accessModifier) throws MXException, RemoteException;

    void setValue(String attribute, double value) throws MXException, RemoteException;

    void setValue(String attribute, double value, long accessModifier) throws MXException, RemoteException;

    void setValue(String attribute, boolean value) throws MXException, RemoteException;

    void setValue(String attribute, boolean value, long accessModifier) throws MXException, RemoteException;

    void setValue(String attribute, Date value) throws MXException, RemoteException;

    void setValue(String attribute, Date value, long accessModifier) throws MXException, RemoteException;

    void setValueNull(String attribute) throws MXException, RemoteException;

    void setValueNull(String attribute, long accessModifier) throws MXException, RemoteException;

    MboValueData[] getMboValueData(String[] attributes) throws MXException, RemoteException;

    MboRemote copy() throws MXException, RemoteException;

    MboRemote copy(MboSetRemote target) throws MXException, RemoteException;

    MboRemote copy(MboSetRemote target, long accessModifier) throws MXException, RemoteException;

    MboRemote duplicate() throws MXException, RemoteException;

    void copyValue(MboRemote source, String[] sourceAttributes, String[] attributes, long accessModifier) throws MXException, RemoteException;

    void generateAutoKey() throws MXException, RemoteException;

    void startCheckpoint() throws MXException, RemoteException;

    void rollbackToCheckpoint() throws MXException, RemoteException;

    java.util.Locale getClientLocale() throws RemoteException;

    java.util.TimeZone getClientTimeZone() throws RemoteException;

    MboSetRemote getList(String attribute) throws MXException, RemoteException;
}
