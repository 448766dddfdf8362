package com.nordelia.ivm.slp;

import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * task timer item to check SLP IPs.
 * 
 */
public class RefreshNetworkInterfacesTask extends TimerTask {
	/**
	 * logger.
	 */
	private static final Logger LOG = Logger
			.getLogger(RefreshNetworkInterfacesTask.class);
	/**
	 * the manager for the engine.
	 */
	private final SLPManager slp;

	/**
	 * the instance.
	 * 
	 * @param manager
	 *            manager for callback
	 */
	public RefreshNetworkInterfacesTask(final SLPManager manager) {
		super();
		this.slp = manager;
	}

	/**
	 * SLPMonitorManager schedules this task only in automatic mode, every SLEEP_BETWEEN_REBIND (60
	 * s). Sockets are rebound only when the address set changed.
	 */
	@Override
	public final void run() {
		if (LOG.isTraceEnabled()) {
			LOG.trace("trigger check and refresh of SLP bind IPs");
		}
		slp.checkAndBindIPs();
	}
}
