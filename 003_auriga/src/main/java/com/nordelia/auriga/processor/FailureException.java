package com.nordelia.auriga.processor;

/**
 * Checked exception of a failed command or process: thrown by Command.execute,
 * ProcessContext.getObject and Processor.executeSynchronously. The processor rolls back the
 * commands already done when it sees one.
 */
public class FailureException extends Exception {

	private static final long serialVersionUID = -3209786211946120574L;

	public FailureException(final String message) {
		super(message);
	}

	public FailureException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
