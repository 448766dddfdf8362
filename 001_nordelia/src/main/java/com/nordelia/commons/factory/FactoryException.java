package com.nordelia.commons.factory;

/**
 * Checked exception of the factories: no implementation is configured for an interface, or it
 * can not be loaded or instantiated.
 */
public class FactoryException extends Exception {

	private static final long serialVersionUID = 1797032390826345516L;

	public FactoryException(final String message) {
		super(message);
	}
}
