/*
 * Answers attribute requests from a fixed set of service URLs. The constructor asks the subclass
 * for one AttributeReplyBuilder per URL, in argument order. process decodes the request header and
 * body and picks the first builder whose URL starts with the decoded service type. It then returns
 * that builder's packet, carrying the request's XID, addressed to the sender's address and port. A
 * request that fails to decode or matches no URL yields null.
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

public abstract class AttributeRequestProcessor extends BasePacketProcessorInspectorHandler {


	private static final Logger LOG = Logger.getLogger(AttributeRequestProcessor.class);

	private final AttributeReplyBuilder[] replyBuilders;

	public AttributeRequestProcessor(final String... serviceURLs) {
		super();
		LOG.debug("AttributeRequestProcessor#AttributeRequestProcessor(" + Arrays.toString(serviceURLs) + ")");
		this.replyBuilders = new AttributeReplyBuilder[serviceURLs.length];
		for(int i = 0; i < serviceURLs.length; i++) {
			// getAttributeReplyBuilder is called during construction, before any field
			// initializers of the subclass have run, so implementations must not depend on
			// subclass instance state.
			this.replyBuilders[i] = this.getAttributeReplyBuilder(serviceURLs[i]);
		}
	}

	protected abstract AttributeReplyBuilder getAttributeReplyBuilder(String serviceURL);

	@Override
	public final DatagramPacket process(final DatagramPacket packet) {
		LOG.debug("AttributeRequestProcessor#process(" + packet + ")");
		Assert.notNull("The packet to process must not be null", Scope.INPUT, packet);

		DatagramPacket resultPacket = null;
		byte[] result = null;

		final RequestDecoder requestDecoder = new RequestDecoder(packet);
		// 1. decode the request
		try {
			requestDecoder.decodeHeader();
			final String desiredServiceType = requestDecoder.decodeAttributeRequest();
			LOG.debug("AttributeRequestProcessor#process() - desired service type: " + desiredServiceType);
			// 2. find a suitable service reply builder
			for(final AttributeReplyBuilder currentAttributeReplyBuilder : replyBuilders) {
				if(currentAttributeReplyBuilder.getServiceURL().startsWith(desiredServiceType)) {
					// 3. build SLP message
					result = currentAttributeReplyBuilder.getPacket(requestDecoder.getXid());
					if(LOG.isDebugEnabled()) {
						LOG.debug("AttributeRequestProcessor#process() - result - " + new String(result));
					}
					break;
				}
			}

			// 4. create SendPackage
			if(null != result) {
				resultPacket = new DatagramPacket(result, result.length, packet.getAddress(), packet.getPort());
			} else {
				LOG.warn("The processing of the datagram returned null.");
			}
			return resultPacket;
		} catch (InvalidObjectException e) {
			LOG.warn("invalid request received " + e);
		}
		return resultPacket;
	}

}
