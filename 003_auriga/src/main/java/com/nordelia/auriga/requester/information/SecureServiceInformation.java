package com.nordelia.auriga.requester.information;

/**
 * Keystore path, type and password for a secured service. Run the check before reading them.
 */
public interface SecureServiceInformation {
	String getCertKeystorePath();
	String getCertKeystoreType();
	String getCertKeystorePassword();
	/**
	 * @throw an IllegalArgumentException if returning string are not possible
	 */
	void checkCertificationInformation() throws IllegalArgumentException;
}
