/*
 * Checks ExtendedFactory. getInstance hands out one shared instance per interface, while
 * createInstance builds a new one on each call. An interface with no implementation, or with a
 * creator class that cannot be loaded, raises a FactoryException naming it. createServiceInstance
 * gives the URL to RemoteConnector implementations and returns null for other classes.
 */
package com.nordelia.auriga.requester.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nordelia.commons.factory.FactoryException;

import java.net.URL;

import org.junit.Test;

public class ExtendedFactoryTest {

	public interface Greeter {
	}

	public interface Unconfigured {
	}

	public interface Service {
	}

	public interface Plain {
	}

	public static class GreeterImpl implements Greeter {
	}

	/**
	 * Extending BaseConnector is what lets the URL test cast the created service to
	 * RemoteConnector.
	 */
	public static class ServiceImpl extends BaseConnector implements Service {
		public void setTimeout(final int timeout) {
		}

		public void useBasicAuthentication(final String uname, final String password) {
		}
	}

	public static class PlainImpl implements Plain {
	}

	@Test
	public void getInstanceSharesOneInstanceAndCreateInstanceMakesNewOnes() throws Exception {
		Greeter first = ExtendedFactory.getInstance(Greeter.class, GreeterImpl.class);
		assertTrue(first instanceof GreeterImpl);
		assertSame(first, ExtendedFactory.getInstance(Greeter.class, GreeterImpl.class));
		Greeter created = ExtendedFactory.createInstance(Greeter.class, GreeterImpl.class);
		assertNotSame(first, created);
		assertNotSame(created, ExtendedFactory.createInstance(Greeter.class, GreeterImpl.class));
	}

	@Test
	public void interfaceWithoutImplementationIsRefused() {
		try {
			ExtendedFactory.getInstance(Unconfigured.class, null);
			fail("no FactoryException");
		} catch (FactoryException e) {
			assertTrue(e.getMessage().contains(Unconfigured.class.getName()));
		}
		// The system property named after the interface plus ".creator" names a class for the
		// factory to load; a class that cannot be found must appear in the exception message.
		System.setProperty(Unconfigured.class.getName() + ".creator", "no.such.Class");
		try {
			ExtendedFactory.createInstance(Unconfigured.class, null);
			fail("no FactoryException");
		} catch (FactoryException e) {
			assertTrue(e.getMessage().contains("no.such.Class"));
		}
	}

	@Test
	public void serviceInstanceGetsItsUrlOnlyWhenItIsARemoteConnector() throws Exception {
		URL url = new URL("http://localhost:8080/service");
		ExtendedFactory.setDefaultImpl(Service.class, ServiceImpl.class);
		Service service = ExtendedFactory.createServiceInstance(url, Service.class);
		assertEquals(url, ((RemoteConnector) service).getTargetURLOrNull());
		ExtendedFactory.setDefaultImpl(Plain.class, PlainImpl.class);
		// PlainImpl is not a RemoteConnector, so no URL can be handed to it and the factory
		// returns null.
		assertNull(ExtendedFactory.createServiceInstance(url, Plain.class));
	}
}
