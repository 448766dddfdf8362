/*
 * Keeps a list of inspectors and hands each datagram to all of them in the order they were added.
 * All three methods synchronize on the instance, so adds, removes and notifications never
 * interleave.
 */
package com.nordelia.auriga.slp;

import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Default implementation of inspector notification handling. This class is thread safe.
 * 
 */
public class DefaultInspectorNotifier implements InspectorNotifier {

	/**
	 * Null until the first add, and reset to null once the last inspector is removed; the same
	 * inspector may be added more than once.
	 */
	private Collection<Inspector> registeredInspectors;

	@Override
	public final synchronized void addInspector(final Inspector inspector) {
		Assert.notNull("Specify the inspector you want to add.", Scope.INPUT,
				inspector);
		if (null == registeredInspectors) {
			registeredInspectors = new ArrayList<Inspector>();
		}
		registeredInspectors.add(inspector);

	}

	@Override
	public final synchronized void removeInspector(final Inspector inspector) {
		Assert.notNull("Specify the inspector you want to remove.",
				Scope.INPUT, inspector);
		if (null != registeredInspectors) {
			registeredInspectors.remove(inspector);
			if (0 == registeredInspectors.size()) {
				// Dropping the emptied list lets notifyInspectors skip the loop through its null
				// check.
				registeredInspectors = null;
			}
		}

	}

	@Override
	public final synchronized void notifyInspectors(final DatagramPacket packet) {
		Assert.notNull("Specify the SLP packet which should be inspected.",
				Scope.INPUT, packet);
		if (null != registeredInspectors) {
			for (Inspector currentInspector : registeredInspectors) {
				currentInspector.inspect(packet);
			}
		}

	}

}
