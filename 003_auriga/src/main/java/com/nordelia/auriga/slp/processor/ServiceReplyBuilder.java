/*
 * Builds service reply datagrams that list exactly one URL entry, the URL given at construction.
 * The constructor prepares the header template, and writeSLPBody supplies the fixed body below.
 */
package com.nordelia.auriga.slp.processor;

import com.nordelia.auriga.slp.SLPFunction;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.io.DataOutputStream;
import java.io.IOException;

public class ServiceReplyBuilder extends ReplyPacketBuilder {

	private final String serviceURL;

	public ServiceReplyBuilder(final String serviceURLIn) {
		super();
		// Only null is rejected; an empty URL is accepted.
		Assert.notNull("Specify a service URL for building ServiceReplys.", Scope.INPUT, serviceURLIn);
		this.serviceURL = serviceURLIn;
		this.initPacketTemplate();
	}

	@Override
	protected final SLPFunction getSLFunctionToBuildPacketsFor() {
		return SLPFunction.SrvRply;
	}

	@Override
	protected final void writeSLPBody(final DataOutputStream dataOutput) throws IOException {
		final int urlEntryCount = 1;
		writeZeros(dataOutput, 2); // error code
		dataOutput.writeShort(urlEntryCount);
		dataOutput.writeByte(0); // URL entry reserved
		// 0xffff is the largest value an unsigned 16-bit field can hold.
		dataOutput.writeShort(0xffff); // lifetime
		this.writeString(dataOutput, this.serviceURL);
		dataOutput.writeByte(0); // auth block
	}


	public final String getServiceURL() {
		return this.serviceURL;
	}
}
