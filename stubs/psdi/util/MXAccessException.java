/*
 * Stand-in for the host framework's class MXAccessException: the error thrown when a field or a
 * record may not be changed (read-only), or an action is not allowed.
 */
package psdi.util;

public class MXAccessException extends MXApplicationException
{
    public MXAccessException(String group, String key)
    {
        super(group, key);
    }

    public MXAccessException(String group, String key, Object[] params)
    {
        super(group, key, params);
    }
}
