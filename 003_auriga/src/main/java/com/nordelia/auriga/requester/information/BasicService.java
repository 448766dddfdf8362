/*
 * Holds a service's name, context path, HTTP and secure ports, and optional certificate and
 * authentication data, and builds the service URL from them. Subclasses set these fields through
 * the protected setters. A null name, a null path or a negative port is logged and rejected with
 * IllegalArgumentException. The credential getters check the stored objects on every call and
 * return null instead of data that fails its check.
 */
package com.nordelia.auriga.requester.information;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public abstract class BasicService implements ServiceInformation {
	
	private static final Logger LOG = Logger.getLogger(BasicService.class);
	
	private String name;
	private String path;
	private int securePort;
	private int httpPort;
	
	private SecureServiceInformation secureInfo = null;
	private ServiceAuthenticationInformation authInfo = null;
	
	protected BasicService(final String nameIn, final int portIn, final int sport, final String pathIn)
		throws IllegalArgumentException {
		setServiceName(nameIn);
		// setPort takes the secure port first, so sport becomes the secure port and portIn the
		// HTTP port.
		setPort(sport, portIn);
		setContext(pathIn);
	}

	@Override
	public String getContext() {
		return path;
	}
	
	@Override
	public String getServiceName() {
		return name;
	}
	
	@Override
	public int getPort(final boolean secure) {
		int back = httpPort;
		
		if (secure) {
			back = securePort;
		}
		
		return back;
	}
	
	@Override
	public final SecureServiceInformation getCertifyInformationOrNull() {
		SecureServiceInformation back = secureInfo;
		
		// When secureInfo is null the call throws NullPointerException, so a missing object and
		// one that fails its check both end up as null.
		try {
			back.checkCertificationInformation();
		} catch (IllegalArgumentException e) {
			back = null;
		} catch (NullPointerException e) {
			back = null;
		}
		
		return back;
	}
	
	@Override
	public final ServiceAuthenticationInformation getAuthenticationInformationOrNull() {
		ServiceAuthenticationInformation back = authInfo;
		
		try {
			back.checkAuthenticationInformation();
		} catch (IllegalArgumentException e) {
			back = null;
		} catch (NullPointerException e) {
			back = null;
		}
		
		return back;
	}
	
	@Override
	public final URL getServiceUrl(final boolean secure, final InetAddress ip) {
		URL back = null;
		InetAddress serviceAddr = ip;
		
		try {
			String protocol; 
			
			if (null == serviceAddr) {
				serviceAddr = InetAddress.getByName("localhost");
			}
			
			protocol = "http";
			if (secure) {
				protocol = "https";
			}
			back = new URL(protocol, serviceAddr.getHostAddress(), getPort(secure), getContext());
		} catch (MalformedURLException e) {
			LOG.error("got unexpected MalformedURLException: " + e.getMessage(), e);
		} catch (UnknownHostException e) {
			LOG.error("got unexpected UnknownHostException: " + e.getMessage(), e);
		}
		
		return back;
	}

	/**
	 * throw the given exception type with the provided message.
	 * logs exception before throwing it to caller.
	 * @param message to provide in exception message
	 * @throws IllegalArgumentException the resulting, already logged exception
	 */
	private void throwIllegalArgumentException(final String message) throws IllegalArgumentException {
		IllegalArgumentException ex = new IllegalArgumentException(message);
		LOG.error("got unexpected IllegalArgumentException: ", ex);
		throw ex;
	}
	
	protected final void setServiceName(final String nameIn) throws IllegalArgumentException {
		name = nameIn;
		if (null == name) {
			throwIllegalArgumentException("null for name is not allowed!");
		}
	}
	
	protected final void setContext(final String pathIn) throws IllegalArgumentException {
		path = pathIn;
		if (null == path) {
			throwIllegalArgumentException("null for path is not allowed!");
		}
	}
	
	protected void setPort(final int secure, final int http) throws IllegalArgumentException {
		securePort = secure;
		httpPort = http;
		
		// Zero passes and only negative values throw, after both fields have already been
		// assigned.
		if (0 > securePort || 0 > httpPort) {
			throwIllegalArgumentException("port numbers have to be positive values");
		}
	}
	
	/**
	 * Nothing is checked here; the data is tested each time getCertifyInformationOrNull is called.
	 */
	protected void setSecurityInformation(final SecureServiceInformation secureInfoIn) {
		secureInfo = secureInfoIn;
	}
	
	protected void setAuthenticationInformation(final ServiceAuthenticationInformation authentInfo) {
		authInfo = authentInfo;
	}
}
