/*
 * Base for reply builders that makes the inherited getPacket public, so processors can build
 * replies for a request's XID.
 */
package com.nordelia.auriga.slp.processor;

import com.nordelia.auriga.slp.SLPPacketBuilder;
import com.nordelia.auriga.slp.XID;

public abstract class ReplyPacketBuilder extends SLPPacketBuilder {

	protected ReplyPacketBuilder() {
		super();
	}

	public byte[] getPacket(final XID xid) {
		return super.getPacket(xid);
	}


}
