/*
 * Answers every service type request whose header decodes with the same list of service types,
 * built from the configured URLs. process decodes only the header, takes its XID and returns the
 * shared builder's packet addressed to the sender. A header that fails to decode yields null.
 */
package com.nordelia.auriga.slp.processor;

import com.nordelia.auriga.slp.BasePacketProcessorInspectorHandler;
import com.nordelia.auriga.slp.RequestDecoder;

import java.io.InvalidObjectException;
import java.net.DatagramPacket;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class ServiceTypeRequestProcessor extends BasePacketProcessorInspectorHandler {

	private static final Logger LOG = Logger.getLogger(ServiceTypeRequestProcessor.class);

	private final ServiceTypeReplyBuilder replyBuilder;

	public ServiceTypeRequestProcessor(final String... serviceUrls) {
		super();
		LOG.debug("ServiceTypeRequestProcessor.ServiceTypeRequestProcessor(" + Arrays.toString(serviceUrls) + ")");
		this.replyBuilder = new ServiceTypeReplyBuilder(serviceUrls);
	}

	@Override
	public final DatagramPacket process(final DatagramPacket packet) {
		LOG.debug("ServiceTypeRequestProcessor.process(" + packet + ")");

		DatagramPacket resultPacket = null;

		final RequestDecoder requestDecoder = new RequestDecoder(packet);
		// 1. decode the request
		try {
			requestDecoder.decodeHeader();
			// 2. build SLP message
			byte[] result = this.replyBuilder.getPacket(requestDecoder.getXid());
			resultPacket = new DatagramPacket(result, result.length, packet.getAddress(), packet.getPort());
		} catch (InvalidObjectException e) {
			LOG.warn("invalid request received " + e);
		}

		return resultPacket;
	}


	public final ServiceTypeReplyBuilder getReplyBuilder() {
		return this.replyBuilder;
	}
}
