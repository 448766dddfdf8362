/*
 * Tests two process contexts. DefaultProcessContext is a key-value store that removes a key on a
 * null put, fails for missing keys and reports the ID of the process built on it. A
 * ConcreteProcessContext subclass keeps an error code only when its Rank outranks the current one,
 * and its typed lookups fall back to defaults.
 */
package com.nordelia.auriga.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nordelia.auriga.commons.ErrorCodeTool;
import com.nordelia.auriga.processor.impl.ProcessFactory;
import com.nordelia.auriga.processor.impl.ProcessImpl;

import org.junit.Test;

public class ProcessContextTest {

	/** Ranks an error code by its value: the higher code wins. */
	private static final class ErrorContext extends ConcreteProcessContext<String> {
		ErrorContext() {
			// Rank::new is the factory that turns each short code into the priority object that
			// setErrorCode compares.
			super(Rank::new);
		}

		@Override
		protected String getErrorCodeKey() {
			return "error";
		}

		@Override
		protected short getDefaultErrorCode() {
			// Zero is what getErrorCode gives before any code has been set.
			return 0;
		}
	}

	/** The priority of one code. */
	private static final class Rank implements ErrorCodeTool.ComparableErrorCodePriority {
		private final short code;

		Rank(final short codeIn) {
			this.code = codeIn;
		}

		public boolean isHigherPriorized(final ErrorCodeTool.ComparableErrorCodePriority other) {
			// The cast assumes the other priority is also a Rank, as are all priorities this
			// context makes.
			return code > ((Rank) other).code;
		}
	}

	@Test
	public void defaultContextStoresRemovesOnNullAndFailsForMissingKeys() throws Exception {
		DefaultProcessContext<String, String> context = new DefaultProcessContext<String, String>();
		context.putObject("k", "v");
		assertEquals("v", context.getObject("k"));
		// putObject returns the previous value, and a null value removes the key instead of
		// storing null.
		assertEquals("v", context.putObject("k", null));
		assertFalse(context.hasObject("k"));
		assertNull(context.getObjectOrNull("k"));
		try {
			context.getObject("k");
			fail("no FailureException");
		} catch (FailureException e) {
			assertTrue(e.getMessage().contains("'k'"));
		}
		try {
			// Before any process is created on the context it has no process ID, so the getter
			// throws.
			context.getProcessID();
			fail("a process ID before any process");
		} catch (IllegalStateException e) {
			// expected
		}
		Command nothing = new Command() {
			public void execute(final ProcessContext<?, ?> processContext) {
			}

			public void rollBack(final ProcessContext<?, ?> processContext) {
			}
		};
		// Creating a process on the context binds them, so the context then reports the process's
		// ID.
		ProcessImpl process = new ProcessFactory().createProcess(new Command[] {nothing}, context);
		assertEquals(process.getProcessID(), context.getProcessID());
	}

	@Test
	public void errorCodeIsKeptOnlyWhenItRanksHigherAndTypedLookupsFallBack() {
		ErrorContext context = new ErrorContext();
		assertEquals(0, context.getErrorCode());
		assertTrue(context.setErrorCode((short) 5));
		// 3 does not outrank 5, so the call returns false and 5 stays.
		assertFalse(context.setErrorCode((short) 3));
		assertEquals(5, context.getErrorCode());
		assertTrue(context.setErrorCode((short) 7));
		assertEquals(7, context.getErrorCode());

		context.putObject("number", Integer.valueOf(4));
		context.putObject("text", "abc");
		// The Integer 4 is not returned as a short, so the default 9 comes back; likewise "abc"
		// gives the long default 2.
		assertEquals(9, context.getShortValueByKey("number", (short) 9));
		assertEquals(2L, context.getLongValueByKey("text", 2L));
		assertEquals("abc", context.getStringValueByKey("text", "default"));
		assertEquals("default", context.getStringValueByKey("missing", "default"));
	}
}
