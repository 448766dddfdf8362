package com.nordelia.auriga.processor;

/**
 * A FailureException after which the processor does not roll the process back.
 */
public class InterruptException extends FailureException {

	private static final long serialVersionUID = 4460285133716418427L;

	public InterruptException(final String message) {
		super(message);
	}
}
