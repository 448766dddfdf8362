package com.nordelia.auriga.commons;

import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.util.Arrays;

/**
 * Base implementation of a process result holding an error code that is
 * checked against a list of supported error codes.
 */
public class BaseProcessResultImpl
{
	private static final AurigaLogger LOG = new AurigaLogger(
		BaseProcessResultImpl.class);

	private final short error;

	protected BaseProcessResultImpl(short errorIn, short[] supportedErrorCodes, short unsupportedErrorCode)
	{
		// Logging comes before the null assert. Arrays.toString(null) yields "null", so a missing
		// array is logged and then rejected by the assert.
		LOG.logMethodInvocation(LogLevel.TRACE, "BaseProcessResultImpl.<init>.(short,short[],short)",
			errorIn, Arrays.toString(supportedErrorCodes), unsupportedErrorCode);

		Assert.notNull("Specify the supported error codes.", Scope.INPUT, supportedErrorCodes);

		error = getValidErrorCode(errorIn, supportedErrorCodes, unsupportedErrorCode);
	}

	/**
	 * Any code not in the list is replaced by unsupportedErrorCode, which is not itself checked.
	 * For example, supported {0, 1}, input 5 and fallback 9 store 9.
	 */
	private short getValidErrorCode(short suggestion, short[] supportedErrorCodes,
		short unsupportedErrorCode)
	{
		short result;

		if (ErrorCodeTool.isSupportedErrorCode(suggestion, supportedErrorCodes))
		{
			result = suggestion;
		}
		else
		{
			result = unsupportedErrorCode;
		}

		return result;
	}

	/**
	 * @return the error code, or the unsupported error code if the given one
	 *         was not supported.
	 */
	public final short getError()
	{
		LOG.logMethodLeaving(LogLevel.TRACE, "BaseProcessResultImpl.getError()", error);
		return error;
	}
}
