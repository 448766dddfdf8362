/*
 * Routes incoming reply datagrams to the processor registered for their XID. A caller registers a
 * processor under an XID before the matching reply can arrive, and unregisters it when done.
 * process reads the XID from each packet, looks it up and hands the packet on, returning that
 * processor's result, or null when nothing is registered. The map is concurrent, so registration
 * and dispatch may run on different threads.
 */
package com.nordelia.auriga.slp.processor;

import com.nordelia.auriga.commons.AurigaLogger;
import com.nordelia.auriga.commons.LogLevel;
import com.nordelia.auriga.slp.BasePacketProcessorInspectorHandler;
import com.nordelia.auriga.slp.PacketProcessor;
import com.nordelia.auriga.slp.XID;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.net.DatagramPacket;
import java.util.concurrent.ConcurrentHashMap;

public class ReplyProcessorDisperser extends BasePacketProcessorInspectorHandler {

	private static final AurigaLogger LOG = new AurigaLogger(ReplyProcessorDisperser.class);

	private final ConcurrentHashMap<XID, PacketProcessor> processors;

	public ReplyProcessorDisperser() {
		super();
		this.processors = new ConcurrentHashMap<XID, PacketProcessor>();
	}

	@Override
	public final DatagramPacket process(final DatagramPacket packet) {
		LOG.logMethodInvocation(LogLevel.TRACE, "ReplyProcessorDisperser.process(DatagramPacket)", packet);

		DatagramPacket result = null;
		final XID currentXID = XID.valueOf(packet);
		final PacketProcessor processor = this.processors.get(currentXID);
		if(null == processor) {
			LOG.log(LogLevel.DEBUG, "No processor found for XID ", currentXID);
		} else {
			result = processor.process(packet);
		}
		return result;
	}


	public final boolean registerXID(final XID xid, final PacketProcessor processor) {
		LOG.logMethodInvocation(LogLevel.TRACE, "ReplyProcessorDisperser.registerXID(XID, PacketProcessor)", xid, processor);
		Assert.notNull("Specify a valid XID and a valid processor for registration.", Scope.INPUT, xid, processor);
		// putIfAbsent keeps an existing registration: registering a second processor for the same
		// XID leaves the first in place and returns false.
		final PacketProcessor previousValue = this.processors.putIfAbsent(xid, processor);

		return null == previousValue;
	}

	public final PacketProcessor unregisterXID(final XID xid) {
		LOG.logMethodInvocation(LogLevel.TRACE, "ReplyProcessorDisperser.unregisterXID(XID)", xid);
		Assert.notNull("Specify the XID to unregister.", Scope.INPUT, xid);

		// Returns the removed processor, or null if none was registered for this XID; process then
		// drops later replies with that XID.
		final PacketProcessor result = this.processors.remove(xid);
		return result;
	}


}
