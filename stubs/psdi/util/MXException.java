/*
 * Stand-in for the host framework's class MXException: the checked error of the host, holding a
 * message group, a key and parameters. No message catalogue is kept: the message is built from the
 * group, the key and the parameters.
 */
package psdi.util;

import java.util.Arrays;

public class MXException extends Exception
{
    private final String group;
    private final String key;
    private final Object[] params;

    public MXException(String group, String key)
    {
        this(group, key, null, null);
    }

    public MXException(String group, String key, Object[] params)
    {
        this(group, key, params, null);
    }

    public MXException(String group, String key, Throwable cause)
    {
        this(group, key, null, cause);
    }

    public MXException(String group, String key, Object[] params, Throwable cause)
    {
        super(cause);
        this.group = group;
        this.key = key;
        this.params = params;
    }

    public String getErrorGroup()
    {
        return group;
    }

    public String getErrorKey()
    {
        return key;
    }

    public Object[] getParameters()
    {
        return params;
    }

    /** "group/key", then the parameters, then the cause's message. */
    public String getMessage()
    {
        StringBuilder s = new StringBuilder(group + "/" + key);
        if (params != null && params.length > 0)
            s.append(' ').append(Arrays.toString(params));
        if (getCause() != null)
            s.append(": ").append(getCause());
        return s.toString();
    }
}
