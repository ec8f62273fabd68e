/*
 * Stand-in for the host framework's class Mbo: one record of an object, held in its MboSet. Its
 * values are MboValues (the table's columns, and attributes held in memory only); setValue checks
 * the access flags and runs the attribute's field class (validate, then action). getMboSet(NAME)
 * follows the relationships registered for the object and keeps the child sets, which the owning
 * set's save() writes too. The hooks init, add, modify, canDelete, delete, undelete, appValidate
 * and save are called as the host calls them.
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BitFlag;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class Mbo implements MboRemote, MboConstants
{
    private static long lastMemoryId;

    private final MboSet thisSet;
    private final Map<String, MboValue> values = new LinkedHashMap<>();
    private final Map<String, MboSet> relatedSets = new LinkedHashMap<>();
    private final BitFlag flags = new BitFlag();
    private long memoryId;
    private boolean newMbo;
    private boolean deleted;
    private boolean modified;
    private boolean selected;
    private Map<String, Object> checkpoint;
    private Map<String, Object> written;
    private boolean[] checkpointState;

    public Mbo(MboSet ms) throws RemoteException
    {
        this.thisSet = ms;
    }

    // ---- set-up, called by the MboSet ----

    /**
     * Makes the values (from a fetched row, or empty for a new record, whose yes/no values are N
     * and whose unique id is drawn unless it is the set's zombie) and the field classes, calls init(),
     * then runs each field class's initValue() and init() (earlier for a value read or set before; later for
     * one whose field class is initialising another record up the stack); a copy does both once its values are in.
     */
    void load(Map<String, Object> row, boolean zombie) throws MXException, RemoteException
    {
        newMbo = row == null;
        memoryId = nextMemoryId();
        MboSetInfo info = thisSet.getMboSetInfo();
        // A new record's attribute starts with its registered default (registry.txt), else a flag with false.
        for (MboValueInfo vi : info.getAttributes())
        {
            String dflt = row != null ? null : MXServer.getMXServer().getRegistry().getDefault(vi.getObjectName(), vi.getName());
            values.put(vi.getName(), new MboValue(this, vi, row != null ? row.get(vi.getName())
                : dflt != null ? dflt : vi.getType() == MboValueInfo.YORN ? Boolean.FALSE : null));
        }
        if (newMbo && !zombie && info.getUniqueIDName() != null)
        {
            // A table with both <TABLE>UID and <TABLE>ID gives both the same new value.
            Object id = thisSet.nextUniqueId();
            getMboValue(info.getUniqueIDName()).load(id);
            if (values.containsKey(info.getTableName() + "ID"))
                getMboValue(info.getTableName() + "ID").load(id);
        }
        // A new record under an owner holds the owner's site and organization before its init runs.
        if (newMbo && !zombie && getOwner() instanceof Mbo)
            for (String a : new String[] {"SITEID", "ORGID"})
                if (values.containsKey(a) && ((Mbo) getOwner()).values.containsKey(a))
                    getMboValue(a).load(((Mbo) getOwner()).values.get(a).getObject());
        // A new record that its owner gives no site holds the user's insert site.
        if (newMbo && !zombie && values.containsKey("SITEID") && values.get("SITEID").isNull() && getUserInfo().getInsertSite() != null)
            getMboValue("SITEID").load(getUserInfo().getInsertSite());
        for (MboValue mv : new ArrayList<>(values.values()))
            mv.createFieldClass();
        // A copy initialises (init, then its field classes) once the copied values are in (see copy).
        boolean copy = thisSet.copying && !zombie;
        if (copy)
            thisSet.copying = false;
        else
        {
            init();
            for (MboValue mv : new ArrayList<>(values.values()))
                mv.initFieldClassOnMaking();
        }
        if (!newMbo)
            clearModified();
    }

    private static synchronized long nextMemoryId()
    {
        return ++lastMemoryId;
    }

    void clearModified()
    {
        modified = false;
        for (MboValue mv : values.values())
            mv.clearModified();
    }

    /** After a commit: the record is saved as it now is. */
    void committed()
    {
        newMbo = false;
        clearModified();
    }

    MboSet getMboSetUnchecked()
    {
        return thisSet;
    }

    Map<String, MboSet> getRelatedSets()
    {
        return relatedSets;
    }

    /** Marks the record modified; the first change of a saved record calls modify(). */
    void setModified() throws MXException, RemoteException
    {
        boolean first = !modified && !newMbo;
        modified = true;
        if (first)
            modify();
    }

    // ---- hooks ----

    public void init() throws MXException
    {
    }

    public void add() throws MXException, RemoteException
    {
    }

    public void modify() throws MXException, RemoteException
    {
    }

    public void canDelete() throws MXException, RemoteException
    {
    }

    public void appValidate() throws MXException, RemoteException
    {
    }

    /**
     * Writes this record's insert, update or delete on the connection of the transaction being
     * saved (see MboSet.save).
     */
    protected void save() throws MXException, RemoteException
    {
        MboSetInfo info = thisSet.getMboSetInfo();
        if (!info.isPersistent() || (newMbo && deleted))
            return;
        Connection c = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
        if (newMbo && !deleted)
            checkKeys(c);
        String table = info.getTableName();
        String id = info.getUniqueIDName();
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        if (deleted)
        {
            sql.append("delete from ").append(table).append(" where ").append(id).append(" = ?");
            params.add(getLong(id));
        }
        else if (newMbo)
        {
            StringBuilder marks = new StringBuilder();
            sql.append("insert into ").append(table).append(" (");
            for (MboValue mv : values.values())
                if (mv.getInfo().isPersistent())
                {
                    sql.append(params.isEmpty() ? "" : ", ").append(mv.getName());
                    marks.append(params.isEmpty() ? "?" : ", ?");
                    params.add(mv.toJdbc());
                }
            sql.append(") values (").append(marks).append(")");
        }
        else
        {
            sql.append("update ").append(table).append(" set ");
            for (MboValue mv : values.values())
                if (mv.getInfo().isPersistent() && mv.isModified())
                {
                    sql.append(params.isEmpty() ? "" : ", ").append(mv.getName()).append(" = ?");
                    params.add(mv.toJdbc());
                }
            if (params.isEmpty())
                return;
            sql.append(" where ").append(id).append(" = ?");
            params.add(getLong(id));
        }
        try (PreparedStatement ps = c.prepareStatement(sql.toString()))
        {
            for (int i = 0; i < params.size(); i++)
                ps.setObject(i + 1, params.get(i));
            ps.executeUpdate();
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", new Object[] {sql.toString()}, e);
        }
        written = new LinkedHashMap<>();
        for (MboValue mv : values.values())
            written.put(mv.getName(), mv.getObject());
    }

    /**
     * At the end of a save, before the commit: writes the values that changed after this record
     * was written (a save hook's own changes after super.save(), or a saved record's changes made
     * by another record's save hook).
     */
    void saveLate() throws MXException, RemoteException
    {
        Map<String, Object> before = written;
        written = null;
        if (deleted || !thisSet.getMboSetInfo().isPersistent() || (newMbo && before == null))
            return;
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("update " + thisSet.getMboSetInfo().getTableName() + " set ");
        for (MboValue mv : values.values())
            if (mv.getInfo().isPersistent() && (before != null ? !java.util.Objects.equals(before.get(mv.getName()), mv.getObject()) : mv.isModified()))
            {
                sql.append(params.isEmpty() ? "" : ", ").append(mv.getName()).append(" = ?");
                params.add(mv.toJdbc());
            }
        if (params.isEmpty())
            return;
        sql.append(" where ").append(getUniqueIDName()).append(" = ?");
        params.add(getLong(getUniqueIDName()));
        try (PreparedStatement ps = getMboServer().getDBConnection(getUserInfo().getConnectionKey()).prepareStatement(sql.toString()))
        {
            for (int i = 0; i < params.size(); i++)
                ps.setObject(i + 1, params.get(i));
            ps.executeUpdate();
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", new Object[] {sql.toString()}, e);
        }
    }

    /**
     * A new record's key attributes (MboSet.getKeyAttributes, each a column) may not match a
     * saved row's, an empty value matching an empty one, as a unique index on them would refuse:
     * system/sqlWithIdentifier.
     */
    private void checkKeys(Connection c) throws MXException, RemoteException
    {
        MboSetInfo info = thisSet.getMboSetInfo();
        List<String> keys = new ArrayList<>();
        for (String k : thisSet.getKeyAttributes())
        {
            MboValueInfo vi = info.getMboValueInfo(k);
            if (vi != null && !vi.getName().equals(info.getUniqueIDName()))
                keys.add(vi.getName());
        }
        if (keys.isEmpty())
            return;
        StringBuilder sql = new StringBuilder("select count(*) from " + info.getTableName() + " where ");
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < keys.size(); i++)
        {
            sql.append(i == 0 ? "" : " and ").append(keys.get(i)).append(" is not distinct from ?");
            shown.append(i == 0 ? "" : ", ").append(keys.get(i)).append('=').append(getString(keys.get(i)));
        }
        try (PreparedStatement ps = c.prepareStatement(sql.toString()))
        {
            for (int i = 0; i < keys.size(); i++)
                ps.setObject(i + 1, getMboValue(keys.get(i)).toJdbc());
            try (java.sql.ResultSet rs = ps.executeQuery())
            {
                rs.next();
                if (rs.getInt(1) > 0)
                    throw new MXSystemException("system", "sqlWithIdentifier", new Object[] {shown.toString()}, null);
            }
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", new Object[] {sql.toString()}, e);
        }
    }

    /** Called after the commit of a transaction that saved this record. */
    protected void commit()
    {
    }

    // ---- record state ----

    public boolean toBeAdded()
    {
        return newMbo;
    }

    public boolean isNew()
    {
        return newMbo;
    }

    public boolean toBeDeleted()
    {
        return deleted;
    }

    public boolean toBeSaved()
    {
        return newMbo || deleted || isModified();
    }

    public boolean isModified()
    {
        return modified;
    }

    public boolean isModified(String attribute) throws MXException, RemoteException
    {
        MboValue mv = values.get(attribute.toUpperCase(Locale.ROOT));
        return mv != null && mv.isModified();
    }

    public boolean isZombie()
    {
        return thisSet.isZombieMbo(this);
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void select()
    {
        selected = true;
    }

    void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public void setFlag(long flag, boolean state)
    {
        flags.setFlag(flag, state);
    }

    public boolean isFlagSet(long flag)
    {
        return flags.isFlagSet(flag);
    }

    public void setFieldFlag(String attribute, long flag, boolean state) throws MXException
    {
        getMboValue(attribute).setFlag(flag, state);
    }

    public void setFieldFlag(String[] attributes, long flag, boolean state) throws MXException
    {
        for (String a : attributes)
            setFieldFlag(a, flag, state);
    }

    public void delete() throws MXException, RemoteException
    {
        delete(0L);
    }

    /** Marks the record for delete, after canDelete() unless the modifier is NOACCESSCHECK. */
    public void delete(long accessModifier) throws MXException, RemoteException
    {
        if ((accessModifier & NOACCESSCHECK) == 0)
            canDelete();
        deleted = true;
    }

    public void undelete() throws MXException, RemoteException
    {
        deleted = false;
    }

    /** The place where a record derives values before it is saved; the fields were checked when set. */
    public Hashtable validateAttributes() throws RemoteException
    {
        // This stub checks no field and always returns an empty table, whereas the host validates
        // each attribute here and returns the errors it finds.
        return new Hashtable<String, MXException>();
    }

    /**
     * Calls validateAttributes() (where a record derives values before the checks), checks that the
     * required fields hold values, then appValidate().
     */
    public void validate() throws MXException, RemoteException
    {
        validateAttributes();
        for (MboValue mv : values.values())
            if (mv.isFlagSet(REQUIRED) && mv.isNull())
                throw new MXApplicationException("system", "null", new Object[] {mv.getColumnTitle()});
        appValidate();
    }

    /** Reads the persistent values again from the database, dropping the changes. */
    public void refreshValues() throws MXException, RemoteException
    {
        if (newMbo || !thisSet.getMboSetInfo().isPersistent())
            return;
        Map<String, Object> row = thisSet.fetchRow(getUniqueIDValue());
        if (row != null)
            for (MboValue mv : values.values())
                if (mv.getInfo().isPersistent())
                    mv.load(row.get(mv.getName()));
        clearModified();
    }

    // ---- identity and surroundings ----

    public String getName()
    {
        try
        {
            return thisSet.getName();
        }
        catch (RemoteException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** True for the object itself and for an object registered on the named object's table. */
    public boolean isBasedOn(String object)
    {
        return getName().equalsIgnoreCase(object) || object.equalsIgnoreCase(thisSet.getMboSetInfo().getTableName());
    }

    public String getUniqueIDName() throws MXException, RemoteException
    {
        return thisSet.getMboSetInfo().getUniqueIDName();
    }

    /** The unique id column's value, or for an object held in memory an id given on creation. */
    public long getUniqueIDValue() throws MXException, RemoteException
    {
        String id = thisSet.getMboSetInfo().getUniqueIDName();
        return id == null ? memoryId : getLong(id);
    }

    public MboSetRemote getThisMboSet()
    {
        return thisSet;
    }

    public MboRemote getOwner()
    {
        return thisSet.getOwner();
    }

    public UserInfo getUserInfo() throws RemoteException
    {
        return thisSet.getUserInfo();
    }

    public MboServerInterface getMboServer() throws RemoteException
    {
        return thisSet.getMboServer();
    }

    public MXTransaction getMXTransaction() throws RemoteException
    {
        return thisSet.getMXTransaction();
    }

    public Translate getTranslator() throws RemoteException
    {
        return MXServer.getMXServer().getMaximoDD().getTranslator();
    }

    public MXLogger getSqlLogger()
    {
        return MXLoggerFactory.getLogger("sql");
    }

    /** The record as text for messages: object and unique id. */
    public String getRecordIdentifer() throws MXException, RemoteException
    {
        return getName() + " " + getUniqueIDValue();
    }

    public String getMessage(String group, String key) throws MXException, RemoteException
    {
        return MXServer.getMXServer().getMessage(group, key, null);
    }

    /** The site or organization whose value of the max var applies to this record. */
    public String getOrgSiteForMaxvar(String varName) throws MXException, RemoteException
    {
        String type = ((psdi.server.MaxVarService) getMboServer().getMaxVar()).getVarType(varName);
        if ("SITE".equalsIgnoreCase(type))
            return values.containsKey("SITEID") ? getString("siteid") : null;
        if ("ORG".equalsIgnoreCase(type))
            return values.containsKey("ORGID") ? getString("orgid") : null;
        return null;
    }

    public MboValueInfoStatic getMboValueInfoStatic(String attribute) throws RemoteException
    {
        return thisSet.getMboValueInfoStatic(attribute);
    }

    // ---- related sets ----

    /**
     * The set of relationship NAME registered for this object, owned by this record and kept for
     * later calls. A name starting with "$" that is not registered must be made with
     * getMboSet(name, object, where) first.
     */
    public MboSetRemote getMboSet(String name) throws MXException, RemoteException
    {
        String key = name.toUpperCase(Locale.ROOT);
        String[] rel = MXServer.getMXServer().getRegistry().getRelationship(getName(), key);
        if (rel == null)
        {
            MboSet kept = relatedSets.get(key);
            if (kept != null)
                return kept;
            throw new MXApplicationException("system", "norelationship", new Object[] {key, getName()});
        }
        return getMboSet(key, rel[0], rel[1]);
    }

    /** The set kept under name, or else the set of all rows of object, owned by this record. */
    public MboSetRemote getMboSet(String name, String object) throws MXException, RemoteException
    {
        MboSet kept = relatedSets.get(name.toUpperCase(Locale.ROOT));
        return kept != null ? kept : getMboSet(name, object, "");
    }

    /**
     * The set of object over the where clause (with :attribute binds filled from this record),
     * owned by this record and kept under name. A kept set is given again; when the filled where
     * clause has changed and the set holds no changes, it is read again.
     */
    public MboSetRemote getMboSet(String name, String object, String where) throws MXException, RemoteException
    {
        String key = name.toUpperCase(Locale.ROOT);
        String filled = new SqlFormat(this, where).format();
        MboSet set = relatedSets.get(key);
        if (set != null && set.getName().equalsIgnoreCase(object))
        {
            if (!filled.equals(set.getRelationshipWhere()) && !set.toBeSaved())
            {
                set.setRelationshipWhere(filled);
                set.reset();
            }
            return set;
        }
        set = (MboSet) MXServer.getMXServer().getMaximoDD().makeMboSet(object, getUserInfo(), this, key, filled);
        relatedSets.put(key, set);
        return set;
    }

    // ---- values ----

    /** The value of attribute, following a dotted path such as "asset.plusacatid" through relationships. */
    public MboValue getMboValue(String attribute) throws MXException
    {
        int dot = attribute.indexOf('.');
        if (dot > 0)
        {
            MboRemote target;
            try
            {
                target = getMboSet(attribute.substring(0, dot)).getMbo(0);
            }
            catch (RemoteException e)
            {
                throw new MXSystemException("system", "remoteexception", e);
            }
            return target == null ? null : ((Mbo) target).getMboValue(attribute.substring(dot + 1));
        }
        String key = attribute.toUpperCase(Locale.ROOT);
        MboValue mv = values.get(key);
        if (mv == null)
        {
            mv = new MboValue(this, new MboValueInfo(getName(), key, MboValueInfo.UNKNOWN, false), null);
            values.put(key, mv);
        }
        try
        {
            mv.initFieldClass();
        }
        catch (RemoteException e)
        {
            throw new MXSystemException("system", "remoteexception", e);
        }
        return mv;
    }

    public boolean isNull(String attribute) throws MXException, RemoteException
    {
        MboValue mv = getMboValue(attribute);
        return mv == null || mv.isNull();
    }

    public String getString(String attribute) throws MXException, RemoteException
    {
        MboValue mv = getMboValue(attribute);
        return mv == null ? "" : mv.getString();
    }

    public int getInt(String attribute) throws MXException, RemoteException
    {
        MboValue mv = getMboValue(attribute);
        return mv == null ? 0 : mv.getInt();
    }

    public long getLong(String attribute) throws MXException, RemoteException
    {
        MboValue mv = getMboValue(attribute);
        return mv == null ? 0L : mv.getLong();
    }

    public double getDouble(String attribute) throws MXException, RemoteException
    {
        MboValue mv = getMboValue(attribute);
        return mv == null ? 0.0 : mv.getDouble();
    }

    public float getFloat(String attribute) throws MXException, RemoteException
    {
        return (float) getDouble(attribute);
    }

    public boolean getBoolean(String attribute) throws MXException, RemoteException
    {
        MboValue mv = getMboValue(attribute);
        return mv != null && mv.getBoolean();
    }

    public Date getDate(String attribute) throws MXException, RemoteException
    {
        MboValue mv = getMboValue(attribute);
        return mv == null ? null : mv.getDate();
    }

    private MboValue target(String attribute) throws MXException, RemoteException
    {
        MboValue mv = getMboValue(attribute);
        if (mv == null)
            throw new MXApplicationException("system", "norelatedrecord", new Object[] {attribute});
        return mv;
    }

    public void setValue(String attribute, String value) throws MXException, RemoteException
    {
        setValue(attribute, value, 0L);
    }

    public void setValue(String attribute, String value, long accessModifier) throws MXException, RemoteException
    {
        target(attribute).setValue(value, accessModifier);
    }

    public void setValue(String attribute, long value) throws MXException, RemoteException
    {
        setValue(attribute, value, 0L);
    }

    public void setValue(String attribute, long value, long accessModifier) throws MXException, RemoteException
    {
        target(attribute).setValue(value, accessModifier);
    }

    public void setValue(String attribute, int value) throws MXException, RemoteException
    {
        setValue(attribute, (long) value, 0L);
    }

    public void setValue(String attribute, int value, long accessModifier) throws MXException, RemoteException
    {
        setValue(attribute, (long) value, accessModifier);
    }

    public void setValue(String attribute, double value) throws MXException, RemoteException
    {
        setValue(attribute, value, 0L);
    }

    public void setValue(String attribute, double value, long accessModifier) throws MXException, RemoteException
    {
        target(attribute).setValue(value, accessModifier);
    }

    public void setValue(String attribute, boolean value) throws MXException, RemoteException
    {
        setValue(attribute, value, 0L);
    }

    public void setValue(String attribute, boolean value, long accessModifier) throws MXException, RemoteException
    {
        target(attribute).setValue(value, accessModifier);
    }

    public void setValue(String attribute, Date value) throws MXException, RemoteException
    {
        setValue(attribute, value, 0L);
    }

    public void setValue(String attribute, Date value, long accessModifier) throws MXException, RemoteException
    {
        target(attribute).setValue(value, accessModifier);
    }

    public void setValueNull(String attribute) throws MXException, RemoteException
    {
        setValueNull(attribute, 0L);
    }

    public void setValueNull(String attribute, long accessModifier) throws MXException, RemoteException
    {
        target(attribute).setValueNull(accessModifier);
    }

    /** The values of the given attributes, for a screen. */
    public MboValueData[] getMboValueData(String[] attributes) throws MXException, RemoteException
    {
        MboValueData[] data = new MboValueData[attributes.length];
        for (int i = 0; i < attributes.length; i++)
            data[i] = new MboValueData(getMboValue(attributes[i]));
        return data;
    }

    // ---- copies ----

    /** Copies this record into a new record of this set. */
    public MboRemote copy() throws MXException, RemoteException
    {
        return copy(thisSet);
    }

    public MboRemote copy(MboSetRemote target) throws MXException, RemoteException
    {
        return copy(target, 0L);
    }

    /**
     * Copies this record into a new record of the given set (added with the access modifier),
     * leaving out the unique id (and the <TABLE>ID drawn with it) and the skipCopyField attributes;
     * then the copy initialises from the copied values (init, then its field classes), as for a row read.
     */
    public MboRemote copy(MboSetRemote target, long accessModifier) throws MXException, RemoteException
    {
        ((MboSet) target).copying = true;
        Mbo copy;
        try
        {
            copy = (Mbo) target.add(accessModifier);
        }
        finally
        {
            ((MboSet) target).copying = false;
        }
        String id = thisSet.getMboSetInfo().getUniqueIDName();
        String tableId = thisSet.getMboSetInfo().getTableName() + "ID";
        for (MboValue mv : values.values())
            if (mv.getInfo().isPersistent() && !mv.getName().equals(id) && !mv.getName().equals(tableId) && !skipCopyField(mv.getInfo())
                && copy.values.containsKey(mv.getName()))
                copy.values.get(mv.getName()).setValue(mv.getObject(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        copy.init();
        for (MboValue mv : new ArrayList<>(copy.values.values()))
            mv.initFieldClassOnMaking();
        return copy;
    }

    public MboRemote duplicate() throws MXException, RemoteException
    {
        return copy();
    }

    protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException
    {
        return false;
    }

    /** Copies the values of the source attributes of source into the attributes of this record. */
    public void copyValue(MboRemote source, String[] sourceAttributes, String[] attributes, long accessModifier) throws MXException, RemoteException
    {
        for (int i = 0; i < attributes.length; i++)
            getMboValue(attributes[i]).setValue(((Mbo) source).getMboValue(sourceAttributes[i]).getObject(), accessModifier);
    }

    /** Gives the autokey attribute of this object (see AutoKey) its next value. */
    public void generateAutoKey() throws MXException, RemoteException
    {
        for (MboValue mv : values.values())
            if (mv.isAutoKeyed())
                mv.autoKey();
    }

    /** Remembers the values and state, for rollbackToCheckpoint(). */
    public void startCheckpoint() throws MXException, RemoteException
    {
        checkpoint = new LinkedHashMap<>();
        for (MboValue mv : values.values())
            checkpoint.put(mv.getName(), mv.getObject());
        checkpointState = new boolean[] {modified, deleted};
    }

    /** Puts back the values and state remembered by startCheckpoint(). */
    public void rollbackToCheckpoint() throws MXException, RemoteException
    {
        if (checkpoint == null)
            return;
        for (Map.Entry<String, Object> e : checkpoint.entrySet())
            values.get(e.getKey()).restore(e.getValue());
        modified = checkpointState[0];
        deleted = checkpointState[1];
        checkpoint = null;
    }

    public java.util.Locale getClientLocale()
    {
        // This stub gives the JVM's default locale, whereas the host gives the locale of the
        // record's user.
        return java.util.Locale.getDefault();
    }

    public java.util.TimeZone getClientTimeZone()
    {
        // This stub gives the JVM's default time zone, whereas the host gives the time zone of the
        // record's user.
        return java.util.TimeZone.getDefault();
    }

    public MboSetRemote getList(String attribute) throws MXException, RemoteException
    {
        return getMboValue(attribute).getList();
    }

    public String toString()
    {
        return getName() + values;
    }
}
