package com.nordelia;

/**
 * Annotation to communicate that a certain class or method is or is not appropriate to be tested.
 * It is also valid to annotate interfaces as testable, but not expected they will contain more then
 * Javadoc if ever.
 */
public @interface IsTestable {
	
	/**
	 * Whether the annotated resource is appropriate to be tested.
	 */
	boolean value();
}
