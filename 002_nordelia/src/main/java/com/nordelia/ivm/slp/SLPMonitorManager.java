package com.nordelia.ivm.slp;

import com.nordelia.auriga.slp.SLPEngine;
import com.nordelia.auriga.slp.SLPFunction;
import com.nordelia.auriga.slp.SLPProcessorFactory;
import com.nordelia.auriga.slp.XID;
import com.nordelia.ivm.standaloneprototyp.SLPEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * class to manager the SLP service.
 * 
 */
public class SLPMonitorManager implements SLPManager {
	/** the logger. */
	private static final Logger LOG = Logger.getLogger(SLPMonitorManager.class);
	/** the default sender port is used if the system was not able to free up a
	 * implied port.
	 */
	private static final int DEFAULT_SENDER_PORT = 9953;
	/**
	 * the target address list.
	 */
	private final List<InetAddress> targetAddress = new LinkedList<InetAddress>();
	/** the local port.
	 */
	private final int port;
	/** the currently bound IPs for this socket. */
	private InetAddress[] boundIPs;
	/** the rebinder task. */
	private Runnable rebinder;
	/** the finder task. */
	private Runnable finder;
	/**
	 * flag which indicates if a automatic mode should be used.
	 */
	private boolean automatic = false;
	/**
	 * map for service type informations.
	 */
	private final ExpiringPacketTable<XID, SLPEvent> informations = new ExpiringPacketTable<XID, SLPEvent>(
			30000);

	/**
	 * create a new instance.
	 * 
	 * @param bindIP
	 *            the bind ips
	 */
	public SLPMonitorManager(final InetAddress[] bindIP) {
		super();
		try {
			// The multicast address is always the first target. The constructor cannot work
			// without it, so failure aborts construction.
			this.addTargetAddress(InetAddress.getByName(MULTICAST));
		} catch (UnknownHostException exception) {
			LOG.fatal("Could not create multicast address!", exception);
			throw new IllegalStateException(
					"Could not work without multicast address!", exception);
		}

		// This falls back to 9953 when the socket cannot be opened or reports no local port.
		this.port = this.getUnboundPort();
		// A non-null list selects manual mode. Null selects automatic mode with an empty array
		// when no address is found, so the engine is never given null here.
		if (null != bindIP) {
			this.boundIPs = bindIP;
			this.automatic = false;
		} else {
			this.boundIPs = this.getSlpBindAddressOrNull();
			if (null == this.boundIPs) {
				this.boundIPs = new InetAddress[0];
			}
			this.automatic = true;
		}
		// The engine must exist before the processors are registered. This class's processors then
		// handle service type and attribute replies.
		SLPEngine.createInstance(new String[0], this.port, this.boundIPs);
		SLPProcessorFactory.setPacketProcessor(SLPFunction.SrvTypeRply,
				new BaseServiceTypeReplyProcessor(this));
		SLPProcessorFactory.setPacketProcessor(SLPFunction.AttrRply,
				new BaseAttributeReplyProcessor(this));
	}

	@Override
	public final synchronized void addTargetAddress(final InetAddress target) {
		// Null and duplicate targets are ignored.
		if (null != target && !this.targetAddress.contains(target)) {
			this.targetAddress.add(target);
		}
	}

	/**
	 * get the target address.
	 * 
	 * @return target address
	 */
	protected final synchronized List<InetAddress> getTargetAddress() {
		// This returns the internal list itself, not a copy.
		return this.targetAddress;
	}

	@Override
	public final void start() {
		// The rebinding task is scheduled only in automatic mode. The finder runs every 1.5 s, and
		// the engine is switched on last.
		if (this.automatic) {
			this.startAutomaticBinding();
		}
		this.finder = new FindServiceTask(this);
		SLPEngine.getInstance().bindRunnableToEngineLifecycle(finder,
				SLEEP_BETWEEN_SERVICEREQUESTS, TimeUnit.MILLISECONDS, true);
		SLPEngine.getInstance().switchOn();
	}

	@Override
	public final void stop() {
		// The tasks are unbound before the engine is switched off.
		this.stopAutomaticBinding();
		SLPEngine.getInstance().unbindRunnableFromEngineLifecycle(finder);
		this.finder = null;
		SLPEngine.getInstance().switchOff();

	}

