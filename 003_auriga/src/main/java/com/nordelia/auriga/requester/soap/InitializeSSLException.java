/*
 * Checked exception signalling that SSL setup failed, as when useSSLAuthentication receives null
 * or empty keystore data.
 */
package com.nordelia.auriga.requester.soap;

public class InitializeSSLException extends Exception {
	
	private static final long serialVersionUID = 6059601682654829866L;

	public InitializeSSLException(final String message) {
		super(message);
	}
	
	public InitializeSSLException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
