package motive.log4j;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;

public class Log4jProblemMonitor extends WriterAppender {
    public Log4jProblemMonitor() {
        setName("Log4jProblemMonitor");
    }

    /**
     * One shared instance, so repeated add and remove calls affect the same appender.
     */
    private static Appender log4jProblemMonitor = new Log4jProblemMonitor();

    public static void monitorForErrors() {
        Logger.getRootLogger().addAppender(log4jProblemMonitor);
    }

    @Override
    public void append(LoggingEvent event) {
        super.append(event);

        // Throwing from the appender aborts the logging call, turning any WARN, ERROR or FATAL
        // under the root logger into a failure.
        if (event.getLevel().isGreaterOrEqual(Level.WARN))
            throw new RuntimeException(event.getLevel() + " not allowed in this execution");
    }

    public static void removeMonitor() {
        Logger.getRootLogger().removeAppender(log4jProblemMonitor);
    }
}
