/*
 * Drives ProcessorImpl with commands that record their runs and roll-backs in one list. Tests
 * cover in-order runs, reverse roll-back after a FailureException or a runtime exception, and no
 * roll-back after an InterruptException. They also cover roll-back after a timeout, refusal of
 * malformed processes and asynchronous runs. Roll-backs are awaited by polling the log, since they
 * may land after executeSynchronously has thrown.
 */
package com.nordelia.auriga.processor.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nordelia.auriga.processor.Command;
import com.nordelia.auriga.processor.DefaultProcessContext;
import com.nordelia.auriga.processor.FailureException;
import com.nordelia.auriga.processor.InterruptException;
import com.nordelia.auriga.processor.ProcessContext;
import com.nordelia.auriga.processor.ProcessControl;
import com.nordelia.auriga.processor.Processor;
import com.nordelia.auriga.processor.ProcessorDictionary;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class ProcessorImplTest {

	private final Processor processor = ProcessorImpl.getInstance();

	/**
	 * Copy-on-write because commands and roll-backs may append from processor threads while the
	 * test thread reads.
	 */
	private final List<String> log = new CopyOnWriteArrayList<String>();

	/** A command that logs its execution and roll back, and fails with the given throwable. */
	private Command command(final String name, final Exception failure, final long sleep) {
		return new Command() {
			public void execute(final ProcessContext<?, ?> context) throws FailureException {
				// A sleeping command gives the timeout test something to interrupt; an interrupt
				// logs "<name> interrupted" and returns without failing or logging the name.
				if (sleep > 0) {
					try {
						Thread.sleep(sleep);
					} catch (InterruptedException e) {
						log.add(name + " interrupted");
						return;
					}
				}
				// FailureException and its subclass InterruptException are thrown as they are; any
				// other non-null failure must be a RuntimeException, or the cast throws
				// ClassCastException.
				if (failure instanceof FailureException) {
					throw (FailureException) failure;
				} else if (failure != null) {
					throw (RuntimeException) failure;
				}
				// The name is logged only after a successful run, so a failing command leaves no
				// entry and no "undo" for it is expected.
				log.add(name);
			}

			public void rollBack(final ProcessContext<?, ?> context) {
				log.add("undo " + name);
			}
		};
	}

	/**
	 * Each control gets a fresh context; a timeout of 0 falls back to the processor's maximum, as
	 * zeroTimeoutMeansMaxTimeoutSeconds checks.
	 */
	private static ProcessControl control(final long timeout, final Command... commands) {
		final ProcessContext<String, String> context = new DefaultProcessContext<String, String>();
		return new ProcessControl() {
			public Command[] getCommands() {
				return commands;
			}

			public ProcessContext<?, ?> getProcessContext() {
				return context;
			}

			public long getTimeout() {
				return timeout;
			}
		};
	}

	/**
	 * Polls every 50 ms up to 100 times, about 5 seconds, until the log holds size entries; it
	 * returns quietly when time runs out and leaves the next assertion to report it.
	 */
	private void awaitLog(final int size) throws InterruptedException {
		for (int i = 0; i < 100 && log.size() < size; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void runsCommandsInOrder() throws Exception {
		processor.executeSynchronously(control(0, command("a", null, 0), command("b", null, 0)));
		assertEquals(List.of("a", "b"), log);
	}

	@Test
	public void failingCommandRollsBackTheDoneOnesInReverseOrder() throws Exception {
		FailureException failure = new FailureException("broken");
		try {
			processor.executeSynchronously(control(0, command("a", null, 0), command("b", null, 0),
					command("c", failure, 0)));
			fail("no FailureException");
		} catch (FailureException e) {
			assertSame(failure, e);
		}
		// a and b ran, c failed without logging, and the done commands are undone last first.
		awaitLog(4);
		assertEquals(List.of("a", "b", "undo b", "undo a"), log);
	}

	@Test
	public void interruptExceptionIsNotRolledBack() throws Exception {
		try {
			processor.executeSynchronously(control(0, command("a", null, 0),
					command("b", new InterruptException("stop"), 0)));
			fail("no InterruptException");
		} catch (InterruptException e) {
			// No roll-back is expected, so there is nothing to poll for; the test sleeps 300 ms
			// and then checks that only a is logged.
			Thread.sleep(300);
			assertEquals(List.of("a"), log);
		}
	}

	@Test
	public void runtimeExceptionComesBackAsFailureWithItsCause() throws Exception {
		IllegalStateException cause = new IllegalStateException("boom");
		try {
			processor.executeSynchronously(control(0, command("a", null, 0), command("b", cause, 0)));
			fail("no FailureException");
		} catch (FailureException e) {
			// The runtime exception is wrapped, with the original kept as its cause.
			assertSame(cause, e.getCause());
		}
		awaitLog(2);
		assertEquals(List.of("a", "undo a"), log);
	}

	@Test
	public void processPastItsTimeoutIsRolledBack() throws Exception {
		try {
			// b's 5000 ms sleep outlasts the timeout of 200, so b is interrupted, logs "b
			// interrupted", and is still rolled back together with a.
			processor.executeSynchronously(control(200, command("a", null, 0), command("b", null, 5000)));
			fail("no TimeoutException");
		} catch (TimeoutException e) {
			awaitLog(4);
			assertEquals(List.of("a", "b interrupted", "undo b", "undo a"), log);
		}
	}

	@Test
	public void zeroTimeoutMeansMaxTimeoutSeconds() {
		TimeOut timeOut = new TimeOut(control(0, command("a", null, 0)));
		assertEquals(ProcessorDictionary.MAX_TIMEOUT.getValue(), timeOut.getTimeout());
		assertEquals(TimeUnit.SECONDS, timeOut.getTimeUnit());
	}

	@Test
	public void invalidProcessesAreRefused() throws Exception {
		// Each entry breaks one rule: no commands, a null command, a negative timeout, or a null
		// context. Each must raise IllegalArgumentException before any command runs.
		ProcessControl[] invalid = {
			control(0),
			control(0, command("a", null, 0), null),
			control(-1, command("a", null, 0)),
			new ProcessControl() {
				public Command[] getCommands() {
					return new Command[] {command("a", null, 0)};
				}

				public ProcessContext<?, ?> getProcessContext() {
					return null;
				}

				public long getTimeout() {
					return 0;
				}
			}
		};
		for (ProcessControl control : invalid) {
			try {
				processor.executeSynchronously(control);
				fail("accepted an invalid process");
			} catch (IllegalArgumentException e) {
				assertTrue(log.isEmpty());
			}
		}
	}

	@Test
	public void asynchronousExecutionReturnsAtOnceAndRuns() throws Exception {
		// a sleeps 300 ms, so an empty log right after the call shows the call returned before the
		// command finished.
		processor.executeAsynchronously(control(0, command("a", null, 300)));
		assertTrue(log.isEmpty());
		awaitLog(1);
		assertEquals(List.of("a"), log);
	}
}
