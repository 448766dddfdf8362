/*
 * Constant holder for SLP classes, built on FrameworkBase: list delimiter and bracket strings, the
 * multicast group and port, an MTU size and a socket timeout.
 */
package com.nordelia.auriga.slp;

import com.nordelia.auriga.commons.FrameworkBase;

public abstract class SLPBase extends FrameworkBase {

	public static final String DELIM = ", ";

	public static final String RIGHT_BRACKET = ")";

	public static final String SLP_MULTICAST_URL = "239.255.255.253";

	public static final int SLP_MULTICAST_PORT = 427;

	public static final int MAX_MTU = 1500;

	public static final int SOCKET_TIMEOUT = 3000;

	protected SLPBase() {
		super();
	}

}
