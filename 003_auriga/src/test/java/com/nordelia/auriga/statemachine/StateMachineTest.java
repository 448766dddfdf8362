/*
 * Checks the valid-name bookkeeping of StateMachine: each nowValid call replaces the whole set of
 * valid names, and a call with no names empties it.
 */
package com.nordelia.auriga.statemachine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordelia.auriga.processor.Command;
import com.nordelia.auriga.resource.Permission;

import org.junit.Test;

public class StateMachineTest {

	@Test
	public void rightsOfTheCurrentStateReplaceTheFormerOnes() {
		// Both abstract methods are stubbed, since only nowValid and isValid are exercised.
		StateMachine machine = new StateMachine() {
			public Command doTransitionOrNull(final StateMachineEvent event, final Permission permission) {
				return null;
			}

			public int getState() {
				return 0;
			}
		};
		assertFalse(machine.isValid("start"));
		machine.nowValid("start", "stop");
		assertTrue(machine.isValid("start"));
		assertTrue(machine.isValid("stop"));
		machine.nowValid("pause");
		assertTrue(machine.isValid("pause"));
		assertFalse(machine.isValid("start"));
		machine.nowValid();
		assertFalse(machine.isValid("pause"));
	}
}
