/*
 * Holds one immutable set of credentials that serves both as certificate keystore data and as
 * basic authentication data, so a single instance can back both roles. Each check method passes
 * only when all of its own fields are non-null; empty strings still pass.
 */
package com.nordelia.auriga.requester.information;

public class SecurityInformation implements SecureServiceInformation, ServiceAuthenticationInformation {
	
	private final String basicUser;
	private final String basicPassword;

	private final String keystore;
	private final String keystoreType;
	private final String keystorePassword;
	
	public SecurityInformation(final String user, final String basicpassword,final String keystoreIn,
			final String type, final String storepassword) {
		basicUser = user;
		basicPassword = basicpassword;
		
		keystore = keystoreIn;
		keystoreType = type;
		keystorePassword = storepassword;
	}
	
	@Override
	public final String getAuthenticationPassword() {
		return basicPassword;
	}

	@Override
	public final String getAuthenticationUser() {
		return basicUser;
	}

	@Override
	public final String getCertKeystorePassword() {
		return keystorePassword;
	}

	@Override
	public final String getCertKeystorePath() {
		return keystore;
	}

	@Override
	public final String getCertKeystoreType() {
		return keystoreType;
	}
	
	@Override
	public final void checkCertificationInformation() {
		// All three keystore values must be non-null; otherwise the IllegalArgumentException makes
		// BasicService.getCertifyInformationOrNull return null.
		if (null != keystore && null != keystoreType && null != keystorePassword) {
			return;
		}
		throw new IllegalArgumentException("null as certification string is not allowed");
	}

	@Override
	public final void checkAuthenticationInformation() {
		// User and password must both be non-null for BasicService to hand this object out as
		// authentication data.
		if (null != basicUser && null != basicPassword) {
			return;
		}
		throw new IllegalArgumentException("null as authentication string is not allowed");
	}
}
