package com.nordelia.auriga.slp;

import java.io.IOException;
import java.net.DatagramPacket;

import org.apache.log4j.Logger;

/**
 * Class representing the (thread) task, with which all incoming SLP packets get handeld.
 */
public class SLPProcessingTask implements Runnable {
	/** The LOGGER object used for logging. */
	private static final Logger LOG = Logger.getLogger(SLPProcessingTask.class);
	
	/* Constructor arguments: */
	private final DatagramPacket packet;
	
	/* used attributes */
	private final InspectorNotifier inspectorNotifier;
	
	/**
	 * Constructor.
	 * 
	 * @param packet
	 *            The packet to process by this
	 * @param inspectorNotifier
	 *            Notifier instance to notify all Inspecotors about incoming packets.
	 */
	public SLPProcessingTask(final DatagramPacket packet, final InspectorNotifier inspectorNotifier) {
		// The packet is stored as given, so its data buffer is shared with the caller.
		this.packet = packet;
		
		this.inspectorNotifier = inspectorNotifier;
	}
	
	/*
	 * Task performing methods:
	 */
	
	/**
	 * Run method to actually handle the packet handling, that is notifying all the Inspectors of the packet in the rawest representation and then let the
	 * {@link PacketProcessor} process the packet if a {@link PacketProcessor} exists for the given {@link SLPFunction}.
	 */
	@Override
	public final void run() {
		if (LOG.isTraceEnabled()) {
			LOG.debug("SLPProcessingTask#run()");
		}
		
		final byte[] slpContent = packet.getData();
		// The function ID is the byte after the version byte, counted from the packet's own offset
		// within its buffer.
		final SLPFunction function = SLPFunction.getSLPFunctionForID(slpContent[packet.getOffset() + 1]);
		
		String currentThreadName = null;
		
		// The thread is renamed only while trace logging is on. The old name is kept so it can be
		// restored when run finishes.
		if (LOG.isTraceEnabled()) { // setting the thread name used to support this...
			currentThreadName = Thread.currentThread().getName();
			
			final StringBuilder newThreadName = new StringBuilder(currentThreadName);
			newThreadName.append("-").append(function);
			
			Thread.currentThread().setName(newThreadName.toString());
		}
		
		// All inspectors see the raw packet before any processor runs, even when no processor is
		// registered for the function.
		inspectorNotifier.notifyInspectors(packet);
		
		final PacketProcessor processor = SLPProcessorFactory.getPacketProcessorOrNull(function);
		
		// Packets whose function has no registered processor are only passed to the inspectors.
		if (null != processor) {
			processor.notifyInspectors(packet);
			
			final DatagramPacket result = processor.process(packet);
			
			try {
				// A null result means no reply is sent. A failed send is logged and ends the task
				// normally.
				if (null != result) {
					SLPEngine.getInstance().send(result);
				}
			} catch (IOException e) {
				LOG.error("An IOException occurred duringpacket sending.", e);
			}
		}
		
		if (LOG.isTraceEnabled()) {
			Thread.currentThread().setName(currentThreadName);
		}
	}
}
