/*
 * Checks that ReplyProcessorDisperser hands each packet to the processor registered for its XID
 * and returns that processor's answer. Each processor ignores its input and returns a fixed
 * packet, so assertSame shows which one ran.
 */
package com.nordelia.auriga.slp.processor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nordelia.auriga.slp.BasePacketProcessorInspectorHandler;
import com.nordelia.auriga.slp.PacketProcessor;
import com.nordelia.auriga.slp.XID;

import java.net.DatagramPacket;

import org.junit.Test;

public class ReplyProcessorDisperserTest {

	/** Answers every packet with the same reply. */
	private static PacketProcessor answering(final DatagramPacket reply) {
		return new BasePacketProcessorInspectorHandler() {
			public DatagramPacket process(final DatagramPacket packet) {
				return reply;
			}
		};
	}

	/**
	 * A service type request serves as the reply, because routing looks only at the XID.
	 */
	private static DatagramPacket replyWith(final XID xid) {
		byte[] data = new ServiceTypeRequestBuilder().getPacket(xid);
		return new DatagramPacket(data, data.length);
	}

	@Test
	public void routesRepliesByTheirXid() {
		ReplyProcessorDisperser disperser = new ReplyProcessorDisperser();
		XID first = XID.generateNewXID();
		XID second = XID.generateNewXID();
		DatagramPacket firstAnswer = replyWith(first);
		DatagramPacket secondAnswer = replyWith(second);
		assertTrue(disperser.registerXID(first, answering(firstAnswer)));
		assertTrue(disperser.registerXID(second, answering(secondAnswer)));
		// A second registration for a taken XID returns false and keeps the first processor, as
		// the next assertion shows.
		assertFalse(disperser.registerXID(first, answering(secondAnswer)));

		assertSame(firstAnswer, disperser.process(replyWith(first)));
		assertSame(secondAnswer, disperser.process(replyWith(second)));
		disperser.unregisterXID(first);
		// After unregistering, the XID gets null rather than an exception.
		assertNull(disperser.process(replyWith(first)));
	}
}
