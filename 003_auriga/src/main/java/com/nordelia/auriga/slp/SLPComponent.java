/*
 * Lifecycle contract: switch on or off, query the state, and clear registered tasks.
 */
package com.nordelia.auriga.slp;

public interface SLPComponent {
	void switchOn();

	void switchOff();

	boolean isSwitchedOn();

	void deleteAllRegisteredTasks();
}
