/*
 * Pairs each service attribute constant with a fixed key string returned by getKey, for example
 * SERVICETYPE gives "ServiceType".
 */
package com.nordelia.auriga.requester.information;

public enum ServiceAttribute {
	ABSTRACT("Abstract"),
	PROTOCOL("Protocol"),
	PORT("Port"),
	CONTEXT("Context"),
	DESCRIPTION("Description"),
	INTERFACE("Interface"),
	SERVICETYPE("ServiceType"),
	ACTIVE("Active"),
	TYPE("Type"),
	
	HOSTNAME("Hostname"),
	SID("Sid"),
	USERNAME("Username"),
	SECURE("Secure"),
	PASSWORD("Password");
	
	private String key;
	
	private ServiceAttribute(final String keyIn) {
		key = keyIn;
	}
	
	public final String getKey() {
		return key;
	}
}
