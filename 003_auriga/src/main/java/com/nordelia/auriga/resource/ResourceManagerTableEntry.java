package com.nordelia.auriga.resource;

import com.nordelia.auriga.commons.RuntimeID;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import org.apache.log4j.Logger;

/** 
 * Every resourcEntry can be looked at as a entry in a (partial) cache.
 * Every entry does have exactly ONE resource and ONE permission.
 * This is simply to grant an atomic construct and to avoid unwanted state permission/resource
 * i.e. the data change after thread interleaving.
 */
public class ResourceManagerTableEntry extends ResourceFrameworkBase { 

    private static final long serialVersionUID = 5151915621395022308L;
    private static final Logger LOG = Logger.getLogger(ResourceManagerTableEntry.class);
    
    //:: instance variables ..........................................................
    private final RuntimeID<Resource> resourceId;
    /**
     * Held as the exact instance returned by the resource, because BaseResource matches
     * permissions by identity.
     */
    private final Permission permission;
    
    
    //:: Constructor(s) ..............................................................

    /**
     * Create new entry for (cache-like) mapping of permission and resource (every owner 
     * can have multiple entries for [different] resources and their permissions).
     *  
     * @param resourceIdIn the id of the resource to be used
     * @param permissionIn the permission of that resource
     */
    public ResourceManagerTableEntry(final RuntimeID<Resource> resourceIdIn,
            final Permission permissionIn) {
        super();
        
        String methodName = "Constructor ResourceManagerTableEntry(String, Permission)";
        Assert.notNull(methodName + createAssertionMessage("resourceId"),
                Scope.INPUT, resourceIdIn);
        Assert.notNull(methodName + createAssertionMessage("permission"),
                Scope.INPUT, permissionIn);
            
        // Both fields are final and set once, so the resource id and its permission always travel
        // together and never change after construction.
        this.resourceId = resourceIdIn;
        this.permission = permissionIn;
        
        LOG.debug(getLogPrefix() + " created, " + resourceIdIn + " is accessible with " + permissionIn);        
    }
    
    
    //:: Methods .....................................................................
    /**
     * Return the permission beloging to that entry.<br>
     * 
     * @return the permission held by that entry!
     */
    public final Permission getPermission() {
        // Returns the same instance; freeResource needs exactly this object.
        return this.permission;
    }


    /**
     * Return the id of that resource.
     * 
     * @return the id of the resource
     */
    public final RuntimeID<Resource> getResourceId() {
        return this.resourceId;
    }
    
}
