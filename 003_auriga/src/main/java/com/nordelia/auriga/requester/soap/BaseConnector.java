/*
 * Base for remote connectors that keeps the target URL passed to init and sets SSL keystore and
 * truststore system properties from the given keystore data.
 */
package com.nordelia.auriga.requester.soap;

import java.net.URL;

import org.apache.log4j.Logger;

public abstract class BaseConnector implements RemoteConnector {
	
	public static final String AUTHENT_WRONG_INPUT = "Will not use authentication! Username or password was null!";
	
	private static final Logger LOG = Logger.getLogger(BaseConnector.class);
	
	/**
	 * target URL
	 */
	private URL target = null;

	@Override
	public void init(final URL serviceUrl) {
		// A null URL is ignored, so any target set earlier stays in place.
		if (null != serviceUrl) {
			target = serviceUrl;
		}
	}

	@Override
	public URL getTargetURLOrNull() {
		return target;
	}
	
	@Override
	public final void useSSLAuthentication(final String keystore,
			final String type, final String password) throws InitializeSSLException {
		String error = "username, password or keystore is empty";
		
		// Null or empty inputs throw InitializeSSLException. Otherwise the same file, type and
		// password are used for both trust store and key store, set as system properties for the
		// whole process.
		if (null != type && null != password && null != keystore) {
			if (0 != type.length() && 0 != password.length() && 0 != keystore.length()) {
				System.setProperty("javax.net.ssl.trustStore", keystore);
				System.setProperty("javax.net.ssl.trustStoreType", type);
				System.setProperty("javax.net.ssl.trustStorePassword", password);
				System.setProperty("javax.net.ssl.keyStore", keystore);
				System.setProperty("javax.net.ssl.keyStoreType", type);
				System.setProperty("javax.net.ssl.keyStorePassword", password);
				LOG.debug("keystore/trustore path: " + keystore + " type: " + type);
			} else {
				throw new InitializeSSLException(error);
			}
		} else {
			throw new InitializeSSLException(error);
		}
	}
}
