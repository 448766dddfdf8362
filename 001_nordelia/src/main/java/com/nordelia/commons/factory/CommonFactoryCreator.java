package com.nordelia.commons.factory;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates implementations of interfaces. The implementation class of an interface is named by
 * the system property "&lt;interface name&gt;.creator".
 */
public final class CommonFactoryCreator {

	private static final String CREATOR_SUFFIX = ".creator";

	/**
	 * The shared instances handed out by getInstance, one per interface.
	 */
	private static final Map<Class<?>, Object> INSTANCES = new HashMap<Class<?>, Object>();

	private CommonFactoryCreator() {
	}

	/**
	 * @param face the interface
	 * @return the one shared instance of the configured implementation of the interface
	 * @throws FactoryException no implementation is configured, or it can not be created
	 */
	public static synchronized Object getInstance(final Class<?> face) throws FactoryException {
		Object back = INSTANCES.get(face);

		if (null == back) {
			back = createInstance(face);
			INSTANCES.put(face, back);
		}

		return back;
	}

	/**
	 * @param face the interface
	 * @return a new instance of the configured implementation of the interface
	 * @throws FactoryException no implementation is configured, or it can not be created
	 */
	public static Object createInstance(final Class<?> face) throws FactoryException {
		String implName = System.getProperty(face.getName() + CREATOR_SUFFIX);

		if (null == implName) {
			throw new FactoryException("No implementation configured for " + face.getName());
		}

		try {
			return Class.forName(implName).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new FactoryException("Can't create " + implName + " for " + face.getName()
					+ ": " + e);
		}
	}
}
