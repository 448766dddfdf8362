package com.nordelia.auriga.slp;

import java.io.InvalidObjectException;
import java.net.DatagramPacket;

import org.apache.log4j.Logger;

/**
 * Decodes request bodies and keeps the fields after the service type for the getters. decodeHeader
 * must run first.
 */
public class RequestDecoder extends SLPDecoder {
	private static final Logger LOG = Logger.getLogger(RequestDecoder.class);
	private String scope = null;
	private String predicate = null;
	private String attributeList = null;

	/**
	 * Specify incoming {@link DatagramPacket} which should be decoded.
	 * 
	 * @param datagram
	 *            packet for decoding. May not be <code>null</code>.
	 */
	public RequestDecoder(final DatagramPacket datagram) {
		super(datagram);
	}

	/**
	 * Extract the service type from this service request and save the other
	 * fields locally.
	 * 
	 * @return the service type, but never <code>null</code>.
	 * @throws InvalidObjectException
	 *             if decoding did not succeed or the packet does not reports a
	 *             service request.
	 */
	public final String decodeServiceRequest() throws InvalidObjectException {
		super.checkChunkDecode(SLPFunction.SrvReq);
		// The first field is a 2-octet length. That many bytes are skipped before the service
		// type, and a length of 0 skips nothing.
		final int length = readInt2();
		skip(length);
		final String serviceType = readString();
		// readString gives "" for a zero length, so after a successful decode these fields are
		// empty strings, never null. null means no decode has succeeded.
		this.scope = readString();
		this.predicate = readString();

		RequestDecoder.LOG
				.debug("RequestDecoder#decodeServiceRequest() returns "
						+ serviceType);
		return serviceType;
	}

	/**
	 * Extract the service type from this attribute request and save the other
	 * fields locally.
	 * 
	 * @return the service type, but never <code>null</code>.
	 * @throws InvalidObjectException
	 *             if decoding did not succeed or the packet does not reports a
	 *             AttributeRequest.
	 */
	public final String decodeAttributeRequest() throws InvalidObjectException {
		super.checkChunkDecode(SLPFunction.AttrRqst);
		final int length = readInt2();
		skip(length);
		final String serviceType = readString();
		this.scope = readString();
		this.attributeList = readString();
		return serviceType;
	}

	/**
	 * Get the predicate from the last decoded service request. You may call
	 * that method only if {@link #decodeServiceRequest()} was called and did
	 * succeed.
	 * 
	 * @return the decoded predicate or <code>null</code> if no predicate is
	 *         set.
	 */
	public final String getPredicateOrNull() {
		return this.predicate;
	}

	/**
	 * Get the scopes from the last decoded service request. You may call that
	 * method only if {@link #decodeServiceRequest()} or
	 * {@link #decodeAttributeRequest()} was called and did succeed.
	 * 
	 * @return the decoded scopes or <code>null</code> if no scopes are set.
	 */
	public final String getScopeOrNull() {
		return this.scope;
	}

	/**
	 * Get the attribute list from the last decoded attribute request. You may
	 * call that method only if {@link #decodeAttributeRequest()} was called and
	 * did succeed.
	 * 
	 * @return the decoded attribute list or <code>null</code> if no list is
	 *         set.
	 */

	public final String getAttributeListOrNull() {
		return this.attributeList;
	}

}
