package com.nordelia.auriga.processor;

import com.nordelia.auriga.commons.RuntimeID;
import com.nordelia.auriga.resource.Permission;
import com.nordelia.auriga.resource.Resource;
import com.nordelia.auriga.resource.ResourceOwner;

/**
 * <p>The {@link ProcessContext} serves as envelope for user defined data types. In addition
 * the {@link ProcessContext} automatically contains process relevant information. See
 * {@link #getProcessID()} for further details.</p>
 *
 * <p>This data type is supposed to be extended to enrich the contextual content. Internal state
 * of commands is not affected at all within any implementation of this interface.</p>
 *
 */
public interface ProcessContext<KeyType,ValueType> {

    /**
     * @return The {@link Object} indexed before by the key parameter.
     */
    public ValueType getObject( KeyType key )
        throws FailureException;

    /**
     * @return The {@link Object} indexed before by the key parameter (or <code>null</code>).
     */
    public ValueType getObjectOrNull( KeyType key );

    /**
     * @return true if a valid {@link Object} indexed by the key parameter is within the context.
     */
    public boolean hasObject( KeyType key );

    /**
     * @return The obsolete {@link Object} (or <code>null</code>) indexed before by the key parameter.
     */
    public Object putObject( KeyType key, ValueType value );

    /**
     * Allows the {@link ProcessContext} to store which {@link Permission}
     * was requested for the resource, for future reference.
     *
     * @param resourceId Identifies the resource, that the Process requested permission for.
     * @param permission The requested permission, to operate with the requested resource.
     */
    public void addPermission(
        RuntimeID<Resource> resourceId, final Permission permission );

    /**
     * Extracts the previously added permission for given resource, from the
     * context.
     *
     * @param resourceId
     *
     * @return The permission which was added before, see {@link #addPermission(RuntimeID, Permission)}.
     */
    public Permission getPermissionOrNull(final RuntimeID<Resource> resourceId);

    /**
     * <p>Sets the id of the process, that is using this context.
     * The id should be retrieved using {@link ProcessImpl#getProcessID()}. This method
     * is supposed to be used by the Auriga innards only.</p>
     */
    public void notifyProcessID(final RuntimeID<ResourceOwner> processId);

    /**
     * @return The ID of the process which owns this context as property.
     *
     * @throws IllegalStateException If called before {@link #notifyProcessID(RuntimeID)}.
     */
    public RuntimeID<ResourceOwner> getProcessID()
        throws IllegalStateException;
}
