package com.nordelia.auriga.slp;

import java.net.DatagramPacket;

/**
 * Receives each packet handed to an InspectorNotifier's notifyInspectors.
 */
public interface Inspector {

	/**
	 * Inspects a given {@link DatagramPacket}.
	 * 
	 * @param interceptedPacket
	 *            a {@link DatagramPacket} which should be inspected.
	 */
	void inspect(DatagramPacket interceptedPacket);

}
