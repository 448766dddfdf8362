package com.nordelia.auriga.commons;

import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import org.apache.log4j.Logger;

/**
 * A wrapper for the log4j {@link Logger} adding methods for logging method
 * invocation and leaving.
 * 
 */
public class AurigaLogger
{
	private static final String SPECIFY_LOG_LEVEL = "Specify the log level to use.";
	private static final String SPECIFY_METHOD_NAME = "Specify the name of the method which is logging.";

	private final Logger logger;

	/**
	 * Creates the new instance delegating the log methods to the given logger.
	 * 
	 * @param loggerIn
	 *            The logger to use.
	 */
	public AurigaLogger(Logger loggerIn)
	{
		logger = loggerIn;
	}

	/**
	 * Creates the new instance delegating the log methods to the logger created
	 * for the given class.
	 * 
	 * @param clazz
	 *            The class specifying the target logger.
	 */
	public AurigaLogger(Class<?> clazz)
	{
		this(Logger.getLogger(clazz));
	}

	/**
	 * Delegates this log to the general logging method using the given log
	 * level.
	 * 
	 * @param level
	 *            The log level.
	 * @param messages
	 *            The messages to log. Each object is converted into string and
	 *            are concatenated together using {@link StringBuilder}.
	 */
	public final void log(LogLevel level, Object... messages)
	{
		Assert.notNull(SPECIFY_LOG_LEVEL, Scope.INPUT, level);
		// The enabled check comes before building the message, so the parts are not joined when
		// the level is off. The level is asserted first because it is dereferenced here.
		if (level.isEnabled(logger))
		{
			level.delegateLog(logger, getMessage(messages));
		}
	}

	/**
	 * Delegates this log to the general logging method using the given log
	 * level.
	 * 
	 * @param level
	 *            The log level.
	 * @param cause
	 *            The exception which is in relation to the message.
	 * @param messages
	 *            The messages to log. Each object is converted into string and
	 *            are concatenated together using {@link StringBuilder}.
	 */
	public final void log(LogLevel level, Throwable cause, Object... messages)
	{
		Assert.notNull(SPECIFY_LOG_LEVEL, Scope.INPUT, level);
		if (level.isEnabled(logger))
		{
			level.delegateLog(logger, getMessage(messages), cause);
		}
	}

	/**
	 * Joins the parts with no separator. A null part is written as "null", and no parts give an
	 * empty string. For example, ("id=", 5) gives "id=5".
	 */
	private String getMessage(Object[] messageParts)
	{
		StringBuilder result = new StringBuilder();

		for (Object currentPart : messageParts)
		{
			result.append(currentPart);
		}

		return result.toString();
	}

	/**
	 * Logs a method invocation using the prefix for "method invocation".
	 * 
	 * @param level
	 *            The log level for the log.
	 * @param methodName
	 *            The name of the invoked method.
	 * @param parameters
	 *            The parameters each listed as object. That object will be
	 *            basically converted to string automatically cause this is the
	 *            basic format for string concatenation.
	 */
	public final void logMethodInvocation(LogLevel level, String methodName, Object... parameters)
	{
		Assert.notNull(SPECIFY_LOG_LEVEL, Scope.INPUT, level);
		// Both asserts run before the enabled check, so a null name fails even when the level is
		// disabled.
		Assert.notNull(SPECIFY_METHOD_NAME, Scope.INPUT, methodName);

		if (level.isEnabled(logger))
		{
			StringBuilder buffer = new StringBuilder(methodName);
			buffer.append(" is invoked with parameters ");
			appendParameterList(buffer, parameters);
			level.delegateLog(logger, buffer.toString());
		}
	}

	/**
	 * Logs a method invocation using the prefix for "method invocation" and
	 * delivers the inputs in detailed way - listing input parameter names and
	 * values.
	 * 
	 * @param level
	 *            The log level for the log.
	 * @param methodName
	 *            The name of the invoked method.
	 * @param parameters
	 *            The parameters each listed as object. The objects need to be
	 *            separated in a way that the even listed objects (first, third,
	 *            fifth, ...) are representing the name of the parameter and the
	 *            one listed afterwards the value.
	 */
	public final void logMethodInvocationDetailed(LogLevel level, String methodName,
		Object... parameters)
	{
		Assert.notNull(SPECIFY_LOG_LEVEL, Scope.INPUT, level);
		Assert.notNull(SPECIFY_METHOD_NAME, Scope.INPUT, methodName);

		// This check runs regardless of the log level, so a malformed call fails even when tracing
		// is off. For example, ("a", 1, "b") has length 3 and is rejected.
		if (1 == (parameters.length % 2))
		{
			throw new IllegalArgumentException("Specify for each parameter name and value, so"
				+ " the var args length can not be odd!");
		}

		if (level.isEnabled(logger))
		{
			StringBuilder buffer = new StringBuilder(methodName);
			buffer.append(" is invoked with parameters ");
			appendParameterListDetailed(buffer, parameters);
			level.delegateLog(logger, buffer.toString());
		}
	}

	/**
	 * Logs a method return of a result value.
	 * 
	 * @param level
	 *            The log level for the log.
	 * @param methodName
	 *            The name of the invoked method.
	 * @param result
	 *            The result. The object will be basically converted to string
	 *            automatically cause this is the basic format for string
	 *            concatenation.
	 */
	public final void logMethodLeaving(LogLevel level, String methodName, Object result)
	{
		Assert.notNull(SPECIFY_LOG_LEVEL, Scope.INPUT, level);
		Assert.notNull(SPECIFY_METHOD_NAME, Scope.INPUT, methodName);

		if (level.isEnabled(logger))
		{
			StringBuilder buffer = new StringBuilder(methodName);
			// A null result is written as "null".
			buffer.append(" is returning with the result ").append(result);
			level.delegateLog(logger, buffer.toString());
		}
	}

	/**
	 * Logs a return of a resultless method.
	 * 
	 * @param level
	 *            The log level for the log.
	 * @param methodName
	 *            The name of the invoked method.
	 */
	public final void logMethodLeaving(LogLevel level, String methodName)
	{
		Assert.notNull(SPECIFY_LOG_LEVEL, Scope.INPUT, level);
		Assert.notNull(SPECIFY_METHOD_NAME, Scope.INPUT, methodName);

		if (level.isEnabled(logger))
		{
			StringBuilder buffer = new StringBuilder(methodName);
			buffer.append(" is returning without a result");
			level.delegateLog(logger, buffer.toString());
		}
	}

	private StringBuilder appendParameterList(StringBuilder buffer, Object[] parameters)
	{
		// Values are comma separated and wrapped in parentheses. For example, (1, null, "x") gives
		// "(1, null, x)", and no parameters give "()".
		buffer.append("(");

		boolean first = true;
		for (Object currentPart : parameters)
		{
			if (first)
			{
				first = false;
			}
			else
			{
				buffer.append(", ");
			}
			buffer.append(currentPart);
		}

		return buffer.append(")");
	}

	private StringBuilder appendParameterListDetailed(StringBuilder buffer, Object[] parameters)
	{
		buffer.append("(");

		boolean first = true;
		// Walks the array in name/value pairs. For example, ("id", 7, "name", "a") gives "(id=7,
		// name=a)". The bound keeps index + 1 inside the array.
		for (int nextCount = 0; (nextCount + 1) < parameters.length; nextCount += 2)
		{
			if (first)
			{
				first = false;
			}
			else
			{
				buffer.append(", ");
			}

			buffer.append(parameters[nextCount]).append("=").append(parameters[nextCount + 1]);
		}

		return buffer.append(")");
	}
}
