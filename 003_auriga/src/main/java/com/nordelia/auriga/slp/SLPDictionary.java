/*
 * Named integer settings, each with a system property name and a default; the first getValue call
 * replaces the default with the result of PropertyTool.getInitialValue and caches it.
 */
package com.nordelia.auriga.slp;

import com.nordelia.auriga.commons.PropertyTool;

public enum SLPDictionary {

	/*
	 * Config reachable Values
	 */
	INITIAL_CORE_THREAD_COUNT(
			"com.nordelia.auriga.slp.pool.coresize", 2),
	MAX_THREAD_COUNT(
			"com.nordelia.auriga.slp.pool.maxthreads", 30),
	MAX_PROCESSING_POOLS("com.nordelia.auriga.slp.pool.amount", 2),
	QUEUE_ESCALATION_LIMIT(
			"com.nordelia.auriga.slp.pool.escalation.queuelimit", 100),
	THREAD_POOL_ESCALATION_INCREASE(
			"com.nordelia.auriga.slp.pool.escalation.poolincrease", 5),
	QUEUE_SIZE("com.nordelia.auriga.slp.pool.queuesize", 2000);

	private final String systemPropertyName;

	/**
	 * Holds the default until the first getValue, then the looked-up value.
	 */
	private int value;

	private boolean performedPropertyCheck;

	private SLPDictionary(final String systemPropertyNameIn,
			final int defaultValue) {
		this.systemPropertyName = systemPropertyNameIn;
		this.value = defaultValue;
	}

	public final int getValue() {
		// Locking the constant makes the lookup happen once per constant, even when several
		// threads call it first at the same time.
		synchronized (this) {
			if (!this.performedPropertyCheck) {
				this.value = PropertyTool.getInitialValue(
						this.systemPropertyName, this.value);
				this.performedPropertyCheck = true;
			}
			return this.value;
		}
	}

	public final String getPropertyName() {
		return this.systemPropertyName;
	}

}
