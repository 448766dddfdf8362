/*
 * Checked exception also declared by StateMachine.doTransitionOrNull, so callers must handle it
 * alongside IllegalPermissionException.
 */
package com.nordelia.auriga.statemachine;

public class UnknownStateException extends Exception {

    private static final long serialVersionUID = 6564182884644402169L;

    public UnknownStateException(String message) {

        super(message);
    }

    public UnknownStateException(String message, Throwable cause) {

        super(message, cause);
    }
}
