package com.nordelia.validations;

/**
 * Specifies the purpose of the validations to be performed on a special piece of data by {@link Assert} inside the code.
 */
public enum Scope {
	
	/**
	 * The assertion is related to method input data.
	 */
	INPUT,
	/**
	 * The assertion is related to method output data.
	 */
	OUTPUT,
	/**
	 * The type of assertion is related to any data which is not part of the method's input or output.
	 */
	DEFAULT;

}
