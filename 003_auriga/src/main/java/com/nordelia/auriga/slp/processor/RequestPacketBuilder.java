/*
 * Base for request builders; a null XID is replaced by a freshly generated one before the
 * inherited packet assembly runs, so callers need not pick one.
 */
package com.nordelia.auriga.slp.processor;

import com.nordelia.auriga.slp.SLPPacketBuilder;
import com.nordelia.auriga.slp.XID;

public abstract class RequestPacketBuilder extends SLPPacketBuilder {
	
	protected RequestPacketBuilder() {
		super();
	}
	
	@Override
	protected byte[] getPacket(XID xid) {
		XID currentXID = xid;
		if(null == currentXID) {
			currentXID = XID.generateNewXID();
		}
		final byte[] result = super.getPacket(currentXID);
		return result;
	}



}