	/**
	 * get one unbound port. if anything failed the def port is returned.
	 * 
	 * @return a not bound port
	 */
	private int getUnboundPort() {
		int back = DEFAULT_SENDER_PORT;
		try {
			MulticastSocket socket = new MulticastSocket();
			int localPort = socket.getLocalPort();
			if (localPort > 0) {
				back = localPort;
			}
			socket.close();
		} catch (IOException exception) {
			LOG.warn("Got Exception when retrieving unbound port.", exception);
		}
		return back;
	}

	/**
	 * start the automatic binding of interfaces.
	 */
	private void startAutomaticBinding() {
		// Stopping first keeps a repeated start from scheduling a second rebinder.
		this.stopAutomaticBinding();
		this.rebinder = new RefreshNetworkInterfacesTask(this);
		SLPEngine.getInstance().bindRunnableToEngineLifecycle(this.rebinder,
				SLEEP_BETWEEN_REBIND, TimeUnit.MILLISECONDS, true);
	}

	/**
	 * stop automatic rebinding.
	 */
	private void stopAutomaticBinding() {
		if (null != this.rebinder) {
			SLPEngine.getInstance().unbindRunnableFromEngineLifecycle(
					this.rebinder);
			this.rebinder = null;
		}
	}

	/**
	 * get the slp bind address or {@code null}.
	 * 
	 * @return addresses or {@code null}
	 */
	private InetAddress[] getSlpBindAddressOrNull() {
		InetAddress[] result = null;
		List<InetAddress> nics = this.findAdaptersAddress();
		if (null != nics && 0 != nics.size()) {
			result = nics.toArray(new InetAddress[nics.size()]);
		} else {
			LOG.warn("no adresses found.");
		}
		return result;
	}

	/**
	 * get the adapters and the IPs which should be bound.
	 * 
	 * @return ips
	 */
	private List<InetAddress> findAdaptersAddress() {
		List<InetAddress> result = new ArrayList<InetAddress>();
		try {
			Enumeration<NetworkInterface> nics = NetworkInterface
					.getNetworkInterfaces();
			if (null != nics) {
				while (nics.hasMoreElements()) {
					this.selectAdapter(result, nics.nextElement());
				}
			}
		} catch (SocketException exception) {
			LOG.warn("got a socket exception during searching used adapater",
					exception);
		}
		return result;
	}

	/**
	 * select the best network adapter from the given ones.
	 * 
	 * @param result
	 *            the receiving list
	 * @param nic
	 *            the source interface
	 */
	private void selectAdapter(final List<InetAddress> result,
			final NetworkInterface nic) {
		String adapterName = nic.getName();
		LOG.debug("found nic :" + adapterName + '(' + nic.getDisplayName()
				+ ')');
		Enumeration<InetAddress> ips = nic.getInetAddresses();
		if (null != ips && ips.hasMoreElements()) {
			// Only interfaces whose names start with "eth" or "wlan" are used. All others are
			// skipped whatever their addresses.
			if (adapterName.startsWith("eth")
					|| adapterName.startsWith("wlan")) {
				this.chooseIP(result, ips);
			}
		}

	}

	/**
	 * choose the IP to store and append them to the result list.
	 * 
	 * @param result
	 *            the receiving list
	 * @param source
	 *            the source IPs
	 */
	private void chooseIP(final List<InetAddress> result,
			final Enumeration<InetAddress> source) {
		List<InetAddress> buffer = new ArrayList<InetAddress>();
		while (source.hasMoreElements()) {
			InetAddress next = source.nextElement();
			if (LOG.isDebugEnabled()) {
				LOG.debug("found ip " + next);
			}
			// Only IPv4 addresses are kept.
			if (next instanceof Inet4Address) {
				buffer.add(next);
				LOG.info("found bind IP : " + next);
			}
		}
		result.addAll(buffer);
	}

	/**
	 * check if two sets of InetAdresse differs.
	 * 
	 * @param sourceA
	 *            the source A
	 * @param sourceB
	 *            the source B
	 * @return {@code true} if differ otherwise {@code false}
	 */
	private boolean differs(final InetAddress[] sourceA,
			final InetAddress[] sourceB) {
		boolean back = false;
		// Order is ignored. Arrays of equal length count as equal when every element of B appears
		// in A.
		if (sourceA.length == sourceB.length) {
			Set<InetAddress> set = new HashSet<InetAddress>();
			for (InetAddress address : sourceA) {
				set.add(address);
			}
			for (InetAddress address : sourceB) {
				if (!set.contains(address)) {
					back = true;
					break;
				}
			}
		} else {
			back = true;
		}
		return back;
	}

