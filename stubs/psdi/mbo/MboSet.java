/*
 * Stand-in for the host framework's class MboSet: the records of an object that match the set's
 * where clause (its relationship's, the one given by setWhere, the QBE and the application's),
 * read from the object's table on first access. add() makes a record with getMboInstance, gives
 * it the next unique id from the table's sequence <TABLE>SEQ and calls its add(). save() writes
 * the inserts, updates and deletes of this set and of the child sets reached through its records'
 * relationships in one transaction (validate, then saveTransaction, then commit), and then tells
 * the event listeners.
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BitFlag;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MboSet implements MboSetRemote, MboConstants
{
    protected Vector mboVec = new Vector();

    private MboServerInterface server;
    private MboSetInfo info;
    private UserInfo userInfo;
    private MboRemote owner;
    private String relationName;
    private String relationshipWhere;
    private String where;
    private String orderBy;
    private final Map<String, String> qbe = new LinkedHashMap<>();
    private String app;
    private String appWhere;
    private int current = -1;
    private boolean fetched;
    private final BitFlag flags = new BitFlag();
    private MXTransaction transaction;
    private boolean autoKeyFlag = true;
    private final List<MXException> warnings = new ArrayList<>();
    private Mbo zombie;
    /** Set by Mbo.copy while it adds the copy (see Mbo.load). */
    boolean copying;

    public MboSet(MboServerInterface ms) throws RemoteException
    {
        this.server = ms;
    }

    /** Set-up by the data dictionary when the set is made. */
    void setup(MboServerInterface server, MboSetInfo info, UserInfo userInfo, MboRemote owner, String relationName, String relationshipWhere)
    {
        if (this.server == null)
            this.server = server;
        if (this.info == null)
            this.info = info;
        this.userInfo = userInfo;
        this.owner = owner;
        this.relationName = relationName;
        this.relationshipWhere = relationshipWhere;
    }

    // ---- hooks ----

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Mbo(ms);
    }

    /** Called once the set is made. */
    public void init() throws MXException, RemoteException
    {
    }

    /** Called before a record is added, unless the modifier is NOACCESSCHECK. */
    public void canAdd() throws MXException
    {
        if (isFlagSet(READONLY))
            throw new MXAccessException("access", "notadd", new Object[] {info.getObjectName()});
    }

    // ---- description ----

    public String getName() throws RemoteException
    {
        return info.getObjectName();
    }

    public MboSetInfo getMboSetInfo()
    {
        return info;
    }

    public void setMboSetInfo(MboSetInfo info)
    {
        this.info = info;
    }

    public MboValueInfoStatic getMboValueInfoStatic(String attribute) throws RemoteException
    {
        MboValueInfo vi = info.getMboValueInfo(attribute);
        return vi != null ? vi : new MboValueInfo(info.getObjectName(), attribute.toUpperCase(Locale.ROOT), MboValueInfo.UNKNOWN, false);
    }

    public String[] getKeyAttributes() throws RemoteException
    {
        String id = info.getUniqueIDName();
        return id == null ? new String[0] : new String[] {id};
    }

    public String getDefaultValue(String attribute) throws MXException, RemoteException
    {
        return null;
    }

    public MboServerInterface getMboServer() throws RemoteException
    {
        return server;
    }

    public UserInfo getUserInfo() throws RemoteException
    {
        return userInfo;
    }

    public ProfileRemote getProfile() throws MXException, RemoteException
    {
        return server.getProfile(userInfo);
    }

    public String getMessage(String group, String key) throws MXException, RemoteException
    {
        return MXServer.getMXServer().getMessage(group, key, null);
    }

    public MboRemote getOwner()
    {
        return owner;
    }

    public void setOwner(MboRemote owner) throws MXException, RemoteException
    {
        this.owner = owner;
    }

    public String getRelationName() throws MXException, RemoteException
    {
        return relationName;
    }

    public void setRelationName(String name) throws MXException, RemoteException
    {
        this.relationName = name;
    }

    public String getApp() throws RemoteException
    {
        return app;
    }

    public void setApp(String app) throws RemoteException
    {
        this.app = app;
    }

    public void setAppWhere(String appWhere) throws MXException, RemoteException
    {
        this.appWhere = appWhere;
    }

    public void setFlag(long flag, boolean state) throws RemoteException
    {
        flags.setFlag(flag, state);
    }

    public boolean isFlagSet(long flag)
    {
        return flags.isFlagSet(flag);
    }

    public void setAutoKeyFlag(boolean state) throws RemoteException
    {
        autoKeyFlag = state;
    }

    public MXTransaction getMXTransaction() throws RemoteException
    {
        if (transaction == null)
            setMXTransaction(new MXTransaction());
        return transaction;
    }

    /** Joins the transaction: the set is saved with it. */
    public void setMXTransaction(MXTransaction txn) throws RemoteException
    {
        transaction = txn;
        txn.add(this);
    }

    public void addWarning(MXException e) throws RemoteException
    {
        warnings.add(e);
    }

    public MXException[] getWarnings() throws RemoteException
    {
        return warnings.toArray(new MXException[0]);
    }

    // ---- the query ----

    String getRelationshipWhere()
    {
        return relationshipWhere;
    }

    void setRelationshipWhere(String where)
    {
        relationshipWhere = where;
    }

    /** A where clause with :attribute binds, filled from the owner when the set is read. */
    public void setRelationship(String where) throws MXException, RemoteException
    {
        relationshipWhere = where;
    }

    public void setWhere(String where) throws MXException, RemoteException
    {
        this.where = where;
    }

    public String getWhere() throws MXException, RemoteException
    {
        return where;
    }

    public void setOrderBy(String orderBy) throws MXException, RemoteException
    {
        this.orderBy = orderBy;
    }

    /** A query-by-example value: "=text" matches exactly, other text is a contained part. */
    public void setQbe(String attribute, String value) throws MXException, RemoteException
    {
        if (value == null || value.isEmpty())
            qbe.remove(attribute.toUpperCase(Locale.ROOT));
        else
            qbe.put(attribute.toUpperCase(Locale.ROOT), value);
    }

    public void resetQbe() throws MXException, RemoteException
    {
        qbe.clear();
    }

    /** The relationship's, setWhere's, the QBE's and the application's conditions, joined by "and". */
    public String getCompleteWhere() throws MXException, RemoteException
    {
        List<String> parts = new ArrayList<>();
        if (relationshipWhere != null && !relationshipWhere.trim().isEmpty())
            parts.add(owner instanceof Mbo ? new SqlFormat(owner, relationshipWhere).format() : relationshipWhere);
        if (where != null && !where.trim().isEmpty())
            parts.add(where);
        if (appWhere != null && !appWhere.trim().isEmpty())
            parts.add(appWhere);
        for (Map.Entry<String, String> q : qbe.entrySet())
        {
            MboValueInfo vi = info.getMboValueInfo(q.getKey());
            String v = q.getValue();
            boolean text = vi == null || vi.getType() == MboValueInfo.ALN || vi.getType() == MboValueInfo.UNKNOWN;
            if (v.startsWith("="))
                parts.add(q.getKey() + " = " + (text ? SqlFormat.quote(v.substring(1)) : Double.toString(Double.parseDouble(v.substring(1)))));
            else if (text)
                parts.add("upper(" + q.getKey() + ") like " + SqlFormat.quote("%" + v.toUpperCase(Locale.ROOT) + "%"));
            else
                parts.add(q.getKey() + " = " + Double.parseDouble(v));
        }
        StringBuilder s = new StringBuilder();
        for (String p : parts)
            s.append(s.length() == 0 ? "" : " and ").append(parts.size() == 1 ? p : "(" + p + ")");
        return s.toString();
    }

    /** Drops the records read (and their unsaved changes); the set is read again on next access. */
    public void reset() throws MXException, RemoteException
    {
        mboVec.clear();
        current = -1;
        fetched = false;
    }

    /** Releases the records read; here the same as reset. */
    public void close() throws MXException, RemoteException
    {
        reset();
    }

    boolean isFetched()
    {
        return fetched;
    }

    /** Reads the records on first access. */
    void fetch() throws MXException, RemoteException
    {
        if (fetched)
            return;
        fetched = true;
        if (!info.isPersistent())
            return;
        String complete = getCompleteWhere();
        String sql = "select * from " + info.getTableName() + (complete.isEmpty() ? "" : " where " + complete)
            + (orderBy == null || orderBy.trim().isEmpty() ? "" : " order by " + orderBy);
        for (Map<String, Object> row : query(sql, null))
        {
            Mbo mbo = getMboInstance(this);
            mboVec.add(mbo);
            mbo.load(row, false);
        }
    }

    /** The rows of a query on this user's connection, as maps of upper-case column names. */
    List<Map<String, Object>> query(String sql, Object param) throws MXException, RemoteException
    {
        List<Map<String, Object>> rows = new ArrayList<>();
        Connection c = server.getDBConnection(userInfo.getConnectionKey());
        try (PreparedStatement ps = c.prepareStatement(sql))
        {
            if (param != null)
                ps.setObject(1, param);
            try (ResultSet rs = ps.executeQuery())
            {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next())
                {
                    Map<String, Object> row = new HashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++)
                        row.put(md.getColumnLabel(i).toUpperCase(Locale.ROOT), rs.getObject(i));
                    rows.add(row);
                }
            }
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", new Object[] {sql}, e);
        }
        return rows;
    }

    /** The row of the given unique id, or null. */
    Map<String, Object> fetchRow(long id) throws MXException, RemoteException
    {
        List<Map<String, Object>> rows = query("select * from " + info.getTableName() + " where " + info.getUniqueIDName() + " = ?", id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The next value of the table's sequence <TABLE>SEQ. */
    long nextUniqueId() throws MXException, RemoteException
    {
        String sql = "select " + info.getTableName() + "SEQ.nextval from dual";
        Connection c = server.getDBConnection(userInfo.getConnectionKey());
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql))
        {
            rs.next();
            return rs.getLong(1);
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", new Object[] {sql}, e);
        }
    }

    // ---- records ----

    public MboRemote getMbo(int index) throws MXException, RemoteException
    {
        fetch();
        return index >= 0 && index < mboVec.size() ? (MboRemote) mboVec.get(index) : null;
    }

    public MboRemote getMbo() throws RemoteException
    {
        return current >= 0 && current < mboVec.size() ? (MboRemote) mboVec.get(current) : null;
    }

    public MboRemote moveTo(int index) throws MXException, RemoteException
    {
        fetch();
        current = index < 0 ? -1 : Math.min(index, mboVec.size());
        return getMbo();
    }

    public MboRemote moveFirst() throws MXException, RemoteException
    {
        return moveTo(0);
    }

    public MboRemote moveNext() throws MXException, RemoteException
    {
        return moveTo(current + 1);
    }

    public MboRemote moveLast() throws MXException, RemoteException
    {
        fetch();
        return moveTo(mboVec.size() - 1);
    }

    public int getCurrentPosition()
    {
        return current;
    }

    public int count() throws MXException, RemoteException
    {
        fetch();
        return mboVec.size();
    }

    public boolean isEmpty() throws MXException, RemoteException
    {
        return count() == 0;
    }

    /** Whether the current record's attribute is null. */
    public boolean isNull(String attribute) throws MXException, RemoteException
    {
        MboRemote mbo = getMbo();
        return mbo == null || mbo.isNull(attribute);
    }

    public MboRemote getMboForUniqueId(long id) throws MXException, RemoteException
    {
        fetch();
        for (Object o : mboVec)
            if (((Mbo) o).getUniqueIDValue() == id)
                return (MboRemote) o;
        if (!info.isPersistent())
            return null;
        Map<String, Object> row = fetchRow(id);
        if (row == null)
            return null;
        Mbo mbo = getMboInstance(this);
        mboVec.add(mbo);
        mbo.load(row, false);
        return mbo;
    }

    /** Takes a record out of the set (it is neither saved nor deleted with it). */
    public void remove(MboRemote mbo) throws MXException, RemoteException
    {
        int i = mboVec.indexOf(mbo);
        if (i >= 0)
        {
            mboVec.remove(i);
            if (current >= i)
                current--;
        }
    }

    public MboRemote add() throws MXException, RemoteException
    {
        return add(0L);
    }

    public MboRemote add(long accessModifier) throws MXException, RemoteException
    {
        fetch();
        return addAtIndex(accessModifier, 0);
    }

    public MboRemote addAtEnd() throws MXException, RemoteException
    {
        return addAtEnd(0L);
    }

    public MboRemote addAtEnd(long accessModifier) throws MXException, RemoteException
    {
        fetch();
        return addAtIndex(accessModifier, mboVec.size());
    }

    /** Makes a new record at the index (current from then on) and calls its add(). */
    public MboRemote addAtIndex(long accessModifier, int index) throws MXException, RemoteException
    {
        fetch();
        if ((accessModifier & NOACCESSCHECK) == 0)
            canAdd();
        Mbo mbo = getMboInstance(this);
        index = Math.max(0, Math.min(index, mboVec.size()));
        mboVec.add(index, mbo);
        current = index;
        try
        {
            mbo.load(null, false);
            // A record added under an owner takes the owner's site and organization, as the host does.
            for (String a : new String[] {"SITEID", "ORGID"})
                if (owner instanceof Mbo && info.getMboValueInfo(a) != null
                    && ((Mbo) owner).getMboSetUnchecked().getMboSetInfo().getMboValueInfo(a) != null && !((Mbo) owner).isNull(a))
                    mbo.getMboValue(a).setValue(((Mbo) owner).getString(a), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            if (autoKeyFlag)
                mbo.generateAutoKey();
            mbo.add();
        }
        catch (MXException | RemoteException | RuntimeException e)
        {
            remove(mbo);
            throw e;
        }
        return mbo;
    }

    /** A record that belongs to no row, for defaults and checks. */
    public MboRemote getZombie() throws RemoteException
    {
        if (zombie == null)
        {
            try
            {
                zombie = getMboInstance(this);
                zombie.load(null, true);
            }
            catch (MXException e)
            {
                throw new RemoteException("zombie of " + getName(), e);
            }
        }
        return zombie;
    }

    boolean isZombieMbo(Mbo mbo)
    {
        return mbo == zombie;
    }

    public void deleteAll() throws MXException, RemoteException
    {
        deleteAll(0L);
    }

    public void deleteAll(long accessModifier) throws MXException, RemoteException
    {
        fetch();
        for (Object o : new ArrayList<Object>(mboVec))
            ((Mbo) o).delete(accessModifier);
    }

    public void undeleteAll() throws MXException, RemoteException
    {
        fetch();
        for (Object o : new ArrayList<Object>(mboVec))
            if (((Mbo) o).toBeDeleted())
                ((Mbo) o).undelete();
    }

    public void select(int index) throws MXException, RemoteException
    {
        Mbo mbo = (Mbo) getMbo(index);
        if (mbo != null)
            mbo.setSelected(true);
    }

    public Vector getSelection() throws MXException, RemoteException
    {
        fetch();
        Vector selection = new Vector();
        for (Object o : mboVec)
            if (((Mbo) o).isSelected())
                selection.add(o);
        return selection;
    }

    public double sum(String attribute) throws MXException, RemoteException
    {
        fetch();
        double sum = 0;
        for (Object o : mboVec)
            if (!((Mbo) o).toBeDeleted())
                sum += ((Mbo) o).getDouble(attribute);
        return sum;
    }

    public double max(String attribute) throws MXException, RemoteException
    {
        fetch();
        Double max = null;
        for (Object o : mboVec)
            if (!((Mbo) o).toBeDeleted() && !((Mbo) o).isNull(attribute))
                max = max == null ? ((Mbo) o).getDouble(attribute) : Math.max(max, ((Mbo) o).getDouble(attribute));
        return max == null ? 0 : max;
    }

    /** Copies every record of this set into the target set, in this set's order (each copy is added first, so the last is copied first). */
    public void copy(MboSetRemote target) throws MXException, RemoteException
    {
        fetch();
        for (int i = mboVec.size() - 1; i >= 0; i--)
            ((Mbo) mboVec.get(i)).copy(target);
    }

    public MboValueData[][] getMboValueData(int start, int count, String[] attributes) throws MXException, RemoteException
    {
        fetch();
        List<MboValueData[]> rows = new ArrayList<>();
        for (int i = start; i < start + count && i < mboVec.size(); i++)
            rows.add(((Mbo) mboVec.get(i)).getMboValueData(attributes));
        return rows.toArray(new MboValueData[0][]);
    }

    // ---- save ----

    /** Whether a record of this set, or of a child set, has changes to save. */
    public boolean toBeSaved() throws RemoteException
    {
        for (Object o : mboVec)
        {
            Mbo mbo = (Mbo) o;
            if (mbo.toBeSaved())
                return true;
            for (MboSet child : mbo.getRelatedSets().values())
                if (child.toBeSaved())
                    return true;
        }
        return false;
    }

    /** Checks each record to be saved (required fields, appValidate). */
    public void validate() throws MXException, RemoteException
    {
        for (Object o : new ArrayList<Object>(mboVec))
        {
            Mbo mbo = (Mbo) o;
            if (mbo.toBeSaved() && !mbo.toBeDeleted())
                mbo.validate();
        }
    }

    public boolean validateTransaction(MXTransaction txn) throws MXException, RemoteException
    {
        validate();
        return true;
    }

    /** Writes each record to be saved (Mbo.save) within the transaction. */
    public void saveTransaction(MXTransaction txn) throws MXException, RemoteException
    {
        for (Object o : new ArrayList<Object>(mboVec))
        {
            Mbo mbo = (Mbo) o;
            if (mbo.toBeSaved() && !(mbo.toBeAdded() && mbo.toBeDeleted()))
                mbo.save();
        }
    }

    /** After the commit: deleted records leave the set, the others are saved as they are. */
    public void commit() throws MXException, RemoteException
    {
        for (Object o : new ArrayList<Object>(mboVec))
        {
            Mbo mbo = (Mbo) o;
            if (!mbo.toBeSaved())
                continue;
            if (mbo.toBeDeleted())
                remove(mbo);
            mbo.committed();
            mbo.commit();
        }
    }

    /** Writes this set's records in the transaction being saved, or saves the set when none is. */
    public void saveMbos() throws MXException, RemoteException
    {
        if (transaction != null && transaction.isSaving())
            saveTransaction(transaction);
        else
            save();
    }

    /** Adds this set and the child sets kept by its records, recursively. */
    private static void collect(MXTransaction txn, MboSet set)
    {
        txn.add(set);
        for (Object o : set.mboVec)
            for (MboSet child : ((Mbo) o).getRelatedSets().values())
                if (!txn.getSets().contains(child))
                    collect(txn, child);
    }

    public void save() throws MXException, RemoteException
    {
        MXTransaction txn = getMXTransaction();
        collect(txn, this);
        Connection c = server.getDBConnection(userInfo.getConnectionKey());
        List<Object[]> events = new ArrayList<>();
        try
        {
            c.setAutoCommit(false);
            txn.setSaving(true);
            for (int i = 0; i < txn.getSets().size(); i++)
                if (!txn.getSets().get(i).validateTransaction(txn))
                    throw new MXApplicationException("system", "savefailed", new Object[] {txn.getSets().get(i).getName()});
            for (int i = 0; i < txn.getSets().size(); i++)
            {
                MboSet set = txn.getSets().get(i);
                for (Object o : set.mboVec)
                {
                    Mbo mbo = (Mbo) o;
                    if (mbo.toBeSaved() && !(mbo.toBeAdded() && mbo.toBeDeleted()))
                        events.add(new Object[] {set.getName(), mbo.toBeDeleted() ? "delete" : mbo.toBeAdded() ? "add" : "update", mbo});
                }
                // A set with nothing to save (here or below it) is not saved, as the host saves only changes.
                if (set.toBeSaved())
                    set.saveTransaction(txn);
                collect(txn, set);
            }
            for (MboSet set : txn.getSets())
                for (Object o : new ArrayList<Object>(set.mboVec))
                    ((Mbo) o).saveLate();
            c.commit();
        }
        catch (SQLException e)
        {
            rollback(c, txn);
            throw new MXSystemException("system", "sql", new Object[] {"commit"}, e);
        }
        catch (MXException | RemoteException | RuntimeException e)
        {
            rollback(c, txn);
            throw e;
        }
        finally
        {
            txn.setSaving(false);
            try
            {
                c.setAutoCommit(true);
            }
            catch (SQLException ignored)
            {
            }
        }
        for (MboSet set : txn.getSets())
        {
            set.commit();
            set.transaction = null;
        }
        for (Object[] e : events)
            MXServer.getEventTopicTree().postCommit((String) e[0], (String) e[1], e[2]);
    }

    /** Rolls the database back and tells each set of the transaction, through rollback(). */
    private static void rollback(Connection c, MXTransaction txn)
    {
        try
        {
            c.rollback();
        }
        catch (SQLException ignored)
        {
        }
        for (MboSet set : txn.getSets())
        {
            try
            {
                set.rollback();
            }
            catch (MXException | RemoteException ignored)
            {
            }
        }
    }

    /** Called when the save of the set's transaction failed and was rolled back. */
    public void rollback() throws MXException, RemoteException
    {
    }

    public String toString()
    {
        return info.getObjectName() + mboVec;
    }
}
