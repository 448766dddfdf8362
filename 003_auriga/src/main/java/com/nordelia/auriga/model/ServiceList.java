package com.nordelia.auriga.model;

import java.net.InetAddress;
import java.util.Map;
import java.util.Properties;

/**
 * This class stores automatically discovered services.
 */
public interface ServiceList {

    /**
     * If a service managed by this list emits available service messages,
     * then the receiver of this message has to add it directly using this method.
     *
     * @param originator The origin of this message, e.g. the IP of a consumer.
     *
     * @param content The content of the service message.
     */
    public void add(InetAddress originator,
                    Properties content);

    /**
     * Retrieves content of all registered services, keyed by their originators.
     * @return The service contents mapped by originator.
     */
    public Map<InetAddress,Properties> getAll();
}
