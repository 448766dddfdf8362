/*
 * Checks that RetryCommand returns false against a loopback port where nothing listens, after
 * calling its wrapped command exactly three times.
 */
package com.nordelia.nvm.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class RetryCommandTest {

	@Test
	public void reserveToAPortWhereNothingListensFailsAfterItsCountOfTries() throws Exception {
		// An AtomicInteger, since the lambda can capture only effectively final locals yet must
		// change the count.
		final AtomicInteger tries = new AtomicInteger();
		final ReserveDevice reserve = new ReserveDevice();
		Command counted = url -> {
			tries.incrementAndGet();
			return reserve.executeCommand(url);
		};
		assertFalse(new RetryCommand(3, 10, counted).executeCommand(new URL("http://127.0.0.1:9/nVm")));
		assertEquals(3, tries.get());
	}
}
