/*
 * Maps each NVM agent attribute constant to the SLP attribute name string that get() returns; the
 * strings differ from the constant names.
 */
package com.nordelia.auriga.slp.commons;

/**
 * SLP attributes used by the NVM agent.
 */
public enum NVMAgentAttribute {

	ALLOCATED("IsAllocated"),
	VCI_CHANNEL_1("VciChannel1"),
	VCI_CHANNEL_2("VciChannel2"),
	/**
	 * Uses the same name string as VCIAgentAttribute.CHANNELS.
	 */
	VCI_CHANNELS("VciChannels"),
	IP("IpAddress"),
	NVM_URL("NvmUrl"),
	DEVICE_TYPE("DevType"),
	DEVICE_CLASS("DevClass"),
	DESCRIPTION("description"),
	MAC_ADDRESS("MacAddress"),
	COLOR("AssignedColor"),
	FIRMWARE("FirmwareRev");
	
	/** the attribute name */
	private final String name;

	private NVMAgentAttribute(final String getName) {
		this.name = getName;
	}
	
	public final String get() {
		return this.name;
	}
}
