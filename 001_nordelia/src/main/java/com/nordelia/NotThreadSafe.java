package com.nordelia;

/**
 * Annotation to identify that an object is vulnerable to errors caused by parallel execution, e.g. in the case two threads
 * have to alter the object state. {@link NotThreadSafe} targeted resources should not be made accessible to more than one thread,
 * since synchronization must have be implemented in the current context. <p />
 * Mainly used to mark data objects, object collections (e.g. lists, maps, etc.) and exceptions as {@link NotThreadSafe}.
 */
public @interface NotThreadSafe {

}
