package com.nordelia;

/**
 * Annotation to identify a resource made for parallel execution by multiple threads. {@link Threadsafe} resources on the
 * following environmental levels are the bare requirements:
 * <p />
 * <ul>
 * <li>Must be initialized before thread invocation.</li>
 * <li>All non static references to {@link Threadsafe} resources inside runnables and thread dispatcher's have to internally
 * ensured it's access of only one thread at a runtime.</li>
 * <li>Local resources in general are considered {@link Threadsafe} aspects, since they must be accessible by their reference
 * handle instead of working with the resource itself in the moment it is handed over between runnables and the surrounding
 * infrastructure. Both must have separate references anyway, as well as for compound resources it's inner structure must
 * not be exposed.</li>
 * <li>Local resources which are not finally marked having a {@link GuardedBy} or {@link Threadsafe} annotation, have to be
 * considered being unprotected and will cause exceptions on runtime.</li>
 * </ul>
 */
public @interface Threadsafe {

}
