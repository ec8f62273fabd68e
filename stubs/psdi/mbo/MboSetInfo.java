/*
 * Stand-in for the host framework's class MboSetInfo: the description of an object: its name, its
 * MboSet class, its table (none for a non-persistent object), its unique id attribute and its
 * attributes (the table's columns, then the attributes that only have a field class).
 */
package psdi.mbo;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class MboSetInfo
{
    private final String objectName;
    private final String setClass;
    private final String tableName;
    private final Map<String, MboValueInfo> attributes = new LinkedHashMap<>();

    MboSetInfo(String objectName, String setClass, String tableName)
    {
        this.objectName = objectName;
        this.setClass = setClass;
        this.tableName = tableName;
    }

    void addAttribute(MboValueInfo info)
    {
        attributes.putIfAbsent(info.getName(), info);
    }

    public String getObjectName()
    {
        return objectName;
    }

    public String getSetClass()
    {
        return setClass;
    }

    /** The table, or null for a non-persistent object. */
    public String getTableName()
    {
        return tableName;
    }

    public boolean isPersistent()
    {
        return tableName != null;
    }

    /** <TABLE>UID where the table has that column, else <TABLE>ID; null for a non-persistent object. */
    public String getUniqueIDName()
    {
        // Here the unique id attribute is derived from the table name; the framework takes it from
        // its object metadata instead.
        if (tableName == null)
            return null;
        return attributes.containsKey(tableName + "UID") ? tableName + "UID" : tableName + "ID";
    }

    public MboValueInfo getMboValueInfo(String attribute)
    {
        return attributes.get(attribute.toUpperCase(Locale.ROOT));
    }

    public Collection<MboValueInfo> getAttributes()
    {
        return attributes.values();
    }
}
