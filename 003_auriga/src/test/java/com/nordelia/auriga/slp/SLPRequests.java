package com.nordelia.auriga.slp;

import com.nordelia.auriga.slp.processor.RequestPacketBuilder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** Test helper: builds SLP requests and sends them from a plain socket on loopback. */
final class SLPRequests extends RequestPacketBuilder {

	private final SLPFunction function;

	private final String[] body;

	/**
	 * @param functionIn the request's function
	 * @param bodyIn the strings of its body after the previous responder list
	 */
	SLPRequests(final SLPFunction functionIn, final String... bodyIn) {
		this.function = functionIn;
		this.body = bodyIn;
		initPacketTemplate();
	}

	@Override
	protected SLPFunction getSLFunctionToBuildPacketsFor() {
		return function;
	}

	@Override
	protected void writeSLPBody(final DataOutputStream stream) throws IOException {
		writeString(stream, "");
		for (String part : body) {
			writeString(stream, part);
		}
	}

	byte[] packet(final XID xid) {
		return getPacket(xid);
	}

	/** Sends the packet to the port on loopback and returns the reply. */
	static ReplyDecoder ask(final byte[] packet, final int port) throws IOException {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(3000);
			socket.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), port));
			DatagramPacket reply = new DatagramPacket(new byte[1500], 1500);
			socket.receive(reply);
			ReplyDecoder decoder = new ReplyDecoder(reply);
			decoder.decodeHeader();
			return decoder;
		}
	}

	static int freePort() throws IOException {
		try (DatagramSocket socket = new DatagramSocket()) {
			return socket.getLocalPort();
		}
	}
}
