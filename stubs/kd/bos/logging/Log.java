// Stand-in for the host's logger: hands on to java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String msg, Object... args) {
        logger.info(format(msg, args));
    }

    public void warn(String msg, Object... args) {
        logger.warning(format(msg, args));
    }

    public void error(String msg, Throwable t) {
        logger.log(Level.SEVERE, msg, t);
    }

    public void error(Throwable t) {
        logger.log(Level.SEVERE, t.getMessage(), t);
    }

    /** Fills each "{}" with the next argument. */
    private static String format(String msg, Object... args) {
        return String.format(msg.replace("%", "%%").replace("{}", "%s"), args);
    }
}
