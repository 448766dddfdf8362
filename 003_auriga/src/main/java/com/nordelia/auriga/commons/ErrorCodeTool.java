package com.nordelia.auriga.commons;

import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

/**
 * The ErrorCodeTool provides some  methods and interfaces to
 * work with an ErrorCode.
 * 
 */
public final class ErrorCodeTool
{
	/**
	 * Only static members are offered, so the class is never instantiated.
	 */
	private ErrorCodeTool()
	{
		// nobody is permitted to create an instance.
	}

	/**
	 * Is that the supported error code given by a list of supported error codes?
	 * 
	 * @param error The error code to check as short.
	 * @param supportedErrorCodes The supported error codes - not null.
	 * @return <code>true</code> if the given error code is found in the list of
	 *         supported codes, otherwise <code>false</code>.
	 */
	public static boolean isSupportedErrorCode(short error, short[] supportedErrorCodes)
	{
		// A null list is rejected. An empty list makes every code unsupported.
		Assert.notNull("Specify the supported error codes.", Scope.INPUT, supportedErrorCodes);

		boolean errorCodeFound = false;

		// A linear scan that stops at the first match, so duplicate entries in the list do no
		// harm.
		for (short supported : supportedErrorCodes)
		{
			if (error == supported)
			{
				errorCodeFound = true;
				break;
			}
		}

		return errorCodeFound;
	}

	/**
	 * Interface for comparing two error code priorities (equivalents to one
	 * error code - {@link ErrorCodePriorityFactory#getErrorCodePriority(short)}).
	 * 
	 * @see ErrorCodePriorityFactory
	 */
	public interface ComparableErrorCodePriority
	{
		/**
		 * Is this error code prioritization higher than the given one?
		 * 
		 * @param other The other to compare against - not null.
		 * @return <code>true</code> if this error code prioritization is higher than the given prioritization, otherwise <code>false</code>.
		 */
		boolean isHigherPriorized(ComparableErrorCodePriority other);
	}

	/**
	 * The error code priority factory is an interface a process gets the
	 * priority of each error code it is aware of.
	 * 
	 * @see ComparableErrorCodePriority
	 */
	public interface ErrorCodePriorityFactory
	{
		/**
		 * Delivers the priority of the given error code.
		 * 
		 * @param errorCode The error code which prioritization needs to be delivered.
		 * @return the prioritization of the given error code.
		 */
		ComparableErrorCodePriority getErrorCodePriority(short errorCode);
	}
}
