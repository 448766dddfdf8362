package com.nordelia.ivm.slp;

import com.nordelia.auriga.slp.SLPFunction;
import com.nordelia.auriga.slp.XID;
import com.nordelia.auriga.slp.processor.RequestPacketBuilder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * class to create a basic service type request packet.
 * 
 */
public class BasicServiceTypeRequestBuilder extends RequestPacketBuilder
		implements PacketBuilder {
	/** map with a cache for all created instances. */
	private static final Map<String, BasicServiceTypeRequestBuilder> BUILDERS = new HashMap<String, BasicServiceTypeRequestBuilder>();
	/**
	 * the scope for which the instance creates packets.
	 */
	private final String scope;

	/**
	 * create a new instance with a given scope.
	 * 
	 * @param scopeIn
	 *            scope
	 */
	public BasicServiceTypeRequestBuilder(final String scopeIn) {
		super();
		if (null == scopeIn) {
			throw new IllegalArgumentException("scope mustn't be null!");
		}
		this.scope = scopeIn;
		initPacketTemplate();
		// The constructor registers itself, so constructing directly replaces any cached builder
		// for the same scope.
		BUILDERS.put(scopeIn, this);
	}

	@Override
	protected final SLPFunction getSLFunctionToBuildPacketsFor() {
		return SLPFunction.SrvTypeRqst;
	}

	@Override
	protected final void writeSLPBody(final DataOutputStream stream)
			throws IOException {
		// The fields are written in the fixed order of the service type request body, so they must
		// not be reordered.
		writeString(stream, ""); // previos response list.
		writeString(stream, ""); // naming authority.
		writeString(stream, this.scope); // the scopes.
	}

	@Override
	public final byte[] getPacket() {
		return this.getPacket(null);
	}

	@Override
	public final byte[] getPacket(final XID xid) {
		byte[] result = super.getPacket(xid);
		return result;
	}

	@Override
	public final String getServiceType() {
		// This builder has no service type, so the interface's null is returned.
		return null;
	}

	/**
	 * get the instance for a given scope.
	 * 
	 * @param scopeIn
	 *            scope
	 * @return instance
	 */
	public static final synchronized BasicServiceTypeRequestBuilder getFor(
			final String scopeIn) {
		BasicServiceTypeRequestBuilder back = null;
		if (null != scopeIn) {
			back = BUILDERS.get(scopeIn);
			if (null == back) {
				// getFor is synchronized, so the lookup and the put done by the constructor happen
				// together. Two callers cannot both create a builder for one scope.
				back = new BasicServiceTypeRequestBuilder(scopeIn);
			}
		}
		return back;
	}

}
