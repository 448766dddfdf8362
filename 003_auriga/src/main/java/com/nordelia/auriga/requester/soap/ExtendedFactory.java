package com.nordelia.auriga.requester.soap;

import com.nordelia.commons.factory.CommonFactoryCreator;
import com.nordelia.commons.factory.FactoryException;

import java.net.URL;

import org.apache.log4j.Logger;

/**
 * This is a special factory using the CommonFactoryCreator.
 * this class add missing methods to some factory methods
 * and also sets missing defaults.
 */
public final class ExtendedFactory {
	
	private static final String NOINTERFACE_ERROR = "Factory got no interface.";
	
	private static final Logger LOG = Logger.getLogger(ExtendedFactory.class);
	
	private ExtendedFactory() {
	}
	
	/**
	 * This methods makes use of the CommonFactoryCreator mechanism.
	 * It provide a easier interface and the possibility
	 * to set a default implementation for a generated service interace.
	 * @param face a generated interface
	 * @param deflt a implementation of the interface, will be used, when no
	 * implementation class is provided as System property.
	 * @return a instance of the interface
	 * @throws FactoryException exception if something goes wrong.
	 */
	public static <T> T getInstance(final Class<T> face,
			final Class<?> deflt) throws FactoryException {
		// A null interface throws before any system property is touched.
		T back = null;
		
		if (null == face) {
			throw new FactoryException(NOINTERFACE_ERROR);
		}
		
		setDefaultImpl(face, deflt);
		// This cast is unchecked, so an implementation of the wrong type only fails where the
		// caller uses the result.
		back = (T) CommonFactoryCreator.getInstance(face);

		return back;
	}
	
	/**
	 * This methods makes use of the CommonFactoryCreator mechanism.
	 * It provide a easier interface and the possibility
	 * to set a default implementation for a generated service interace.<br/><br/>
	 * Unlike getInstance() the createInstance() method will always create a new instance.
	 * @param face a generated interface
	 * @param deflt a implementation of the interface, will be used, when no
	 * implementation class is provided as System property.
	 * @return a instance of the interface
	 * @throws FactoryException exception if something goes wrong.
	 */
	public static <T> T createInstance(final Class<T> face,
			final Class<?> deflt) throws FactoryException {
		T back = null;
		
		if (null == face) {
			throw new FactoryException(NOINTERFACE_ERROR);
		}
		
		setDefaultImpl(face, deflt);
		back = (T) CommonFactoryCreator.createInstance(face);
		
		return back;
	}
	
	/**
	 * This method provide the possibility to set the default factory implemetation
	 * for a given interface.
	 * @param facade interface, which need the implementation 
	 * @param implementation the class, which implement the interface
	 */
	public static void setDefaultImpl(final Class<?> facade, final Class<?> implementation) {
		// The default is written as the property "<interface name>.creator" only when it is unset.
		// A value set earlier, by the user or a previous call, stays in force for the whole JVM.
		// If either argument is null, nothing happens.
		if (null != facade && null != implementation) {
			String implName = implementation.getName();

			if (System.getProperty(facade.getName() + ".creator") == null) {
				System.setProperty(facade.getName() + ".creator", implName);
			}
		}
	}
	
	/**
	 * create a Service instance for soap calls. If facade will not implement RemoteConnector
	 * or if any of the input parameters is null, the resulting instance will be null.
	 * @param url corresponding remote service url.
	 * @param facade the generated interface of remote service.
	 * @return a instance of the service with a set target URL
	 */
	public static <B> B createServiceInstance(final URL url,
			final Class<B> facade) {
		// Unlike the other creators, this one registers no default, so an implementation must
		// already be configured for the facade. Failures are logged and give null rather than an
		// exception.
		B back = null;
		
		LOG.info("try to create service client for " + url);
		
		if (null != url && null != facade) {
			try {
				back = (B) CommonFactoryCreator.createInstance(facade);
			} catch (FactoryException e) {
				LOG.error("got unexpected FactoryException: " + e.getMessage(), e);
			}
			
			if (null != back) {
				try {
					// Only RemoteConnector implementations can take the URL. Any other instance is
					// dropped and null is returned.
					RemoteConnector connect = (RemoteConnector) back;
					connect.init(url);
				} catch (ClassCastException e) {
					LOG.error("got unexpected ClassCastException: " + e.getMessage(), e);
					back = null;
				}
			}
		} else {
			LOG.warn("service url or facade was null! Can't create service impl.");
		}
		
		return back;
	}
}
