package com.nordelia.auriga.processor.impl;

import com.nordelia.auriga.processor.Command;
import com.nordelia.auriga.processor.ProcessContext;
import com.nordelia.auriga.processor.ProcessControl;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

/**
 * The static Validator takes validation and assertion functions
 */
/* clover:off */
public final class Validator extends ProcessorFrameworkBase {

	/** Unique identifier for serialization. */
    private static final long serialVersionUID = -8254522951714402589L;

    /**
     * Prevent instantiation by making the constructor private.
     */
    private Validator() {
    	// Do nothing here
    }

    /**
     * This method is used for Checking Assertions from within the processor implementation.
     * Anyone who implements a method in com.nordelia.auriga.processor.impl possibly needs this
     * kind of assertions.
     *
     * @param commands The command list to test for validity.
     * @param methodName The execeptional method.
     * @throws IllegalArgumentException If the command list is null, empty or contains null commands.
     */
    public static void assertValidCommandList(Command[] commands,
                                             String methodName)
            throws IllegalArgumentException {
        // Every message starts with the caller's name so a failure points to the invoking method.
        String errorMsg = methodName + " invoked with invalid command list: ";
        Assert.notNull(errorMsg + "is null", Scope.INPUT, commands);
        // Checked explicitly, because an empty array passes both null checks.
        if (0 == commands.length) {
            IllegalArgumentException e = new IllegalArgumentException(errorMsg + "is empty");
            throw e;
        }
        // With the cast the array itself is the varargs array, so each command is checked for null
        // rather than the array as one value.
        Assert.notNull(
                errorMsg + "contains null commands",
                Scope.INPUT,
                (Object[]) commands);
    }

    /**
     * Provides an assertion for checking a process context for invalid arguments.
     * This method is used from within the processor implementation.
     * @param processContext The process context to assert.
     * @param methodName The method of the packege to provide this assertion, or
     * initialize this assertion.
     */
    public static void assertValidProcessContext(ProcessContext<?,?> processContext,
                                                String methodName)
                                                       throws IllegalArgumentException {
        String errorMsg = methodName + " invoked with invalid process context.";
        Object asObject = processContext;
        Assert.notNull(errorMsg, Scope.INPUT, asObject);
    }

    /**
     * Advises, if a {@link Command} list is valid.
     *
     * @param commands The command list to test for validity.
     * @return true, if the argument is a valid {@code Command} list. Return value false denotes invalid arguments.
     */
    public static boolean isValidCommandList(Command[] commands) {
        boolean result = true;
        try {
            // Only IllegalArgumentException maps to false. Any other exception thrown by the
            // checks propagates.
            Validator.assertValidCommandList(commands, "isValidCommandList(Command[])");
        } catch (IllegalArgumentException e) {
            result = false;
        }
        return result;
    }
    
    /**
     * The timeout is expected to be a non-negative (positive or zero!) number.
     * @param timeout The timeout to check.
     * @throws IllegalArgumentException if timeout is negative.
     */
    public static void assertValidTimeout(
    		long timeout,
    		String methodName) {
    	String errorMessage = methodName + " provided an invalid timeout." ;
    	// Zero is valid, and TimeOut maps it to the configured maximum.
    	if (0 > timeout) {
    		throw new IllegalArgumentException( errorMessage);
    	}
    }
    
    /**
     * assertValidProcessControl
     * 
     * Asserts a valid ProcessControl object.
     * 
     * @param control The process control to check.
     * 
     * @throws IllegalArgumentException if commands, process context or timeout are invalid.
     */
    public static void assertValidProcessControl( ProcessControl control, String methodName) throws IllegalArgumentException {
		// control itself is not checked, so null fails here with NullPointerException. Checks run
		// in the order commands, context, timeout, and the first failure wins.
		assertValidCommandList(control.getCommands(), methodName);
		assertValidProcessContext(control.getProcessContext(), methodName);
		assertValidTimeout(control.getTimeout(), methodName);
    }
}
/* clover:on */
