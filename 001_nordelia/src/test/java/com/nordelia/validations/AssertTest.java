/*
 * Checks Assert.notNull and Assert.notEmpty: which exception type a failed check throws for each
 * Scope, and which message it carries. Each case goes through thrown, which catches the
 * RuntimeException a check raises and fails the test when none is raised. It then goes through
 * assertThrows, which compares the exact class and the message.
 */
package com.nordelia.validations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AssertTest {

	/** Runs the check and returns what it threw. */
	private static RuntimeException thrown(final Runnable check) {
		try {
			check.run();
		} catch (RuntimeException e) {
			return e;
		}
		// Reached only when the check returned normally; fail throws, so the return after it is
		// never reached.
		fail("nothing thrown");
		return null;
	}

	private static void assertThrows(final Class<?> type, final String message, final Runnable check) {
		RuntimeException e = thrown(check);
		// The comparison uses equals on the class, so a subclass of the expected exception type
		// fails the test.
		assertEquals(type, e.getClass());
		assertEquals(message, e.getMessage());
	}

	@Test
	public void inputScopeGivesIllegalArgumentAndOthersNullPointerForNullAndEmptyAlike() {
		assertThrows(IllegalArgumentException.class, "m", () -> Assert.notNull("m", Scope.INPUT, (Object) null));
		assertThrows(IllegalArgumentException.class, "m", () -> Assert.notEmpty("m", Scope.INPUT, ""));
		// The null element covers a missing scope, which is expected to act like OUTPUT and
		// DEFAULT.
		for (Scope scope : new Scope[] {Scope.OUTPUT, Scope.DEFAULT, null}) {
			assertThrows(NullPointerException.class, "m", () -> Assert.notNull("m", scope, (Object) null));
			assertThrows(NullPointerException.class, "m", () -> Assert.notEmpty("m", scope, ""));
			assertThrows(NullPointerException.class, "m", () -> Assert.notEmpty("m", scope, (String) null));
		}
		// Several values that are all non-null, or all non-empty, pass without throwing.
		Assert.notNull("m", Scope.INPUT, "a", 1);
		Assert.notEmpty("m", Scope.INPUT, "a", "b");
	}

	@Test
	public void positionIsNamedOnlyWhenSeveralValuesAreChecked() {
		// The message names the position only when more than one value is checked; here index 1 of
		// three is the null one.
		assertThrows(IllegalArgumentException.class, "m at array position 1",
				() -> Assert.notNull("m", Scope.INPUT, "a", null, "c"));
		assertThrows(NullPointerException.class, "m at array position 2",
				() -> Assert.notEmpty("m", Scope.OUTPUT, "a", "b", ""));
		// A null first value in notEmpty is reported like an empty one, with its position 0.
		assertThrows(NullPointerException.class, "m at array position 0",
				() -> Assert.notEmpty("m", Scope.DEFAULT, null, "b"));
		assertThrows(IllegalArgumentException.class, "", () -> Assert.notNull(Scope.INPUT, (Object) null));
	}
}
