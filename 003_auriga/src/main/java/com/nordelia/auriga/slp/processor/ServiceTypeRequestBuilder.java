/*
 * Builds service type request datagrams: an empty prlist, 0xffff in the naming authority field and
 * the scope "default". The no-argument getPacket passes null to the parent, which generates a new
 * XID; the XID overload requires a non-null XID.
 */
package com.nordelia.auriga.slp.processor;

import com.nordelia.auriga.slp.SLPFunction;
import com.nordelia.auriga.slp.XID;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.io.DataOutputStream;
import java.io.IOException;

public class ServiceTypeRequestBuilder extends RequestPacketBuilder {

	public ServiceTypeRequestBuilder() {
		super();
		initPacketTemplate();
	}

	@Override
	protected final SLPFunction getSLFunctionToBuildPacketsFor() {
		return SLPFunction.SrvTypeRqst;
	}

	@Override
	protected final void writeSLPBody(final DataOutputStream dataOutput)
	throws IOException {
		this.writeString(dataOutput, ""); // prlist
		dataOutput.writeShort(0xffff); // naming auth
		this.writeString(dataOutput, "default"); // scope list
	}
	
	public final byte[] getPacket() {
		// Calls the parent directly, so the null check in getPacket(XID) below does not apply
		// here.
		byte[] result = super.getPacket(null);
		return result;
	}
	
	@Override
	public final byte[] getPacket(XID xid) {
		Assert.notNull("Specify the xid to set.", Scope.INPUT, xid);
		final byte[] result = super.getPacket(xid);
		return result;
	}

}
