package com.nordelia.auriga.slp;

import java.net.DatagramPacket;

/**
 * Base interface for classes which provide notifications for all registered
 * {@link Inspector}s.
 * 
 */
public interface InspectorNotifier {
	/**
	 * Add a {@link Inspector} to receive notifications over inspected packets.
	 * 
	 * @param inspector
	 *            the inspector you want to add.
	 */
	void addInspector(Inspector inspector);

	/**
	 * Remove a formerly registered {@link Inspector} to stop receiving
	 * notifications.
	 * 
	 * @param inspector
	 *            the inspector you want to remove.
	 */
	void removeInspector(Inspector inspector);

	/**
	 * Passes the packet to every registered inspector. The default implementation rejects null and
	 * does nothing when no inspector is registered.
	 */
	void notifyInspectors(DatagramPacket packet);

}
