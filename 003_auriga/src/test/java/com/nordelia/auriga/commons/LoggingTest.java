/*
 * Exercises two logging helpers built on log4j. HeaderFileAppender must put its header on the
 * first line of the live file and of each rolled backup. AurigaLogger must join message parts,
 * render name-value pairs, and reject an odd count of them without logging anything.
 */
package com.nordelia.auriga.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void headerStandsAtTheTopOfEachRolledFile() throws Exception {
		File log = new File(folder.getRoot(), "app.log");
		// The %m%n layout writes only the message and a newline, so each file line is one whole
		// message and the header can be compared as a full line.
		HeaderFileAppender appender = new HeaderFileAppender(new PatternLayout("%m%n"), log.getPath());
		appender.setMaximumFileSize(100);
		appender.setMaxBackupIndex(3);
		Logger app = Logger.getLogger("app");
		// With additivity off, app messages stay out of the root logger's appenders, so the files
		// hold only what this test writes.
		app.setAdditivity(false);
		app.addAppender(appender);
		Logger.getLogger("header").addAppender(appender);
		HeaderFileAppender.setHeader("HEADER", true);
		for (int i = 0; i < 8; i++) {
			app.info("line " + i + " of the application log");
		}
		// Closing the appender flushes it before the files are read back.
		appender.close();
		assertEquals("HEADER", Files.readAllLines(log.toPath()).get(0));
		List<String> rolled = Files.readAllLines(new File(log.getPath() + ".1").toPath());
		assertEquals("HEADER", rolled.get(0));
		assertTrue(rolled.get(1).startsWith("line "));
	}

	/** Keeps the messages logged. */
	private static final class Recorder extends AppenderSkeleton {
		private final StringBuilder messages = new StringBuilder();

		@Override
		protected void append(final LoggingEvent event) {
			// Only the rendered message and a newline are kept, so the expected text is the
			// messages joined by newlines.
			messages.append(event.getRenderedMessage()).append('\n');
		}

		public void close() {
		}

		/**
		 * No layout is needed because append reads the rendered message itself.
		 */
		public boolean requiresLayout() {
			return false;
		}
	}

	@Test
	public void aurigaLoggerJoinsPartsAndRefusesAnOddCountOfNamesAndValues() {
		Logger logger = Logger.getLogger("auriga.test");
		// At DEBUG the DEBUG call passes and the TRACE call is dropped, which is why "not logged"
		// is missing from the expected text.
		logger.setLevel(Level.DEBUG);
		Recorder recorder = new Recorder();
		logger.addAppender(recorder);
		AurigaLogger aurigaLogger = new AurigaLogger(logger);
		aurigaLogger.log(LogLevel.INFO, "process ", 7, " done");
		aurigaLogger.logMethodInvocationDetailed(LogLevel.DEBUG, "m", "a", 1, "b", 2);
		aurigaLogger.log(LogLevel.TRACE, "not logged");
		assertEquals("process 7 done\nm is invoked with parameters (a=1, b=2)\n", recorder.messages.toString());
		try {
			// Names and values must come in pairs; three arguments throw before anything is
			// logged, so the recorded text is unchanged.
			aurigaLogger.logMethodInvocationDetailed(LogLevel.DEBUG, "m", "a", 1, "b");
			fail("accepted an odd count");
		} catch (IllegalArgumentException e) {
			assertEquals("process 7 done\nm is invoked with parameters (a=1, b=2)\n", recorder.messages.toString());
		}
	}
}
