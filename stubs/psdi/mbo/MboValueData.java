/*
 * Stand-in for the host framework's class MboValueData: a copy of an attribute's value, as handed
 * to a screen or kept as a previous or initial value.
 */
package psdi.mbo;

public class MboValueData
{
    private final String name;
    private final Object value;

    public MboValueData(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    MboValueData(MboValue mv)
    {
        this(mv == null ? null : mv.getName(), mv == null ? null : mv.getObject());
    }

    public String getAttributeName()
    {
        return name;
    }

    public boolean isNull()
    {
        return value == null || "".equals(value);
    }

    public String getData()
    {
        return asString();
    }

    public String asString()
    {
        return MboValue.asString(value);
    }

    public double asDouble()
    {
        if (isNull())
            return 0.0;
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        return Double.parseDouble(value.toString());
    }

    public long asLong()
    {
        return Math.round(asDouble());
    }

    public boolean asBoolean()
    {
        return value instanceof Boolean ? (Boolean) value : "Y".equalsIgnoreCase(asString()) || "1".equals(asString());
    }
}
