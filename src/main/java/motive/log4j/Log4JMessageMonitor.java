/*
 * Watches one class's log4j logger for a given text: monitor attaches this appender, which prints
 * each event to standard output, and append records whether any message contains the text. Call
 * monitor before the logging under test and removeMonitor after, then read isMessageFoundInLog.
 */
package motive.log4j;

import java.io.OutputStreamWriter;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public class Log4JMessageMonitor extends ConsoleAppender {
    boolean foundMessageInLog = false;
    String logMessageYouAreNotExpecting;
    Logger monitoredLogger;

    public Log4JMessageMonitor(String logMessageYouAreNotExpecting) {
        setName("Log4jProblemMonitor");
        this.logMessageYouAreNotExpecting = logMessageYouAreNotExpecting;
    }

    public void monitor(Class classToMonitor) {
        setWriter(new OutputStreamWriter(System.out));
        setLayout(new PatternLayout("%-5p [%t]: %m%n"));
        monitoredLogger = Logger.getLogger(classToMonitor);
        monitoredLogger.addAppender(this);
    }

    @Override
    public void append(LoggingEvent event) {
        super.append(event);
        // A substring match, so an empty expected text matches every event.
        if (event.getMessage().toString().indexOf(logMessageYouAreNotExpecting) > -1)
            foundMessageInLog = true;
    }


    public void removeMonitor() {
        // If monitor was never called, removal is tried on the root logger instead.
        Logger logger = monitoredLogger != null ? monitoredLogger : Logger.getRootLogger();
        logger.removeAppender(this);
    }

    public boolean isMessageFoundInLog() {
        return foundMessageInLog;
    }
}
