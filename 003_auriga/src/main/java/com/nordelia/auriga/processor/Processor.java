package com.nordelia.auriga.processor;

import com.nordelia.auriga.commons.RuntimeID;
import com.nordelia.auriga.processor.impl.ResourceHandler;
import com.nordelia.auriga.resource.Resource;
import com.nordelia.auriga.resource.ResourceOwner;
import com.nordelia.auriga.resource.ResourceResolver;

import java.util.concurrent.TimeoutException;

/**
 * <p>A {@link Processor} has the master's role within Auriga:
 * it executes the commands within {@link Process}es and allocates resources.</p>
 *
 * @see #setResourceResolver(ResourceResolver)
 * @see #getResourceHandler()
 * @see #allocateResource(RuntimeID, RuntimeID)
 *
 */
public interface Processor {

    /**
     * Executes the given process and waits for its completion.
     */
    public void executeSynchronously( ProcessControl processControl )
        throws TimeoutException,
               FailureException;

    /**
     * Executes the given process without waiting for its completion.
     */
    public void executeAsynchronously( ProcessControl processControl );

    /**
     * @return True indicates that there are executing processes right now.
     */
    public boolean isWorking();

    /**
     * Notify a {@link ResourceResolver} about the underlying resources known within the environment
     * (Auriga instance).
     *
     * @throws IllegalStateException After a {@link ResourceResolver} already
     *                               has been registered.
     */
    public void setResourceResolver( ResourceResolver resolver )
        throws IllegalStateException;

    /**
     * @return A reserved {@link Resource} for following operations.
     */
    public Resource allocateResource(
        RuntimeID<Resource> resourceId, RuntimeID<ResourceOwner> user );

    /**
     * @return The {@link ResourceHandler} provides a comprehensive view to Auriga's internal
     *         {@link Resource}s.
     */
    public ResourceHandler getResourceHandler();
}
