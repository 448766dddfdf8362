/*
 * Base for packet processors that passes inspector registration and notification to one private
 * DefaultInspectorNotifier, leaving only process to subclasses.
 */
package com.nordelia.auriga.slp;

import java.net.DatagramPacket;

public abstract class BasePacketProcessorInspectorHandler implements
		PacketProcessor {

	/**
	 * Created per instance, so each processor keeps its own inspector list.
	 */
	private final InspectorNotifier inspectorHandler = new DefaultInspectorNotifier();

	@Override
	public final void addInspector(final Inspector inspector) {
		this.inspectorHandler.addInspector(inspector);

	}

	@Override
	public final void removeInspector(final Inspector inspector) {
		this.inspectorHandler.removeInspector(inspector);
	}

	@Override
	public final void notifyInspectors(final DatagramPacket packet) {
		this.inspectorHandler.notifyInspectors(packet);
	}

}
