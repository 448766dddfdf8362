package com.nordelia.auriga.requester.information;

/**
 * Basic-auth user and password. Run the check before reading them.
 */
public interface ServiceAuthenticationInformation {
	String getAuthenticationUser();
	String getAuthenticationPassword();
	
	/**
	 * @throw an IllegalArgumentException if returning string are not possible
	 */
	void checkAuthenticationInformation() throws IllegalArgumentException;
}
