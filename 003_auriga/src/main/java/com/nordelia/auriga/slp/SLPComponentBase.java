/*
 * Tracks an on/off flag under the instance lock and calls the subclass hook only when the state
 * actually changes.
 */
package com.nordelia.auriga.slp;

public abstract class SLPComponentBase extends SLPBase implements SLPComponent {

	private boolean switchedOn;

	protected SLPComponentBase() {
		super();
	}

	@Override
	public final synchronized void switchOn() {
		// Repeated switchOn calls do nothing, so switchedOnNotification runs once for each
		// off-to-on change.
		if (!this.isSwitchedOn()) {
			switchedOn = true;
			this.switchedOnNotification();
		}
	}

	@Override
	public final synchronized void switchOff() {
		if (this.isSwitchedOn()) {
			switchedOn = false;
			this.switchedOffNotification();
		}
	}

	@Override
	public final synchronized boolean isSwitchedOn() {
		return switchedOn;
	}

	protected abstract void switchedOnNotification();

	protected abstract void switchedOffNotification();

}
