package com.nordelia.ivm.slp;

import com.nordelia.auriga.slp.XID;

/**
 * interface for all packet builders.
 * 
 */
public interface PacketBuilder {
	/**
	 * get the packet.
	 * 
	 * @param xid
	 *            the xid to use
	 * @return the packet
	 */
	byte[] getPacket(XID xid);

	/**
	 * get the packet.
	 * 
	 * @return the packet
	 */
	byte[] getPacket();

	/**
	 * get the service type or nothing ({@code null}).
	 * 
	 * @return the service type
	 */
	String getServiceType();
}
