/*
 * Checks BasicService through a small subclass. It covers the URLs it builds from protocol,
 * address, port and path, and the constructor's refusal of a null name or path and of negative
 * ports. It also checks which getters return SecurityInformation depending on the fields set, and
 * the case-insensitive lookup in ServiceValue.
 */
package com.nordelia.auriga.requester.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;

public class BasicServiceTest {

	/** A service description of a caller. */
	private static final class Shop extends BasicService {
		Shop(final String name, final int port, final int securePort, final String path) {
			super(name, port, securePort, path);
		}

		void secure(final SecurityInformation info) {
			setSecurityInformation(info);
			setAuthenticationInformation(info);
		}
	}

	@Test
	public void serviceUrlsAndRefusedDescriptions() throws Exception {
		Shop shop = new Shop("shop", 8080, 8443, "/shop/Service");
		assertEquals(new URL("http://127.0.0.1:8080/shop/Service"), shop.getServiceUrl(false, null));
		assertEquals(new URL("https://127.0.0.2:8443/shop/Service"),
				shop.getServiceUrl(true, InetAddress.getByName("127.0.0.2")));
		Object[][] invalid = {{null, 1, 2, "/p"}, {"n", 1, 2, null}, {"n", -1, 2, "/p"}, {"n", 1, -2, "/p"}};
		for (Object[] input : invalid) {
			try {
				new Shop((String) input[0], (Integer) input[1], (Integer) input[2], (String) input[3]);
				fail("accepted " + Arrays.toString(input));
			} catch (IllegalArgumentException e) {
				// expected
			}
		}
	}

	@Test
	public void incompleteSecurityInformationGivesNull() {
		Shop shop = new Shop("shop", 80, 443, "/");
		assertNull(shop.getCertifyInformationOrNull());
		assertNull(shop.getAuthenticationInformationOrNull());
		// A user with no third argument qualifies only for authentication, and a third argument
		// ("/k") with no user qualifies only for certification; each secure call replaces both
		// settings.
		SecurityInformation userOnly = new SecurityInformation("user", "pw", null, "JKS", "changeit");
		shop.secure(userOnly);
		assertNull(shop.getCertifyInformationOrNull());
		assertSame(userOnly, shop.getAuthenticationInformationOrNull());
		SecurityInformation storeOnly = new SecurityInformation(null, "pw", "/k", "JKS", "changeit");
		shop.secure(storeOnly);
		assertSame(storeOnly, shop.getCertifyInformationOrNull());
		assertNull(shop.getAuthenticationInformationOrNull());
	}

	@Test
	public void serviceValuesAreFoundIgnoringCase() {
		assertSame(ServiceValue.PROTOCOL_HTTPS, ServiceValue.fromString("HTTPS"));
		assertSame(ServiceValue.INTERFACE_INTERN_EXTERN, ServiceValue.fromString("Intern/Extern"));
		// Unknown text gives null, not an exception.
		assertNull(ServiceValue.fromString("ftp"));
	}
}
