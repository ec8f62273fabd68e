/*
 * Stand-in for the host framework's class MboValue: one attribute's value in a record, typed by
 * its MboValueInfo (text, integer, decimal, date-time, yes/no; an attribute held in memory only
 * takes what it is given), with its flags (READONLY, REQUIRED), its previous and initial values and
 * its field class. setValue checks access, then runs the field class's validate() and action()
 * unless the access modifier says not to.
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import psdi.server.MXServer;
import psdi.util.BitFlag;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MboValue implements MboConstants
{
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private final Mbo mbo;
    private final MboValueInfo info;
    private final BitFlag flags = new BitFlag();
    private Object value;
    private Object initial;
    private Object previous;
    private boolean modified;
    private MboValueAdapter fieldClass;
    private boolean initPending;

    MboValue(Mbo mbo, MboValueInfo info, Object value)
    {
        this.mbo = mbo;
        this.info = info;
        flags.setFlag(REQUIRED, info.isRequired());
        load(value);
    }

    /** Sets the value as read from the database or given on creation: no checks, not modified. */
    void load(Object value)
    {
        this.value = convert(value);
        this.initial = this.value;
        this.previous = this.value;
    }

    /** Puts back a value remembered by a checkpoint (see Mbo.startCheckpoint). */
    void restore(Object v)
    {
        modified = modified || !Objects.equals(v, value);
        value = v;
    }

    void createFieldClass() throws MXException
    {
        String name = MXServer.getMXServer().getRegistry().getFieldClass(info.getObjectName(), info.getName());
        if (name == null)
            return;
        try
        {
            fieldClass = (MboValueAdapter) Class.forName(name).getConstructor(MboValue.class).newInstance(this);
            initPending = true;
        }
        catch (java.lang.reflect.InvocationTargetException e)
        {
            if (e.getCause() instanceof MXException)
                throw (MXException) e.getCause();
            throw new MXSystemException("system", "fieldclass", new Object[] {name}, e.getCause());
        }
        catch (ReflectiveOperationException e)
        {
            throw new MXSystemException("system", "fieldclass", new Object[] {name}, e);
        }
    }

    /** Runs the field class's initValue() and init() once: when the value is first read or set, else at the end of the record's making. */
    void initFieldClass() throws MXException, RemoteException
    {
        if (initPending)
        {
            initPending = false;
            INITIALISING.get().add(fieldClass.getClass());
            try
            {
                fieldClass.initValue();
                fieldClass.init();
            }
            finally
            {
                INITIALISING.get().remove(fieldClass.getClass());
            }
        }
    }

    /** Field classes whose initialisation is running on this thread. */
    private static final ThreadLocal<java.util.Set<Class<?>>> INITIALISING = ThreadLocal.withInitial(java.util.HashSet::new);

    /** At the end of a record's making: a record made while the same field class initialises (it reads records that read this object back) waits until its value is read. */
    void initFieldClassOnMaking() throws MXException, RemoteException
    {
        if (initPending && !INITIALISING.get().contains(fieldClass.getClass()))
            initFieldClass();
    }

    void clearModified()
    {
        modified = false;
        initial = value;
    }

    MboValueInfo getInfo()
    {
        return info;
    }

    Object getObject()
    {
        return value;
    }

    /** The value as JDBC takes it; a date in whole seconds, as a DATE column holds it (the fraction dropped, never rounded up). */
    Object toJdbc()
    {
        if (value instanceof Boolean)
            return (Boolean) value ? 1 : 0;
        if (value instanceof Date)
            return new Timestamp(Math.floorDiv(((Date) value).getTime(), 1000L) * 1000L);
        return value;
    }

    /** A value in this attribute's type. */
    private Object convert(Object v)
    {
        if (v == null || (v instanceof String && ((String) v).isEmpty() && info.getType() != MboValueInfo.UNKNOWN))
            return null;
        switch (info.getType())
        {
            case MboValueInfo.ALN:
                return asString(v);
            case MboValueInfo.INTEGER:
                if (v instanceof Number)
                    return ((Number) v).longValue();
                if (v instanceof Boolean)
                    return (Boolean) v ? 1L : 0L;
                return Math.round(Double.parseDouble(v.toString().trim().replace(",", "")));
            case MboValueInfo.DECIMAL:
                if (v instanceof Number)
                    return ((Number) v).doubleValue();
                return Double.parseDouble(v.toString().trim().replace(",", ""));
            case MboValueInfo.YORN:
                return asBoolean(v);
            case MboValueInfo.DATETIME:
                return asDate(v);
            default:
                if (v instanceof Timestamp)
                    return new Date(((Timestamp) v).getTime());
                return v;
        }
    }

    static String asString(Object v)
    {
        if (v == null)
            return "";
        if (v instanceof Boolean)
            return (Boolean) v ? "Y" : "N";
        if (v instanceof Date)
            return new SimpleDateFormat(DATE_FORMATS[0]).format((Date) v);
        if (v instanceof Double || v instanceof Float)
        {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
        }
        return v.toString();
    }

    private static boolean asBoolean(Object v)
    {
        if (v instanceof Boolean)
            return (Boolean) v;
        if (v instanceof Number)
            return ((Number) v).doubleValue() != 0;
        String s = v.toString().trim();
        return s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes");
    }

    private static Date asDate(Object v)
    {
        if (v instanceof Date)
            return new Date(((Date) v).getTime());
        for (String f : DATE_FORMATS)
        {
            try
            {
                return new SimpleDateFormat(f).parse(v.toString().trim());
            }
            catch (ParseException next)
            {
            }
        }
        throw new NumberFormatException("not a date: " + v);
    }

    // ---- reading ----

    public Mbo getMbo()
    {
        return mbo;
    }

    public String getName()
    {
        return info.getName();
    }

    public String getAttributeName()
    {
        return info.getName();
    }

    public String getColumnTitle()
    {
        return info.getTitle();
    }

    public MboValueInfo getMboValueInfo()
    {
        return info;
    }

    public boolean isNull()
    {
        return value == null || (value instanceof String && ((String) value).isEmpty());
    }

    public String getString()
    {
        return asString(value);
    }

    public long getLong()
    {
        if (isNull())
            return 0L;
        if (value instanceof Number)
            return ((Number) value).longValue();
        if (value instanceof Boolean)
            return (Boolean) value ? 1L : 0L;
        return Math.round(Double.parseDouble(value.toString().trim()));
    }

    public int getInt()
    {
        return (int) getLong();
    }

    public double getDouble()
    {
        if (isNull())
            return 0.0;
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        return Double.parseDouble(value.toString().trim());
    }

    public float getFloat()
    {
        return (float) getDouble();
    }

    public boolean getBoolean()
    {
        return !isNull() && asBoolean(value);
    }

    public Date getDate()
    {
        return isNull() ? null : asDate(value);
    }

    public boolean isModified()
    {
        return modified;
    }

    /** The value before the last setValue. */
    public MboValueData getPreviousValue()
    {
        return new MboValueData(info.getName(), previous);
    }

    /** The value as read from the database (or as the record was made). */
    public MboValueData getInitialValue()
    {
        return new MboValueData(info.getName(), initial);
    }

    // ---- flags ----

    public void setFlag(long flag, boolean state)
    {
        flags.setFlag(flag, state);
    }

    public boolean isFlagSet(long flag)
    {
        return flags.isFlagSet(flag);
    }

    /** Read-only through its own flag, its record's or its set's. */
    boolean isReadOnly()
    {
        return flags.isFlagSet(READONLY) || mbo.isFlagSet(READONLY) || mbo.getMboSetUnchecked().isFlagSet(READONLY);
    }

    // ---- writing ----

    void setValue(Object newValue, long accessModifier) throws MXException, RemoteException
    {
        if ((accessModifier & NOACCESSCHECK) == 0 && isReadOnly())
            throw new MXAccessException("access", "fieldreadonly", new Object[] {getColumnTitle()});
        Object v;
        try
        {
            v = convert(newValue);
        }
        catch (RuntimeException e)
        {
            throw new MXApplicationException("system", "invalidformat", new Object[] {getColumnTitle(), newValue});
        }
        if (Objects.equals(v, value))
            return;
        Object oldPrevious = previous;
        boolean oldModified = modified;
        previous = value;
        value = v;
        modified = true;
        if (fieldClass != null && (accessModifier & NOVALIDATION) == 0)
        {
            try
            {
                fieldClass.validate();
            }
            catch (MXException | RuntimeException e)
            {
                value = previous;
                previous = oldPrevious;
                modified = oldModified;
                throw e;
            }
        }
        mbo.setModified();
        if (fieldClass != null && (accessModifier & NOACTION) == 0)
            fieldClass.action();
    }

    public void setValue(String v, long accessModifier) throws MXException, RemoteException
    {
        setValue((Object) v, accessModifier);
    }

    public void setValue(String v) throws MXException, RemoteException
    {
        setValue((Object) v, 0L);
    }

    public void setValue(long v, long accessModifier) throws MXException, RemoteException
    {
        setValue((Object) v, accessModifier);
    }

    public void setValue(long v) throws MXException, RemoteException
    {
        setValue((Object) v, 0L);
    }

    public void setValue(int v, long accessModifier) throws MXException, RemoteException
    {
        setValue((Object) (long) v, accessModifier);
    }

    public void setValue(double v, long accessModifier) throws MXException, RemoteException
    {
        setValue((Object) v, accessModifier);
    }

    public void setValue(double v) throws MXException, RemoteException
    {
        setValue((Object) v, 0L);
    }

    public void setValue(boolean v, long accessModifier) throws MXException, RemoteException
    {
        setValue((Object) v, accessModifier);
    }

    public void setValue(boolean v) throws MXException, RemoteException
    {
        setValue((Object) v, 0L);
    }

    public void setValue(Date v, long accessModifier) throws MXException, RemoteException
    {
        setValue((Object) v, accessModifier);
    }

    public void setValue(Date v) throws MXException, RemoteException
    {
        setValue((Object) v, 0L);
    }

    public void setValueNull(long accessModifier) throws MXException, RemoteException
    {
        setValue((Object) null, accessModifier);
    }

    public void setValueNull() throws MXException, RemoteException
    {
        setValue((Object) null, 0L);
    }

    /** Runs the field class's validate() on the current value. */
    public void validate() throws MXException, RemoteException
    {
        if (fieldClass != null)
            fieldClass.validate();
    }

    /** The list of values the field class offers (see MAXTableDomain.getList), or null. */
    public MboSetRemote getList() throws MXException, RemoteException
    {
        return fieldClass == null ? null : fieldClass.getList();
    }

    /** A row picked from the list: the field class takes its values in (see MAXTableDomain.setValueFromLookup). */
    public void setValueFromLookup(MboRemote source) throws MXException, RemoteException
    {
        if (fieldClass != null)
            fieldClass.setValueFromLookup(source);
    }

    boolean isAutoKeyed() throws MXException
    {
        return MXServer.getMXServer().getRegistry().isAutoKeyed(info.getObjectName(), info.getName());
    }

    /** Gives the attribute the next value of its autokey (see AutoKey). */
    public void autoKey() throws MXException, RemoteException
    {
        MboSet set = mbo.getMboSetUnchecked();
        String key = new AutoKey(set.getMboServer().getDBConnection(set.getUserInfo().getConnectionKey()), info,
            set.getUserInfo(), mbo, set.getMboSetInfo()).nextValue();
        setValue((Object) key, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }

    public String toString()
    {
        return getString();
    }
}
