/*
 * Maps each VCI agent attribute constant to its SLP attribute name string; several strings (UUID,
 * State, Service, MacAddress, DevType) repeat those in ManagerAttribute or NVMAgentAttribute.
 */
package com.nordelia.auriga.slp.commons;

/**
 * SLP attributes used by the VCI agent.
 */
public enum VCIAgentAttribute {
	STATE("State"),
	OWNER("Owner"),
	KL15("Kl15Voltage"),
	KL30("Kl30Voltage"),
	TRIGGER("Kl15Trigger"),
	SIGNAL("SignalStrength"),
	VIN("VIN"),
	GATEWAY_ADDRESS("Gateway"),
	DIAGNOSTIC_ADDRESS("Diag"),
	ACCU("AccuCapacity"),
	CHANNELS("VciChannels"),
	UU_ID("UUID"),
	DEVICE_ID("DevId"),
	DEVICE_TYPE("DevType"),
	SERIAL_NUMBER("Serial"),
	MAC_ADDRESS("MacAddress"),
	COLOR("Color"),
	SERVICE("Service"),
	NAME("Name"),
	/**
	 * Still yields "FirmwareRev", the same string as NVMAgentAttribute.FIRMWARE.
	 */
	@Deprecated FIRMWARE("FirmwareRev"),
	IMAGE_VERSION_BOOT("ImageVersionBoot"),
	IMAGE_VERSION_APPLICATION("ImageVersionApplication"),
	IMAGE_VERSION_PACKAGE("ImageVersionPackage"),
	COUNTER("Counter"),
	NETWORK_TYPE("NetworkType"),
	NETMASK("Netmask");

	/** the attribute name */
	private final String name;

	private VCIAgentAttribute(final String getName) {
		this.name = getName;
	}

	/**
	 * Returns the attribute string, not Enum.name(): DIAGNOSTIC_ADDRESS.get() gives "Diag".
	 */
	public final String get() {
		return this.name;
	}
}
