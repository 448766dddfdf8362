/*
 * Checks varargs for null arrays, null elements or empty strings and throws an exception chosen by
 * scope: INPUT gives IllegalArgumentException, while OUTPUT and DEFAULT give NullPointerException,
 * since every shown call passes true for the null-check flag. A null message becomes "" and a null
 * scope becomes DEFAULT. notEmpty calls notNull first, so nulls fail before any length check.
 */
package com.nordelia.validations;

/**
 * This class is used to perform fast validation of input data or the one produced by the method it's used in.
 * Since it's main target is to provide a constant scheme for controlling framework wide assumptions about
 * data being passed on, it's made to detect errors.
 */
public final class Assert {
	
	private Assert() {
	}
	
	/**
	 * The flag picks NullPointerException over IllegalStateException for OUTPUT and DEFAULT; INPUT
	 * ignores it.
	 */
	private static void assembleException(String message, Scope scope, boolean nullPointerCheck) {
		switch (scope) {
		case INPUT:
			throw new IllegalArgumentException(message);
		case OUTPUT:
			if (nullPointerCheck) {
				throw new NullPointerException(message);
			}
			throw new IllegalStateException(message);
		case DEFAULT:
			if (nullPointerCheck) {
				throw new NullPointerException(message);
			}
			throw new IllegalStateException(message);
		}
	}
	
	public static <T> void notNull(final String errorMessage, final Scope assertionScope, T... objects) throws NullPointerException,
																											   IllegalArgumentException {
		String message = "";
		if (null != errorMessage) {
			message = errorMessage;
		}
		
		Scope scope = Scope.DEFAULT;
		if (null != assertionScope) {
			scope = assertionScope;
		}
		
		// The array is checked before objects.length is read below.
		if (null == objects) {
			assembleException(message, scope, true);
		}
		
		boolean showErrorIndex = false;
		// The index is added only when several values are passed, e.g. message "x" with ("a",
		// null) becomes "x at array position 1".
		if (objects.length > 1) {
			showErrorIndex = true;
		}
		
		int i = 0;
		for (Object object : objects) {
			if (null == object) {
				if (showErrorIndex) {
					message += " at array position " + i;
				}
				assembleException(message, scope, true);
			}
			i++;
		}		
	}
	
	public static <T> void notNull(final Scope assertionScope, T... objects) throws NullPointerException,
																					IllegalArgumentException {
		notNull(null, assertionScope, objects);
	}
	
	public static void notEmpty(final String errorMessage, final Scope assertionScope, String... values) throws NullPointerException,
																												IllegalStateException,
																												IllegalArgumentException {
		String message = "";
		if (null != errorMessage) {
			message = errorMessage;
		}
		
		Scope scope = Scope.DEFAULT;
		if (null != assertionScope) {
			scope = assertionScope;
		}
		
		notNull(message, scope, values);
		
		boolean showErrorIndex = false;
		if (values.length > 1) {
			showErrorIndex = true;
		}
		
		int i = 0;
		for (String currentString : values) {
			// A null element fails here with the message lacking its index.
			notNull(message, scope, currentString);
			// A length is never negative, so this fires only for "".
			if (0 >= currentString.length()) {
				if (showErrorIndex) {
					message += " at array position " + i;
				}
				assembleException(message, scope, true);
			}
			i++;
		}	
	}
	
	public static void notEmpty(final Scope errorScope, String... values) throws NullPointerException,
																					   IllegalStateException,
																					   IllegalArgumentException {
		notEmpty(null, errorScope, values);
	}	
}
