package com.nordelia.auriga.processor.impl;

/**
 * Checked exception that carries only a message, no cause.
 */
public class UnsupportedProcessorStateTransitionException extends Exception {

    /** Unique identifier for serialization. */
    private static final long serialVersionUID = -5297414122559821572L;

    /** Builds the exception with the given message. */
    public UnsupportedProcessorStateTransitionException(String message) {
        super(message);
    }
}
