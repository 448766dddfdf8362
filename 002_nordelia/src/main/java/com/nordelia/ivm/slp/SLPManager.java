package com.nordelia.ivm.slp;

import com.nordelia.auriga.slp.XID;
import com.nordelia.ivm.standaloneprototyp.SLPEvent;

import java.net.InetAddress;

/**
 * interface to define the manager for slp managment.
 * 
 */
public interface SLPManager {
	/** the system wide port. */
	int SLP_PORT = 427;
	/** the multicast address. */
	String MULTICAST = "239.255.255.253";
	/** the time to wait after internal binds are refreshed. */
	int SLEEP_BETWEEN_REBIND = 1000 * 60;
	/**
	 * the time to wait between two service requests.
	 */
	int SLEEP_BETWEEN_SERVICEREQUESTS = (int) (1.5 * 1000);
	/**
	 * this directory agent property is used to recognize that the node offers
	 * directory services.
	 */
	short DIRECTORYAGENT = 1;
	/**
	 * this directory aggent property is used to recognize that the node does
	 * not offer directrory servicesw.
	 */
	short NONDIRECTORYAGENT = 0;
	/**
	 * serivice url prefix.
	 */
	String SERVICE_URL_PREFIX = "service:";
	/**
	 * the service url for directory agents.
	 */
	String DAADVERTURL = SERVICE_URL_PREFIX + "directory-agent";

	/**
	 * start the instance.
	 */
	void start();

	/**
	 * stop the system.
	 */
	void stop();

	/**
	 * add a new target address
	 * 
	 * @param target
	 *            the target address
	 */
	void addTargetAddress(final InetAddress target);

	/**
	 * check and rebind the sockets.
	 */
	void checkAndBindIPs();

	/**
	 * perform a find service request.
	 */
	void findServices();

	/**
	 * get the service list.
	 * 
	 * @return the service list
	 */
	ExpiringPacketTable<XID, SLPEvent> getServiceList();

	/**
	 * lookup attributes for a given service type.
	 * 
	 * @param type
	 *            type
	 * @param address
	 *            address
	 * @param id
	 *            the id
	 */
	void findAttributes(String type, InetAddress address, XID id);

	/**
	 * set the bind ips.
	 * 
	 * @param bindIP
	 *            IP to bind
	 */
	void setBindIP(InetAddress[] bindIP);

	/**
	 * get the used bind ips.
	 * 
	 * @return IP bound
	 */
	InetAddress[] getBindIPs();
}
