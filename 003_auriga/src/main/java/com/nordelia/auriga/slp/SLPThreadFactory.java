package com.nordelia.auriga.slp;

import com.nordelia.auriga.commons.NamedThreadFactory;

/**
 * Thread factory for creating a threadpool of threads for processing incoming packets.
 * 
 * @deprecated
 */
@Deprecated
class SLPThreadFactory extends NamedThreadFactory {
	/** Constructor, but just same parameters as the super. */
	public SLPThreadFactory(final String contextName) {
		// Adds nothing to NamedThreadFactory; only the constructor is forwarded.
		super(contextName);
	}
}
