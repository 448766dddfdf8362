package com.nordelia.auriga.resource;

import com.nordelia.auriga.commons.RuntimeID;

/**
 * ResourceManager can be used to allocate Resources and lock this for a single owner.<br>
 * 
 * Can be thought as something that wraps a cache.<br>
 */
public interface ResourceManager {
   
    /**
     * Tries to get the resource for the owner.<br>
     * 
     * If the resource is currently used this request will be blocking until the resource
     * can be returned.
     * 
     * @param resourceId Id of the resource to be returned.
     * @param resourceOwner resourceOwner of the resource.
     *                       
     * @return the resource
     */
    Resource allocateResource(RuntimeID<Resource> resourceId, ResourceOwner resourceOwner);


    /**
     * Tries to get the resource for the owner.<br>
     * 
     * If the resource is currently allocated by another user a NULL pointer will be returned.
     * 
     * @param resourceId Id of the resource to be returned.
     * @param resourceOwner will be informed when allocation was successful
     *                       
     * @return the resource or null if resource is not allocatable at the moment!
     */
    Resource allocateResourceOrNull(RuntimeID<Resource> resourceId, ResourceOwner resourceOwner);

    

    /**  
     * All resources of that resourceOwner will be freed and returns.<br>
     *
     * @param resourceOwner the resourceOwner who owns the resources
     */
    void freeResources(ResourceOwner resourceOwner);

    
      
   
}
