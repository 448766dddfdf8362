package com.nordelia;

/**
 * Annotation to identify that an object is free of any functionality to modify it's state during runtime. 
 * Any {@link NordeliaObject} which does not respect this specification must be annotated {@link NotThreadSafe}.
 * It is valid to tag existing value objects as immutable, but they must not offer setter methods. 
 */
public @interface Immutable {

}
