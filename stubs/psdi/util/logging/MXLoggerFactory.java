/*
 * Stand-in for the host framework's class MXLoggerFactory: gives named loggers, here over
 * java.util.logging.
 */
package psdi.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MXLoggerFactory
{
    public static MXLogger getLogger(String name)
    {
        Logger log = Logger.getLogger(name);
        return new MXLogger()
        {
            public boolean isDebugEnabled()
            {
                return log.isLoggable(Level.FINE);
            }

            public void debug(Object message)
            {
                log.fine(String.valueOf(message));
            }

            public boolean isErrorEnabled()
            {
                return log.isLoggable(Level.SEVERE);
            }

            public void error(Object message)
            {
                if (message instanceof Throwable)
                    log.log(Level.SEVERE, String.valueOf(message), (Throwable) message);
                else
                    log.severe(String.valueOf(message));
            }
        };
    }
}
