/*
 * Stand-in for the host framework's class MXSystemException: a system error (database, class
 * loading, remote call), usually wrapping its cause.
 */
package psdi.util;

public class MXSystemException extends MXException
{
    public MXSystemException(String group, String key)
    {
        super(group, key);
    }

    public MXSystemException(String group, String key, Throwable cause)
    {
        super(group, key, cause);
    }

    public MXSystemException(String group, String key, Object[] params, Throwable cause)
    {
        super(group, key, params, cause);
    }
}
