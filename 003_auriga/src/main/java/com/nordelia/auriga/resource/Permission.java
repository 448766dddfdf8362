package com.nordelia.auriga.resource;

/** 
 * <p>
 * Every (concurrent, virtual) data structure or logger has to be controlled by access permissions,
 * which has to be requested when accessing it.
 * </p>
 * 
 * <p>
 * If you need to have a data structure that is prohibited of being unlocked/locked too early or
 * locked/unlocked by someone else, you can implement a extension of Permission.
 * The framework assumes that you used "inner class implementations" or "on-the-fly 
 * anonymous implementations" to prevent confusion/stealing/senseless re-locking (->illegalstate...).
 * </p>
 * 
 */
public interface Permission {
    // intentionally empty: its only purpose is to have the framework using specific types
    // for indexing not only the plain resource-permission implementations.
}
