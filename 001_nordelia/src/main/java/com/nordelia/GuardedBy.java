package com.nordelia;

/**
 * Annotation to express that with reference to the currently defined thread safety,
 * contextually one specific resource does require synchronization for any kind of read and/or write access. 
 * If a resource like an object does not imply this annotation, this has to be interpreted as a confirmation
 * to be free of any internal thread safety related issues.
 * <p />
 * Valid annotation targets are Type (class / interface) , Field, Constructor, Method and Parameter. 
 *
 */
public @interface GuardedBy {
	
	/**
	 * Provides all information to properly synchronized access to the annotated resource.
	 * The associated String is linked to the specific aspect of a particular class which must be thread safe. 
	 */
	String value();

}
