/*
 * Runs SimpleConnector against a JDK HttpServer on loopback that demands basic authentication. The
 * server records each request's SOAPAction, Authorization header and body, and answers with a
 * fixed SOAP envelope. The tests check that a template file's |-name-| placeholders are filled
 * from the value map and that the request carries the credentials. They also check that the answer
 * is flattened into a map, with repeated names numbered and multiRef references followed. A fault,
 * an unfilled placeholder and a missing template must each give an IOException.
 */
package com.nordelia.auriga.requester.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A caller's connector against a SOAP peer on loopback. */
public class SimpleConnectorTest {

	/**
	 * Repeated item elements and the multiRef pair test numbering and reference following: owner's
	 * href "#id1" leads to the second multiRef, whose city becomes owner.city.
	 */
	private static final String ANSWER = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soapenv:Body><ns1:findResponse xmlns:ns1=\"urn:shop\">"
			+ "<item>pen</item><item>ink</item><price>3</price>"
			+ "</ns1:findResponse>"
			+ "<multiRef id=\"id0\"><owner href=\"#id1\"/><name>Bob</name></multiRef>"
			+ "<multiRef id=\"id1\"><city>Ulm</city></multiRef>"
			+ "</soapenv:Body></soapenv:Envelope>";

	private static final String FAULT = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soapenv:Body><soapenv:Fault><faultcode>Server</faultcode><faultstring>boom</faultstring>"
			+ "</soapenv:Fault></soapenv:Body></soapenv:Envelope>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;

	private final List<String> requests = new CopyOnWriteArrayList<String>();

	/**
	 * The handler reads this field on each request, so a test can switch it to FAULT before
	 * calling.
	 */
	private String answer = ANSWER;

	/** The caller's connector. */
	private static final class ShopConnector extends SimpleConnector {
		/**
		 * A SOAP fault in the mapped answer makes checkForFault throw, which the fault test
		 * expects as an IOException beginning "Server : boom".
		 */
		Map<String, String> find(final String template, final Map<String, String> values) throws IOException {
			Map<String, String> result = doSoapRequest(template, values);
			checkForFault(result);
			return result;
		}
	}

	@Before
	public void startPeer() throws IOException {
		// Port 0 lets the system pick a free port, which connector() reads back from the server
		// address.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/shop", exchange -> {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			// A request without Authorization gets 401 with a Basic challenge and is not recorded,
			// so only requests carrying credentials reach the list.
			if (null == authorization) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"shop\"");
				exchange.sendResponseHeaders(401, -1);
				exchange.close();
				return;
			}
			requests.add(exchange.getRequestHeaders().getFirst("SOAPAction") + "|" + authorization + "|"
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stopPeer() {
		server.stop(0);
	}

	private ShopConnector connector() throws IOException {
		ShopConnector connector = new ShopConnector();
		connector.init(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/shop"));
		connector.setTimeout(3000);
		connector.useBasicAuthentication("user", "secret");
		return connector;
	}

	private String template(final String text) throws IOException {
		File file = folder.newFile();
		Files.writeString(file.toPath(), text);
		return file.getPath();
	}

	@Test
	public void fillsTheTemplatePostsItAndMapsTheAnswer() throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		values.put("what", "pen");
		Map<String, String> result = connector().find(template("<find><what>|-what-|</what></find>"), values);

		String basic = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8));
		// The record begins with "|", so the SOAPAction header must be present and empty.
		assertEquals(List.of("|" + basic + "|<find><what>pen</what></find>"), requests);
		assertEquals("pen", result.get("item"));
		assertEquals("ink", result.get("item1"));
		assertEquals("3", result.get("price"));
		assertEquals("Bob", result.get("name"));
		// Following owner's reference prefixes the referenced element's children with "owner.",
		// giving owner.city = Ulm next to the plain name Bob.
		assertEquals("Ulm", result.get("owner.city"));
	}

	@Test
	public void faultsUnfilledPlaceholdersAndMissingTemplatesGiveIOException() throws Exception {
		answer = FAULT;
		// Paired by index: the fault answer to an empty request, then a placeholder with no value,
		// then a path to a file that was never created.
		String[] expected = {"Server : boom", "Unprocessed placeholder", "No input file"};
		String[] templates = {template("<find/>"), template("<find>|-what-|</find>"),
			new File(folder.getRoot(), "missing.xml").getPath()};
		for (int i = 0; i < templates.length; i++) {
			try {
				connector().find(templates[i], new HashMap<String, String>());
				fail("no IOException for " + expected[i]);
			} catch (IOException e) {
				// The message is passed to assertTrue so that a mismatch shows the actual text.
				assertTrue(e.getMessage(), e.getMessage().startsWith(expected[i]));
			}
		}
	}
}