	/**
	 * method to recontrol and rebind the current bound IPs to the slp engine.
	 */
	public final synchronized void checkAndBindIPs() {
		InetAddress[] nAddr = this.getSlpBindAddressOrNull();
		// Null on either side counts as a change. Unlike the constructor and setBindIP, a null
		// result is passed to the engine and stored as it is.
		if (this.boundIPs != nAddr) {
			if (null == nAddr || null == this.boundIPs
					|| this.differs(nAddr, this.boundIPs)) {
				LOG.info("rebind SLP bind IPs");
				if (LOG.isTraceEnabled() && null != nAddr) {
					for (InetAddress address : nAddr) {
						LOG.trace("bind to IP " + address);
					}
				}
				try {
					SLPEngine.getInstance().changeSocketBinding(true, nAddr);
					this.boundIPs = nAddr;
				} catch (IllegalStateException exception) {
					LOG.warn("Could not change socket binding due state.",
							exception);
				}
			}
		}
	}

	/**
	 * search with the given builder.
	 * 
	 * @param builderIn
	 *            the packet builder
	 * @param addresses
	 *            the target addresses
	 * @param portIn
	 *            port
	 * @param id
	 *            the used xid
	 * @return xid
	 */
	private XID search(final PacketBuilder builderIn,
			final List<InetAddress> addresses, final int portIn, final XID id) {
		XID xid = id;
		// One XID is shared by all targets, so replies from any of them map to the same key.
		if (null == id) {
			xid = XID.generateNewXID();
		}
		for (InetAddress to : addresses) {
			this.search(builderIn, to, portIn, xid);
		}
		return xid;
	}

	/**
	 * search with the given builder.
	 * 
	 * @param builderIn
	 *            the packet builder
	 * @param address
	 *            the target address
	 * @param portIn
	 *            port
	 * @param id
	 *            the used xid
	 * @return xid
	 */
	private XID search(final PacketBuilder builderIn,
			final InetAddress address, final int portIn, final XID id) {
		XID xid = id;
		if (null == id) {
			xid = XID.generateNewXID();
		}
		byte[] data = builderIn.getPacket(xid);
		try {
			SLPEngine.getInstance().send(
					new DatagramPacket(data, data.length, address, portIn));
		} catch (IOException exception) {
			LOG.warn("Could not send SLP attr-req: addr=" + address + " port="
					+ portIn, exception);
		}
		return xid;

	}

	@Override
	public final void findServices() {
		PacketBuilder builder = BasicServiceTypeRequestBuilder
				.getFor("default");
		this.search(builder, this.getTargetAddress(), SLP_PORT, null);
	}

	@Override
	public final ExpiringPacketTable<XID, SLPEvent> getServiceList() {
		return this.informations;
	}

	@Override
	public final void findAttributes(final String type, final InetAddress addr,
			final XID id) {
		// The type must not be null, because getFor then returns null and getPacket would be
		// called on it.
		PacketBuilder builder = BasicAttributeRequestBuilder.getFor(type);
		this.search(builder, addr, SLP_PORT, id);

	}

	@Override
	public final synchronized void setBindIP(final InetAddress[] bindIP) {
		// A non-null list switches to manual mode and stops the rebinder. Null re-resolves the
		// addresses and restarts automatic rebinding.
		if (null != bindIP) {
			this.boundIPs = bindIP;
			this.automatic = false;
			this.stopAutomaticBinding();
		} else {
			this.boundIPs = this.getSlpBindAddressOrNull();
			if (null == this.boundIPs) {
				this.boundIPs = new InetAddress[0];
			}
			this.automatic = true;
			this.startAutomaticBinding();
		}
		// The engine's sockets follow the new addresses at once.
		SLPEngine.getInstance().changeSocketBinding(true, this.boundIPs);
	}

	@Override
	public final synchronized InetAddress[] getBindIPs() {
		return this.boundIPs;
	}

}
