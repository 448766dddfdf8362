/*
 * Handles SLP service-type replies from any host. Each advertised type is stored as a new SLPEvent
 * under a fresh XID in the manager's expiring service list. An attribute request is then sent to
 * the replying host under that same XID, which lets BaseAttributeReplyProcessor complete the
 * event. A null packet, a decode failure or another function produces nothing.
 */
package com.nordelia.ivm.slp;

import com.nordelia.auriga.slp.BasePacketProcessorInspectorHandler;
import com.nordelia.auriga.slp.ReplyDecoder;
import com.nordelia.auriga.slp.SLPFunction;
import com.nordelia.auriga.slp.XID;
import com.nordelia.ivm.standaloneprototyp.SLPEvent;

import java.io.InvalidObjectException;
import java.net.DatagramPacket;
import java.net.InetAddress;

import org.apache.log4j.Logger;

/**
 * class which decodes the incoming datagrams for service type requests.
 * 
 */
public class BaseServiceTypeReplyProcessor extends
		BasePacketProcessorInspectorHandler {
	/** logger. */
	private static final Logger LOG = Logger
			.getLogger(BaseServiceTypeReplyProcessor.class);
	/** reference to slp manager class. */
	private final SLPManager slp;

	/**
	 * create a new instance of the base service type reply processor.
	 * 
	 * @param manager
	 *            manager
	 */
	public BaseServiceTypeReplyProcessor(final SLPManager manager) {
		super();
		this.slp = manager;
	}

	@Override
	public final DatagramPacket process(final DatagramPacket packet) {
		DatagramPacket back = null;
		if (null != packet) {
			ReplyDecoder decoder = new ReplyDecoder(packet);
			try {
				decoder.decodeHeader();

				XID xid = decoder.getXid();

				if (decoder.getFunction() == SLPFunction.SrvTypeRply) {
					ExpiringPacketTable<XID, SLPEvent> table = slp
							.getServiceList();
					String types = decoder.decodeServiceList();
					// For example, "service:printer,service:fax" gives two entries, each handled
					// on its own.
					String[] separated = types.split(",");
					for (String typ : separated) {
						if (LOG.isTraceEnabled()) {
							LOG.trace("found type " + typ + " for xid " + xid);
						}
						String service = typ;
						// The prefix is stripped only for the event, so "service:printer" is
						// stored as "printer". The unstripped typ still goes to findAttributes.
						if (typ.startsWith(SLPManager.SERVICE_URL_PREFIX)) {
							service = typ.substring(SLPManager.SERVICE_URL_PREFIX
									.length());
						}
						// A fresh XID per type lets each attribute reply map back to exactly one
						// event.
						XID newID = XID.generateNewXID();
						InetAddress address = packet.getAddress();
						// The event is stored before the request is sent, so a fast reply can
						// already find it.
						table.add(newID, new SLPEvent(address.getHostAddress(),
								service, (short) 0));
						slp.findAttributes(typ, address, newID);
					}
				}
			} catch (InvalidObjectException exception) {
				LOG.warn(exception);
			}
		}
		return back;
	}

}
