/*
 * Starts the real program in two ways. First as a separate JVM, looking for its window in the X
 * window tree. Then inside this JVM, where another thread closes the window and System.exit is
 * trapped so its status can be read. The second test then checks that the SLP engine is off and
 * that no reader thread from the QueueReader package is still running.
 */
package com.nordelia.ivm.standaloneprototyp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nordelia.auriga.slp.SLPEngine;
import com.nordelia.ivm.standaloneprototyp.QueueReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class ServiceMonitorAlternateTest {

	/**
	 * Lists every X window with its title; this needs the xwininfo tool on the PATH and an X
	 * display.
	 */
	private static String windowTree() throws Exception {
		Process xwininfo = new ProcessBuilder("xwininfo", "-root", "-tree").start();
		return new String(xwininfo.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void startShowsTheMainWindow() throws Exception {
		ProcessBuilder builder = new ProcessBuilder(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), ServiceMonitorAlternate.class.getName());
		// ../stubs is put first on the child's PATH, so commands the program runs are looked up
		// there before the system ones.
		builder.environment().put("PATH", new File("../stubs").getAbsolutePath() + ":" + System.getenv("PATH"));
		// Output is discarded, so a full pipe cannot block the child program.
		Process program = builder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			boolean shown = false;
			// Up to 60 checks at 500 ms, about 30 s, stopping early once the window shows or the
			// program ends.
			for (int i = 0; i < 60 && !shown && program.isAlive(); i++) {
				Thread.sleep(500);
				// Only the opening quote is fixed, so any window title that begins with ITool
				// Radar counts.
				shown = windowTree().contains("\"ITool Radar");
			}
			assertTrue("no window \"ITool Radar\"", shown);
		} finally {
			program.destroy();
		}
	}

	/** Turns System.exit into an exception that carries the status. */
	private static final class ExitTrap extends SecurityManager {
		/**
		 * Permits everything else, so exit is the only call that is trapped.
		 */
		@Override
		public void checkPermission(final Permission permission) {
		}

		@Override
		public void checkExit(final int status) {
			throw new SecurityException("exit " + status);
		}
	}

	private static boolean queueReadersAlive() {
		// A reader counts as alive if any thread's stack has a frame of a class in QueueReader's
		// package whose name ends in Reader.
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(QueueReader.class.getPackageName())
						&& frame.getClassName().endsWith("Reader")));
	}

	@Test
	public void closingTheWindowStopsSLPAndTheReadersAndExitsWithZero() throws Exception {
		final Thread main = Thread.currentThread();
		Thread closer = new Thread(() -> {
			Display display = null;
			// Waits up to about 10 s for main to create its Display, which is found through the
			// thread that owns it.
			for (int i = 0; i < 100 && null == display; i++) {
				sleep(100);
				display = Display.findDisplay(main);
			}
			// A further 3 s pause gives the window time to open before it is closed.
			sleep(3000);
			// asyncExec hands the close to the display thread, which owns the shells.
			display.asyncExec(() -> {
				for (Shell shell : Display.getCurrent().getShells()) {
					if ("ITool Radar".equals(shell.getText())) {
						shell.close();
					}
				}
			});
		});
		closer.start();
		System.setSecurityManager(new ExitTrap());
		try {
			// main runs on this thread. Closing the window is expected to end it with
			// System.exit(0), which the trap turns into a SecurityException carrying "exit 0".
			ServiceMonitorAlternate.main(new String[0]);
			fail("the program did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally, so later tests can exit normally.
			System.setSecurityManager(null);
		}
		assertFalse(SLPEngine.getInstance().isSwitchedOn());
		// Reader threads may end shortly after exit is called, so up to 2 s is allowed before the
		// final check.
		for (int i = 0; i < 20 && queueReadersAlive(); i++) {
			sleep(100);
		}
		assertFalse(queueReadersAlive());
	}

	private static void sleep(final long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
