/*
 * Describes a service endpoint: its name, context path, a port for each security mode, a built
 * URL, and optional credentials that may be null.
 */
package com.nordelia.auriga.requester.information;

import java.net.InetAddress;
import java.net.URL;

public interface ServiceInformation {
	
	String getServiceName();
	String getContext();
	int getPort(final boolean secure);
	URL getServiceUrl(final boolean secure, final InetAddress ip);
	SecureServiceInformation getCertifyInformationOrNull();
	ServiceAuthenticationInformation getAuthenticationInformationOrNull();
}
