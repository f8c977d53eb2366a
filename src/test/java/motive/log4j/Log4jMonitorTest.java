/*
 * Checks the two log4j monitors. After monitorForErrors, WARN and ERROR calls throw a
 * RuntimeException whose message starts with the level, while INFO passes, and removeMonitor ends
 * this. Log4JMessageMonitor reports a text only when a logger of the class it watches logs it.
 */
package motive.log4j;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.log4j.Logger;
import org.junit.Test;

public class Log4jMonitorTest {

	private static final Logger LOG = Logger.getLogger(Log4jMonitorTest.class);

	@Test
	public void problemMonitorTurnsWarningsIntoExceptions() {
		Log4jProblemMonitor.monitorForErrors();
		try {
			LOG.info("all is well");
			try {
				LOG.warn("careful");
				fail("WARN passed");
			}
			catch (RuntimeException expected) {
				assertTrue(expected.getMessage().startsWith("WARN"));
			}
			try {
				LOG.error("broken");
				fail("ERROR passed");
			}
			catch (RuntimeException expected) {
				assertTrue(expected.getMessage().startsWith("ERROR"));
			}
		}
		finally {
			// This is removed in finally so a failed assertion does not leave later logging
			// throwing.
			Log4jProblemMonitor.removeMonitor();
		}
		// Once the monitor is removed, a warning no longer throws.
		LOG.warn("no longer monitored");
	}

	@Test
	public void messageMonitorSeesMessagesOfItsClass() {
		Log4JMessageMonitor monitor = new Log4JMessageMonitor("disk full");
		monitor.monitor(Log4jMonitorTest.class);
		try {
			// The same text logged through another class's logger is not counted.
			Logger.getLogger(String.class).error("the disk full here is another class's");
			LOG.info("all is well");
			assertFalse(monitor.isMessageFoundInLog());
			LOG.error("the disk full, stopping");
			assertTrue(monitor.isMessageFoundInLog());
		}
		finally {
			monitor.removeMonitor();
		}
	}
}
