package com.nordelia.auriga.slp;

import java.net.DatagramPacket;

/**
 * A {@link PacketProcessor} is able to transform one packet into another.
 * 
 */
public interface PacketProcessor extends InspectorNotifier {
	/**
	 * Registered inspectors are notified through the inherited notifyInspectors, not by this
	 * method.
	 */
	DatagramPacket process(DatagramPacket receivedPacket);
}
