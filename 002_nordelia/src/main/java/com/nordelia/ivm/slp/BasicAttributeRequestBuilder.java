package com.nordelia.ivm.slp;

import com.nordelia.auriga.slp.SLPFunction;
import com.nordelia.auriga.slp.XID;
import com.nordelia.auriga.slp.processor.RequestPacketBuilder;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * class for building attribute request packets.
 * 
 */
public class BasicAttributeRequestBuilder extends RequestPacketBuilder
		implements PacketBuilder {
	/**
	 * the service url which is used to save the base string.
	 */
	private final String serviceURL;

	/**
	 * create a new instance with a given service url.
	 * 
	 * @param serviceURLIn
	 *            service url
	 */
	public BasicAttributeRequestBuilder(final String serviceURLIn) {
		super();
		this.serviceURL = serviceURLIn;
		// This runs after serviceURL is set, because writeSLPBody reads that field.
		initPacketTemplate();
	}

	@Override
	protected final SLPFunction getSLFunctionToBuildPacketsFor() {
		return SLPFunction.AttrRqst;
	}

	@Override
	protected final void writeSLPBody(final DataOutputStream stream)
			throws IOException {
		// The fields are written in the fixed order of the attribute request body, so they must
		// not be reordered.
		writeString(stream, ""); // previous response list
		writeString(stream, this.serviceURL); // service url
		writeString(stream, "default"); // scopes
		writeString(stream, ""); // tag list
		writeString(stream, ""); // spi
	}

	@Override
	public final byte[] getPacket(final XID xid) {
		byte[] result = super.getPacket(xid);
		return result;
	}

	/**
	 * get the packet.
	 * 
	 * @return packet
	 */
	public final byte[] getPacket() {
		// Delegates to getPacket with a null XID.
		return this.getPacket(null);
	}

	@Override
	public final String getServiceType() {
		return serviceURL;
	}

	/**
	 * get a new builder for the given service url.
	 * 
	 * @param serviceUrl
	 *            service url
	 * @return builder
	 */
	public static synchronized PacketBuilder getFor(final String serviceUrl) {
		PacketBuilder back = null;
		if (null != serviceUrl) {
			back = new BasicAttributeRequestBuilder(serviceUrl);
		}
		return back;
	}

}
