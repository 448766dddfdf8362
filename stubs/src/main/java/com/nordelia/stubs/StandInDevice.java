package com.nordelia.stubs;

import com.nordelia.auriga.slp.SLPBase;
import com.nordelia.auriga.slp.SLPFunction;
import com.nordelia.auriga.slp.commons.NVMAgentAttribute;
import com.nordelia.auriga.slp.processor.AttributeReplyBuilder;
import com.nordelia.auriga.slp.processor.AttributeReplyBuilderBaseImpl;
import com.nordelia.auriga.slp.processor.AttributeRequestProcessor;
import com.nordelia.auriga.slp.processor.ServiceTypeRequestProcessor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * STAND-IN for a car-interface device (SLP service type "bmw-vci") on the network; no such
 * device is on these machines. It answers SLP service type and attribute requests on port 427
 * (multicast group and unicast) with the project's own agent-side classes, and takes the
 * reserve and release commands of the monitor as HTTP POSTs on port 5302, path /nVm.
 * Its own address comes from the first argument or the system property "standin.address",
 * default 127.0.0.1. It does not use the SLPEngine, which belongs to the monitor.
 */
public class StandInDevice {

	/** The port of the device's HTTP interface. */
	public static final int HTTP_PORT = 5302;

	/** The device type this stand-in reports. */
	public static final String DEVICE_TYPE = "OPS";

	/** The firmware revision this stand-in reports. */
	public static final String FIRMWARE = "1.0-standin";

	private static final Logger LOG = Logger.getLogger(StandInDevice.class);

	private static final Pattern FUNCTION_NAME =
			Pattern.compile("name=\"FunctionName\".*?\r\n\r\n([^\r\n]*)", Pattern.DOTALL);

	private final String address;

	private final ServiceTypeRequestProcessor typeProcessor;

	private final AttributeRequestProcessor attributeProcessor;

	private volatile boolean allocated = false;

	private MulticastSocket socket;

	private HttpServer http;

	/**
	 * @param addressIn the address of the device, and of its service URL
	 */
	public StandInDevice(final String addressIn) {
		this.address = addressIn;
		String url = "service:bmw-vci://" + addressIn;
		this.typeProcessor = new ServiceTypeRequestProcessor(url);
		this.attributeProcessor = new AttributeRequestProcessor(url) {
			@Override
			protected AttributeReplyBuilder getAttributeReplyBuilder(final String serviceURL) {
				return new AttributeBuilder(serviceURL);
			}
		};
	}

	/**
	 * Opens the SLP socket and the HTTP interface and starts answering.
	 * @throws IOException a port can not be opened
	 */
	public final synchronized void start() throws IOException {
		this.socket = new MulticastSocket(SLPBase.SLP_MULTICAST_PORT);
		this.socket.joinGroup(InetAddress.getByName(SLPBase.SLP_MULTICAST_URL));
		this.http = HttpServer.create(new InetSocketAddress(this.address, HTTP_PORT), 0);
		this.http.createContext("/nVm", this::handleCommand);
		this.http.start();
		final MulticastSocket listening = this.socket;
		Thread listener = new Thread(() -> answerSLP(listening), "StandInDevice-SLP");
		listener.setDaemon(true);
		listener.start();
		LOG.info("stand-in device " + this.address + " started");
	}

	/**
	 * Closes the SLP socket and the HTTP interface.
	 */
	public final synchronized void stop() {
		if (null != this.socket) {
			this.socket.close();
			this.http.stop(0);
			this.socket = null;
		}
	}

	/**
	 * @return whether the device is reserved
	 */
	public final boolean isAllocated() {
		return this.allocated;
	}

	private void answerSLP(final MulticastSocket listening) {
		while (!listening.isClosed()) {
			DatagramPacket packet = new DatagramPacket(new byte[SLPBase.MAX_MTU], SLPBase.MAX_MTU);
			try {
				listening.receive(packet);
				DatagramPacket reply = null;
				SLPFunction function = SLPFunction.getSLPFunctionForID(packet.getData()[1]);
				if (SLPFunction.SrvTypeRqst == function) {
					reply = this.typeProcessor.process(packet);
				} else if (SLPFunction.AttrRqst == function) {
					reply = this.attributeProcessor.process(packet);
				}
				if (null != reply) {
					listening.send(reply);
				}
			} catch (IOException e) {
				if (!listening.isClosed()) {
					LOG.warn("SLP answer failed", e);
				}
			}
		}
	}

	private void handleCommand(final HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Matcher matcher = FUNCTION_NAME.matcher(body);
		String function = matcher.find() ? matcher.group(1) : "";
		int status = 400;
		synchronized (this) {
			if ("nvmAllocateDevice".equals(function)) {
				status = this.allocated ? 409 : 200;
				this.allocated = true;
			} else if ("nvmReleaseDevice".equals(function)) {
				status = 200;
				this.allocated = false;
			}
		}
		LOG.info(function + " answered " + status);
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	/**
	 * Lists the current attributes of the device.
	 */
	private final class AttributeBuilder extends AttributeReplyBuilderBaseImpl {

		AttributeBuilder(final String url) {
			super(url);
		}

		@Override
		public String getAttributeList() {
			StringBuffer result = new StringBuffer();
			addAttribute(result, NVMAgentAttribute.ALLOCATED.get(), allocated ? 1 : 0, false);
			addAttribute(result, NVMAgentAttribute.DEVICE_TYPE.get(), DEVICE_TYPE, true);
			addAttribute(result, NVMAgentAttribute.FIRMWARE.get(), FIRMWARE, true);
			return result.toString();
		}
	}

	/**
	 * Runs the stand-in until the process is ended.
	 * @param args the device's address, optional
	 * @throws IOException a port can not be opened
	 */
	public static void main(final String[] args) throws IOException {
		String addressIn = args.length > 0 ? args[0] : System.getProperty("standin.address", "127.0.0.1");
		new StandInDevice(addressIn).start();
	}
}
