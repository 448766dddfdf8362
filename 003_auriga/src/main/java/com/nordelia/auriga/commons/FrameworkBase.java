package com.nordelia.auriga.commons;

import com.nordelia.NordeliaObject;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

/**
 * A base class for Auriga framework classes.
 * 
 */
public abstract class FrameworkBase extends NordeliaObject
{
	/**
	 * This method creates a standard assertion message about not applicable
	 * parameter values.
	 * 
	 * @param parameterName the name of the parameter, cannot be null, cannot be empty.
	 * 
	 * @return the assertion message.
	 */
	protected final String createAssertionMessage(String parameterName)
	{
		Assert.notEmpty("getAssertionMessageNotApplicable(String) requires a parameter name - neither null nor empty.", Scope.INPUT, parameterName);

		String result = null;

		// The text starts with a space and names no value, so the caller prepends the subject. For
		// example, "session" gives " is not applicable, specify a session object."
		result = " is not applicable, specify a " + parameterName + " object.";

		return result;
	}

	/**
	 * The log prefix generates a string that should be prepended in front of
	 * every log message in order that messages of different asynchronous calls
	 * can be distinguished.
	 * 
	 * @return the log prefix.
	 */
	protected final String getLogPrefix()
	{
		// The prefix is only the thread name, so it separates calls on different threads but not
		// successive calls on the same thread.
		String result = getMyThreadName();

		return result;
	}

	/**
	 * @return the name of the current thread, used to distinguish different
	 *         threads in the log textual output.
	 */
	protected final String getMyThreadName()
	{
		String result = Thread.currentThread().getName();
		return result;
	}
}
