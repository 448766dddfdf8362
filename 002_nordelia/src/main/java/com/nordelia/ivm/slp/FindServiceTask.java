package com.nordelia.ivm.slp;

import com.nordelia.auriga.slp.XID;
import com.nordelia.ivm.standaloneprototyp.EventQueue;
import com.nordelia.ivm.standaloneprototyp.SLPEvent;

import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * class for task to search for new slp service.
 * 
 */
public class FindServiceTask extends TimerTask {
	/**
	 * logger.
	 */
	private static final Logger LOG = Logger.getLogger(FindServiceTask.class);
	/**
	 * the manager for which the task is created.
	 */
	private final SLPManager slp;

	/**
	 * create a new instance.
	 * 
	 * @param manager
	 *            manager
	 */
	public FindServiceTask(final SLPManager manager) {
		super();
		this.slp = manager;
	}

	@Override
	public final void run() {
		if (LOG.isTraceEnabled()) {
			LOG.trace("trigger task to send SLP service Request");
		}
		// Every event still in the table is queued, including those that never got an attribute
		// reply, and those carry no attributes. The table is then emptied so the new request round
		// starts with no entries.
		ExpiringPacketTable<XID, SLPEvent> services = slp.getServiceList();
		Map<XID, SLPEvent> notfound = services.copyAll();
		services.clear();
		Iterator<SLPEvent> events = notfound.values().iterator();
		while (events.hasNext()) {
			EventQueue.getQueue().add(events.next());
		}
		this.slp.findServices();
	}
}
