/*
 * Contract for builders that make attribute replies for one service URL, stamped with a
 * caller-given XID.
 */
package com.nordelia.auriga.slp.processor;

import com.nordelia.auriga.slp.XID;

public interface AttributeReplyBuilder {

	public String getServiceURL();

	public String getAttributeList();

    public byte[] getPacket(XID xid);

}
