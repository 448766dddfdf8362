/*
 * Turns SLP attribute replies into queued events. The header is decoded first. An attribute
 * reply's XID is looked up in the manager's expiring service list, where
 * BaseServiceTypeReplyProcessor stored an event under the same XID it passed to findAttributes.
 * Each decoded attribute is appended to that event as "name=value".
 */
package com.nordelia.ivm.slp;

import com.nordelia.auriga.slp.BasePacketProcessorInspectorHandler;
import com.nordelia.auriga.slp.ReplyDecoder;
import com.nordelia.auriga.slp.SLPFunction;
import com.nordelia.auriga.slp.XID;
import com.nordelia.ivm.standaloneprototyp.EventQueue;
import com.nordelia.ivm.standaloneprototyp.SLPEvent;

import java.io.InvalidObjectException;
import java.net.DatagramPacket;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * class which parses the incoming attribute request datagram packets.
 * 
 */
public class BaseAttributeReplyProcessor extends
		BasePacketProcessorInspectorHandler {
	/** logger */
	private static final Logger LOG = Logger
			.getLogger(BaseAttributeReplyProcessor.class);
	/** reference to slp manager class. */
	private final SLPManager slp;

	/**
	 * create a basic attribute processor instance.
	 * 
	 * @param manager
	 *            manager
	 */
	public BaseAttributeReplyProcessor(final SLPManager manager) {
		super();
		this.slp = manager;
	}

	@Override
	public final DatagramPacket process(final DatagramPacket packedt) {
		ReplyDecoder decoder = new ReplyDecoder(packedt);
		try {
			decoder.decodeHeader();
			XID xid = decoder.getXid();

			// Packets of any other SLP function are ignored.
			if (decoder.getFunction() == SLPFunction.AttrRply) {
				ExpiringPacketTable<XID, SLPEvent> table = slp
						.getServiceList();
				// getValue first expires old table entries, so a late reply can find nothing.
				SLPEvent event = table.getValue(xid);
				if (null != event) {
					String list = decoder.decodeAttributeChunk();
					if (null != list) {
						Properties attributes = decoder
								.extractAttributes(list);
						for (Enumeration<Object> names = attributes
								.keys(); names.hasMoreElements();) {
							String name = (String) names.nextElement();
							event.addAttribute(name + '='
									+ attributes.getProperty(name));
						}
					}
					// The event is queued even when no attribute list was decoded.
					EventQueue.getQueue().add(event);
	
				} else {
					LOG.debug("Could not find attribute request for XID " + xid);
				}
			}
		} catch (InvalidObjectException exception) {
			LOG.warn(exception);
		}
		// Always null; no answer packet is built.
		return null;
	}

}
