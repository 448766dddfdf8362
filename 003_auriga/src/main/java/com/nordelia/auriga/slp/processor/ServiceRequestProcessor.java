/*
 * Answers service requests for a fixed list of URLs. The constructor makes one ServiceReplyBuilder
 * per URL, in argument order. process decodes the header and the service request and takes the
 * first builder whose URL starts with the decoded service type. It returns a datagram with that
 * builder's packet, stamped with the request's XID and addressed to the sender. No match, or an
 * InvalidObjectException from decoding, yields null.
 */
package com.nordelia.auriga.slp.processor;

import com.nordelia.auriga.slp.BasePacketProcessorInspectorHandler;
import com.nordelia.auriga.slp.RequestDecoder;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.io.InvalidObjectException;
import java.net.DatagramPacket;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class ServiceRequestProcessor extends BasePacketProcessorInspectorHandler {

	private static final Logger LOG = Logger.getLogger(ServiceRequestProcessor.class);

	private final ServiceReplyBuilder[] replyBuilders;

	public ServiceRequestProcessor(final String... serviceUrls) {
		super();
		LOG.debug("ServiceRequestProcessor#ServiceRequestProcessor(" + Arrays.toString(serviceUrls) + ")");
		final int arrayLenght = serviceUrls.length;
		this.replyBuilders = new ServiceReplyBuilder[arrayLenght];
		for(int i = 0; i < arrayLenght; i++) {
			this.replyBuilders[i] = new ServiceReplyBuilder(serviceUrls[i]);
		}
	}

	@Override
	public final DatagramPacket process(final DatagramPacket packet) {
		LOG.debug("ServiceRequestProcessor#process(" + packet + ")");
		Assert.notNull("The packet to process must not be null!", Scope.INPUT, packet);

		DatagramPacket resultPacket = null;
		byte[] result = null;

		final RequestDecoder requestDecoder = new RequestDecoder(packet);
		// 1. decode the request
		try {
			requestDecoder.decodeHeader();
			final String desiredServiceType = requestDecoder.decodeServiceRequest();
			// 2. find a suitable service reply builder
			for(final ServiceReplyBuilder currentServiceReplyBuilder : this.replyBuilders) {
				if(currentServiceReplyBuilder.getServiceURL().startsWith(desiredServiceType)) {
					// 3. build SLP message
					result = currentServiceReplyBuilder.getPacket(requestDecoder.getXid());
					LOG.debug("ServiceReplyBuilderResult: " + Arrays.toString(result));
					break;
				}
			}

			// 4. create SendPackage
			if(null != result) {
				resultPacket = new DatagramPacket(result, result.length, packet.getAddress(), packet.getPort());
			} else {
				LOG.debug("The processing of the datagram returned null.");
			}

			return resultPacket;
		} catch (InvalidObjectException e) {
			LOG.warn("invalid request received " + e);
		}
		return resultPacket;
	}

	
	public final ServiceReplyBuilder[] getReplyBuilders() {
		// The clone copies only the array, so callers can't reorder or replace this processor's
		// builders, but they receive the same builder objects.
		return this.replyBuilders.clone();
	}
}
