package com.nordelia.auriga.requester.soap;

/**
 * simple interface, with which an enum can be used as a key for a Map
 */
public interface MapKey {
	
	/**
	 * The literal map key. readMap appends numbers to it for paired entries.
	 */
	String get();
}
