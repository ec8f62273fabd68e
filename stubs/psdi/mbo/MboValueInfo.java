/*
 * Stand-in for the host framework's class MboValueInfo: an attribute of an object, with its type
 * and whether it is a column of the object's table (persistent) or held in memory only.
 */
package psdi.mbo;

import java.sql.Types;

public class MboValueInfo extends MboValueInfoStatic
{
    /** Types of values: text, integer, decimal, date-time, yes/no; UNKNOWN takes what it is given. */
    public static final int UNKNOWN = 0, ALN = 1, INTEGER = 2, DECIMAL = 3, DATETIME = 4, YORN = 5;

    private final int type;
    private final boolean persistent;
    private final String objectName;

    public MboValueInfo(String objectName, String name, int type, boolean persistent)
    {
        super(name);
        this.objectName = objectName;
        this.type = type;
        this.persistent = persistent;
    }

    /** The type of a column from its JDBC metadata: NUMBER(1) is a yes/no flag. */
    static int typeOf(int sqlType, int precision, int scale)
    {
        switch (sqlType)
        {
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.CLOB: case Types.NCHAR: case Types.NVARCHAR:
                return ALN;
            case Types.DATE: case Types.TIMESTAMP: case Types.TIME: case Types.TIMESTAMP_WITH_TIMEZONE:
                return DATETIME;
            case Types.BOOLEAN: case Types.BIT:
                return YORN;
            case Types.INTEGER: case Types.BIGINT: case Types.SMALLINT: case Types.TINYINT:
                return INTEGER;
            case Types.NUMERIC: case Types.DECIMAL:
                return scale > 0 ? DECIMAL : precision == 1 ? YORN : INTEGER;
            case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
                return DECIMAL;
            default:
                return UNKNOWN;
        }
    }

    /** A column that may not be null (NOT NULL in the schema, or a registry.txt `required` line) is required. */
    private boolean required;

    void setRequired(boolean required)
    {
        this.required = required;
    }

    public boolean isRequired()
    {
        return required;
    }

    public int getType()
    {
        return type;
    }

    public boolean isPersistent()
    {
        return persistent;
    }

    public String getObjectName()
    {
        return objectName;
    }
}
