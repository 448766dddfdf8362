package com.nordelia.auriga.slp.commons;

/**
 * SLP attributes used by the manager.
 */
public enum ManagerAttribute {
	/**
	 * get() returns the string given here, not the constant name; BID gives "Bid".
	 */
	UUID("UUID"),
	BID("Bid"),
	STATE("State"),
	SERVICE("Service"),
	CLUSTERIP("ClusterIP");

	/** the attribute name */
	private final String name;

	private ManagerAttribute(final String getName) {
		this.name = getName;
	}

	public final String get() {
		return this.name;
	}
}
