package com.nordelia.auriga.slp;

import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Factory for getting an {@link PacketProcessor} based on a {@link SLPFunction}.
 */
public final class SLPProcessorFactory {
	/* LOGGER object for logging. */
	private static final Logger LOG = Logger.getLogger(SLPProcessorFactory.class);
	
	/** The singleton instance. */
	private static final SLPProcessorFactory INSTANCE = new SLPProcessorFactory();
	
	/** The map of {@link SLPFunction}s to their {@link PacketProcessor}s. Concurrent to allow registration of {@link PacketProcessor}s from several threads. */
	private final Map<SLPFunction, PacketProcessor> processorMap;
	
	/** Private constructor for the singleton. */
	private SLPProcessorFactory() {
		LOG.debug("SLPProcessorFactory#SLPProcessorFactory()");
		
        this.processorMap = new ConcurrentHashMap<SLPFunction, PacketProcessor>();
    }
	
	/**
	 * Getter for instance object.
	 * 
	 * @return The singleton instance of this factory class.
	 */
	private static SLPProcessorFactory getInstance() {
		// The instance is created eagerly during class initialisation, so the map exists before
		// the first lookup.
		return INSTANCE;
	}
	
	/**
	 * Getter for a {@link PacketProcessor} implementation for the given {@link SLPFunction}.
	 * 
	 * @param function
	 *            The SLPFunction to load the {@link PacketProcessor} for. It must not be null.
	 * @return The {@link PacketProcessor} responsible for the {@link SLPFunction}, or null if there is none.
	 */
	public static PacketProcessor getPacketProcessorOrNull(final SLPFunction function) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("SLPProcessorFactory.getPacketProcessorOrNull(" + function + ")");
		}
		
		Assert.notNull("The SLPFunction for this must not be null!", Scope.INPUT, function);
		
		PacketProcessor result = null;
		
		// Returns null when no processor has been registered for this function.
		result = getInstance().processorMap.get(function); // try and lookup an already registered processor
		
		if (LOG.isTraceEnabled()) {
			LOG.trace("SLPProcessorFactory#getPacketProcessorOrNull(" + function + ") returns " + result);
		}
		
		return result;
	}
	
	/**
	 * Set a {@link PacketProcessor} item for the given {@link SLPFunction}: that is, to handle incoming packets with this new processor.
	 * 
	 * @param function
	 *            The specific function, to generate a new processor for.
	 * @param processor
	 *            The new or replaced {@link PacketProcessor} for the given {@link SLPFunction}.
	 * @return the old {@link PacketProcessor} (if there exists any)
	 */
	public static PacketProcessor setPacketProcessor(final SLPFunction function, final PacketProcessor processor) {
		LOG.debug("SLPProcessorFactory.setPacketProcessor(" + function + ", " + processor + ")");
		
		Assert.notNull("The SLPFunction for processor setting must not be null!", Scope.INPUT, function);
		
		PacketProcessor oldProcessor = null;
		
		// This holds null when the function had no processor before.
		oldProcessor = SLPProcessorFactory.getPacketProcessorOrNull(function); // buffer it
		
		// ConcurrentHashMap rejects null values, so passing a null processor throws
		// NullPointerException here and does not remove the entry.
		getInstance().processorMap.put(function, processor); // actually set it
		
		return oldProcessor;
	}
}
