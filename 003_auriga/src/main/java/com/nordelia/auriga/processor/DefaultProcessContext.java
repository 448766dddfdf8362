/*
 * Keeps a process's named values and its per-resource permissions in two separate hash maps, and
 * each map is locked on itself for every read and write, so callers on different threads can share
 * one context. Values go in through putObject and come out through getObjectOrNull, getObject or
 * hasObject. The owning process ID is stored by notifyProcessID and must be set before
 * getProcessID is called.
 */
package com.nordelia.auriga.processor;

import com.nordelia.auriga.commons.RuntimeID;
import com.nordelia.auriga.resource.Permission;
import com.nordelia.auriga.resource.Resource;
import com.nordelia.auriga.resource.ResourceOwner;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.util.HashMap;
import java.util.Map;

/**
 * The default implementation of a ProcessContext.
 *
 */
public class DefaultProcessContext<KeyType,ValueType>
    implements ProcessContext<KeyType,ValueType> {

    private static final long serialVersionUID = 9130283837477284117L;

    /**
     * Holds the named values. putObject turns a null value into a removal, so values it stores are
     * never null.
     */
    private final Map<KeyType,ValueType> entries;

    /**
     * Holds one permission per resource ID. A second addPermission for the same ID replaces the
     * first.
     */
    private final Map<RuntimeID<Resource>,Permission> permissions;

    /**
     * Stays null until notifyProcessID is called. getProcessID refuses to return it while it is
     * null.
     */
    private RuntimeID<ResourceOwner> processId;

    public DefaultProcessContext() {
        super();
        entries = new HashMap<KeyType,ValueType>();
        permissions = new HashMap<RuntimeID<Resource>,Permission>();
    }

    /**
     * Starts from empty maps via this() and then copies every mapping of m in one locked step.
     */
    public DefaultProcessContext(final Map<? extends KeyType,? extends ValueType> m) {
        this();
        synchronized(entries){
            entries.putAll(m);
        }
    }

    private void assertKeyNotNull(final KeyType key){
        Assert.notNull("You have to specify a valid key.",
                       Scope.INPUT,
                       key);
    }

    /**
     *{@inheritDoc}
     */
    public final ValueType getObject(final KeyType key)
        throws FailureException{
        final ValueType result = getObjectOrNull(key);
        // A key mapped to null is treated the same as a missing key.
        if (null == result) throw new FailureException("no entry found for key '" + key + "'. available: ");
        return result;
    }

    /**
     * @param key The key specifies  the entrie's storage position.
     * If <code>value</code> is <code>null</code> then the entry stored under <code>key</code> is removed.
     *
     */
    public final Object putObject( final KeyType key, final ValueType value ){
        assertKeyNotNull(key);
        Object result = null;

        // A null value deletes the key rather than storing null. Either branch returns the
        // previous value, e.g. putObject(k, null) on k->5 returns 5 and k is then absent.
        if (null != value)
            synchronized(entries){
                result = entries.put(key, value);
            }
        else
            synchronized(entries){
                result = entries.remove(key);
            }

        return result;
    }

    public final void addPermission( final RuntimeID<Resource> resourceId, final Permission permission ){
        Assert.notNull("Null is an invalid input parameter, resourceId and permission are required.",
                       Scope.INPUT,
                       resourceId, permission);

        synchronized(permissions){
            permissions.put(resourceId, permission);
        }
    }

    public final Permission getPermissionOrNull(final RuntimeID<Resource> resourceId){
        Assert.notNull("Specify the resource id, you are retrieving the permission for.",
                       Scope.INPUT,
                       resourceId);
        Permission result = null;

        synchronized(permissions){
            result = permissions.get(resourceId);
        }

        return result;
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public final String toString(){
        StringBuffer builder = new StringBuffer("permissions: ");

        // The two maps are locked one after the other, not together, so a change made between the
        // two appends can show them at different moments.
        synchronized(permissions){
            builder.append(permissions);
        }

        builder.append(" entries: ");

        synchronized(entries){
            builder.append(entries);
        }

        return builder.toString();
    }

    /**
     *{@inheritDoc}
     */
    public final boolean hasObject(final KeyType key) {
        boolean result = false;

        // A null key gives false here instead of failing the key assertion used by getObjectOrNull
        // and putObject.
        if(null != key){
            synchronized(entries){
                result = entries.containsKey(key);
            }
        }

        return result;
    }

    /**
     *{@inheritDoc}
     */
    public final ValueType getObjectOrNull(final KeyType key){
        assertKeyNotNull(key);
        ValueType result = null;

        synchronized(entries){
            result = entries.get(key);
        }

        return result;
    }

    /**
     *{@inheritDoc}
     */
    public final RuntimeID<ResourceOwner> getProcessID() {
        // Fails until notifyProcessID has stored an ID.
        if(null == processId) throw new IllegalStateException("No process is assigned to this context.");
        return processId;
    }

    /**
     *{@inheritDoc}
     */
    public final void notifyProcessID(RuntimeID<ResourceOwner> processIdIn) {
        this.processId = processIdIn;
    }
}
