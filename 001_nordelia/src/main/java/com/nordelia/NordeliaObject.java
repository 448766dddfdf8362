package com.nordelia;

/**
 * Every 'instantiable' object implemented by this framework has to inherit at least the characteristics of this class.
 * This includes all publicly available objects as well as abstract classes, for which all instantiation attempts on runtime have
 * to be made throwing an exception. All classes inheriting from {@link NordeliaObject} have to hide their default constructor, so the
 * only initializing routine is to call super(). 
 */
public abstract class NordeliaObject {
	
	/**
	 * Protected so that only subclasses can construct; the class is abstract and never
	 * instantiated directly.
	 */
	protected NordeliaObject() {
	}
}
