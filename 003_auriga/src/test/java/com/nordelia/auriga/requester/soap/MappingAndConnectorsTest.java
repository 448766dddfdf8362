/*
 * Tests BaseMapper's map helpers and three connectors. BaseMapper writes values as strings under a
 * MapKey's name, reads them back with fallbacks, and gathers numbered name-value entries into a
 * map. BaseConnector sets the javax.net.ssl system properties. AxisConnector and XFireConnector
 * pass the endpoint, timeout and basic credentials to the Axis Stub or XFire Client they wrap.
 */
package com.nordelia.auriga.requester.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.axis.client.Stub;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.codehaus.xfire.client.Client;
import org.junit.Test;

public class MappingAndConnectorsTest {

	private static MapKey key(final String name) {
		// A lambda can stand for MapKey, whose single abstract method yields the key name.
		return () -> name;
	}

	@Test
	public void mapperReadsBackWhatItWrote() {
		Map<String, String> map = new HashMap<String, String>();
		BaseMapper.toMap(map, key("name"), "");
		BaseMapper.toMap(map, key("count"), 42);
		BaseMapper.toMap(map, key("big"), 1L << 40);
		BaseMapper.toMap(map, key("on"), true);
		map.put("bad", "x1");
		// An empty string that was written reads back as one space, while a missing key reads back
		// as the empty string.
		assertEquals(" ", BaseMapper.readString(map, key("name")));
		assertEquals("", BaseMapper.readString(map, key("missing")));
		assertEquals(42, BaseMapper.readInt(map, key("count")));
		assertEquals(1L << 40, BaseMapper.readLong(map, key("big")));
		assertTrue(BaseMapper.readBool(map, key("on")));
		// Text that is not a number, such as "x1", and a missing key both read as 0.
		assertEquals(0, BaseMapper.readInt(map, key("bad")));
		assertEquals(0L, BaseMapper.readLong(map, key("missing")));
	}

	@Test
	public void mapperReadsNameValuePairs() {
		Map<String, String> source = new HashMap<String, String>();
		source.put("entry", "colour");
		source.put("entry1", "red");
		source.put("entry2", "size");
		source.put("entry3", "L");
		Map<String, String> target = new HashMap<String, String>();
		// The base name and its numbered forms alternate name and value: entry holds the name
		// colour, entry1 its value red, entry2 the next name size, and entry3 its value L.
		BaseMapper.readMap(source, target, key("entry"));
		assertEquals(Map.of("colour", "red", "size", "L"), target);
	}

	@Test
	public void sslAuthenticationSetsTheStoresAndRefusesMissingInput() throws Exception {
		BaseConnector connector = new SimpleConnector();
		connector.useSSLAuthentication("/keys/store.jks", "JKS", "changeit");
		// One keystore path serves as both key store and trust store.
		assertEquals("/keys/store.jks", System.getProperty("javax.net.ssl.keyStore"));
		assertEquals("/keys/store.jks", System.getProperty("javax.net.ssl.trustStore"));
		assertEquals("JKS", System.getProperty("javax.net.ssl.trustStoreType"));
		assertEquals("changeit", System.getProperty("javax.net.ssl.keyStorePassword"));
		// A null path, an empty type or a null password is refused with InitializeSSLException,
		// and the properties set earlier stay as they were.
		String[][] invalid = {{null, "JKS", "pw"}, {"/k", "", "pw"}, {"/k", "JKS", null}};
		for (String[] input : invalid) {
			try {
				connector.useSSLAuthentication(input[0], input[1], input[2]);
				fail("accepted " + Arrays.toString(input));
			} catch (InitializeSSLException e) {
				assertEquals("/keys/store.jks", System.getProperty("javax.net.ssl.keyStore"));
			}
		}
	}

	@Test
	public void axisConnectorHandsEndpointTimeoutAndCredentialsToItsStub() throws Exception {
		Stub stub = new Stub() {
		};
		AxisConnector connector = new AxisConnector(stub) {
		};
		URL url = new URL("http://localhost:8080/axis/Service");
		connector.init(url);
		connector.setTimeout(1500);
		connector.useBasicAuthentication("user", "secret");
		// init writes the URL into the stub's endpoint address property and also keeps it as the
		// target URL.
		assertEquals(url.toExternalForm(), stub._getProperty(Stub.ENDPOINT_ADDRESS_PROPERTY));
		assertEquals(url, connector.getTargetURLOrNull());
		assertEquals(1500, stub.getTimeout());
		assertEquals("user", stub.getUsername());
		assertEquals("secret", stub.getPassword());
	}

	@Test
	public void xfireConnectorHandsEndpointTimeoutAndCredentialsToItsClient() throws Exception {
		Client client = new Client() {
		};
		XFireConnector connector = new XFireConnector(client);
		URL url = new URL("http://localhost:8080/xfire/Service");
		connector.init(url);
		connector.setTimeout(1500);
		connector.useBasicAuthentication("user", "secret");
		assertEquals(url.toString(), client.getUrl());
		HttpClientParams params = (HttpClientParams) client.getProperty("httpClient.params");
		// The timeout becomes the socket timeout in the HTTP client parameters, and
		// expect-continue is switched off.
		assertEquals(1500, params.getSoTimeout());
		assertFalse(params.getBooleanParameter("http.protocol.expect-continue", true));
		assertEquals("user", client.getProperty("username"));
		assertEquals("secret", client.getProperty("password"));
		// A connector made with the no-argument constructor reports no target URL.
		assertNull(new XFireConnector().getTargetURLOrNull());
	}
}
