/*
 * Checked exception that StateMachine.doTransitionOrNull declares for when the requested right is
 * not valid in the machine's current state.
 */
package com.nordelia.auriga.statemachine;

public class IllegalPermissionException extends Exception {

    private static final long serialVersionUID = -7983159541409360777L;

    public IllegalPermissionException(String message) {

        super(message);
    }

    public IllegalPermissionException(String message, Throwable cause) {

        super(message, cause);
    }
}
