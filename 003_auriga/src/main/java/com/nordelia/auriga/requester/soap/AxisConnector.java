package com.nordelia.auriga.requester.soap;

import java.net.URL;

import org.apache.axis.client.Stub;
import org.apache.log4j.Logger;

/**
 * Connector backed by an Axis stub. Timeout, endpoint and credentials are silently skipped while
 * the stub is null.
 */
public abstract class AxisConnector extends BaseConnector {
	
	private static final Logger LOG = Logger.getLogger(AxisConnector.class);
	
	/**
	 * default soap stub for all connections
	 */
	private Stub stub;
	
	protected AxisConnector() {
		stub = null;
	}
	
	protected AxisConnector(final Stub stubIn) {
		stub = stubIn;
	}
	
	@Override
	public final void setTimeout(final int timeout) {
		if (null != stub) {
			stub.setTimeout(timeout);
		}
	}

	@Override
	public void init(final URL serviceUrl) {
		// The base class stores the URL first, so getTargetURLOrNull works even without a stub. A
		// stub set later does not receive this URL.
		super.init(serviceUrl);
		if (null != stub && null != serviceUrl) {
			LOG.debug("connect to address: " + serviceUrl);
			stub._setProperty("javax.xml.rpc.service.endpoint.address", serviceUrl.toExternalForm());
		} else {
			LOG.warn("Can not set target URL for soap client!");
		}
	}
	
	@Override
	public final void useBasicAuthentication(final String uname, final String password) {
		// Credentials go to the stub only, and only when the stub, user name and password are all
		// non-null.
		if (null != stub && null != uname && null != password) {
			LOG.debug("use BASIC Auth. username: " + uname);
			stub.setUsername(uname);
			stub.setPassword(password);
		} else {
			LOG.warn("Will not use authentication! Username or password was null!");
		}
	}
	
	/**
	 * set a generated soap stub, which provide the service specific methods.
	 * The set stub is the default connection point for all following service calls
	 * and also used for basic authentication.
	 * @param stubIn default stub
	 */
	protected void setStub(final Stub stubIn) {
		stub = stubIn;
	}
	
	/**
	 * get the default stub, which is used as default connection point.
	 * The returned stub can be used to call service methods.
	 * The result can be null.
	 * @return internal stub or null.
	 */
	protected Stub getStub() {
		return stub;
	}
	
}
