/*
 * Ties each of six levels to a log4j Level; callers such as AurigaLogger ask isEnabled first, so
 * the message is built only when the logger would record it, and then pass it to delegateLog.
 */
package com.nordelia.auriga.commons;

import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public enum LogLevel
{
	TRACE(Level.TRACE), DEBUG(Level.DEBUG), INFO(Level.INFO), WARN(Level.WARN), ERROR(Level.ERROR), FATAL(Level.FATAL);

	private Level level;

	LogLevel(Level levelIn)
	{
		Assert.notNull("Specify the log level.", Scope.INPUT, levelIn);
		this.level = levelIn;
	}

	public final boolean isEnabled(Logger logger)
	{
		return logger.isEnabledFor(level);
	}

	public final void delegateLog(Logger logger, String message)
	{
		Assert.notNull("Specify both parameters.", Scope.INPUT, logger, message);
		logger.log(level, message);
	}

	public final void delegateLog(Logger logger, String message, Throwable cause)
	{
		// Only logger and message go to the null check; cause may be null.
		Assert.notNull("Specify all parameters.", Scope.INPUT, logger, message);
		logger.log(level, message, cause);
	}
}
