/*
 * Runs one shared SLPEngine for the whole class, built with a single printer URL on a free port,
 * and sends it real requests through SLPRequests.ask. Before any test runs, the attribute request
 * processor in SLPProcessorFactory is replaced so that replies carry known attributes. switchOff
 * reaches the same engine through SLPEngine.getInstance.
 */
package com.nordelia.auriga.slp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.nordelia.auriga.slp.processor.AttributeReplyBuilder;
import com.nordelia.auriga.slp.processor.AttributeReplyBuilderBaseImpl;
import com.nordelia.auriga.slp.processor.AttributeRequestProcessor;
import com.nordelia.auriga.slp.processor.ServiceTypeRequestBuilder;

import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** An SLPEngine made with service URLs answers as an SLP agent. */
public class SLPEngineAgentTest {

	private static final String URL = "service:printer:lpr://host/queue";

	private static int port;

	@BeforeClass
	public static void switchOn() throws Exception {
		// freePort only reports a port that was free when it checked; the engine is then given
		// that port.
		port = SLPRequests.freePort();
		SLPEngine.createInstance(new String[] {URL}, port).switchOn();
		// Registered after switchOn, this processor answers attribute requests for the URL with
		// state=idle and pages=12.
		SLPProcessorFactory.setPacketProcessor(SLPFunction.AttrRqst, new AttributeRequestProcessor(URL) {
			@Override
			protected AttributeReplyBuilder getAttributeReplyBuilder(final String serviceURL) {
				return new AttributeReplyBuilderBaseImpl(serviceURL) {
					@Override
					public String getAttributeList() {
						StringBuffer list = new StringBuffer();
						addAttribute(list, "state", "idle", false);
						addAttribute(list, "pages", 12, true);
						return list.toString();
					}
				};
			}
		});
	}

	@AfterClass
	public static void switchOff() {
		SLPEngine.getInstance().switchOff();
	}

	@Test
	public void answersServiceTypeRequestsWithTheTypesOfItsUrls() throws Exception {
		XID xid = XID.generateNewXID();
		ReplyDecoder reply = SLPRequests.ask(new ServiceTypeRequestBuilder().getPacket(xid), port);
		assertEquals(SLPFunction.SrvTypeRply, reply.getFunction());
		assertEquals(xid, reply.getXid());
		// The reply lists the type part of each URL, and a comma follows even the single entry.
		assertEquals("service:printer:lpr,", reply.decodeServiceList());
	}

	@Test
	public void answersServiceRequestsWithTheMatchingUrl() throws Exception {
		// The body after the empty previous responder list holds the abstract type, the scope
		// "default", an empty predicate and an empty SPI. It still matches the concrete lpr URL.
		byte[] request = new SLPRequests(SLPFunction.SrvReq, "service:printer", "default", "", "")
				.packet(XID.generateNewXID());
		assertArrayEquals(new String[] {URL}, SLPRequests.ask(request, port).decodeUrlList());
	}

	@Test
	public void callersProcessorAnswersAttributeRequests() throws Exception {
		byte[] request = new SLPRequests(SLPFunction.AttrRqst, "service:printer:lpr", "default", "", "")
				.packet(XID.generateNewXID());
		ReplyDecoder reply = SLPRequests.ask(request, port);
		// The attribute chunk is the raw list string, and the number 12 comes back as the text
		// "12".
		Properties attributes = reply.extractAttributes(reply.decodeAttributeChunk());
		assertEquals("idle", attributes.getProperty("state"));
		assertEquals("12", attributes.getProperty("pages"));
		assertEquals(2, attributes.size());
	}
}
