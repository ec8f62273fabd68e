/*
 * Stand-in for the host framework's interface MXLogger: a named logger.
 */
package psdi.util.logging;

public interface MXLogger
{
    boolean isDebugEnabled();

    void debug(Object message);

    boolean isErrorEnabled();

    void error(Object message);
}
