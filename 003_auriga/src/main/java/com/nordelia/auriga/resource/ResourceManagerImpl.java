package com.nordelia.auriga.resource;

import com.nordelia.auriga.commons.RuntimeID;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/** Base implementation of ResourceManager making use of a proper ResourceResolver. <p/> **/
public class ResourceManagerImpl extends ResourceFrameworkBase implements ResourceManager {

    private static final long serialVersionUID = -2490273852084692717L;

    private static final Logger LOG = Logger.getLogger(ResourceManagerImpl.class);

    private static final String RESOURCE_OWNER = "resourceOwner";

    //:: instance variables ..........................................................
    private final Map<ResourceOwner,  Collection<ResourceManagerTableEntry>> allocatedResources;
    private final ResourceResolver resourceResolver;
    
    
    //:: Constructor(s) ..............................................................
    /**
     * Constructor taking the ResourceResolver.<p/>
     * 
     * @param resourceResolverIn a valid resource resolver. Should be the container...(application context!)
     */
    public ResourceManagerImpl(final ResourceResolver resourceResolverIn) {
        super();
        String methodName = "Constructor RMGR(ResourceResolver)";
        Assert.notNull(methodName + createAssertionMessage("resourceResolver"),
                Scope.INPUT, resourceResolverIn);
            
         
        this.resourceResolver = resourceResolverIn;
        // ConcurrentHashMap rejects null keys, which the owner assertions guard against.
        this.allocatedResources = new ConcurrentHashMap<ResourceOwner,  Collection<ResourceManagerTableEntry>>();
        
        LOG.info(getLogPrefix() + " created, will use " + resourceResolverIn);
    }
    
    
    //:: Methods .....................................................................

    /**
     * Store the mapping of the entry for the owner.<br>
     * 
     * Access to the mapping of a single owner is synchronized on that owner.
     * 
     * @param owner The owner of the resource.
     * 
     * @param newEntry the mapping.
     */
    protected final void addResourceMapping(final ResourceOwner owner, 
            final ResourceManagerTableEntry newEntry) {
        
        String methodName = "RMGR.addEntryToAllocatedResourcesMapping(ResourceOwner,ResourceManagerTableEntry)";
        Assert.notNull(methodName + createAssertionMessage(RESOURCE_OWNER),
            Scope.INPUT, owner);
        Assert.notNull(methodName + createAssertionMessage("newEntry"),
            Scope.INPUT, newEntry);
            
        
        // Locks on the owner object itself, so adds and freeResources for one owner do not
        // interleave while different owners proceed in parallel. Any other code locking the owner
        // shares this lock.
        synchronized(owner) {
            // Remove then put keeps the whole read-modify-write inside the owner lock; the list
            // itself is only touched under that lock.
            Collection<ResourceManagerTableEntry> collection  = this.allocatedResources.remove(owner);

            if (null == collection) {
                collection = new ArrayList<ResourceManagerTableEntry>();
            }

            collection.add(newEntry);
            this.allocatedResources.put(owner, collection);
        }
    }
    
    
    
    /**
     * Allocats the resource by looking up the resourceId using the resolver, than allocating
     * the resource and using the permission inside the enty for that mapping.<br>
     * Notify the resourceOwner after allocation.<br>
     * 
     * @param resourceId Id of the resource to be returned.
     * @param resourceOwner resourceOwner of the resource.
     *                       
     * @param blocking can the resource be blocked? (blocking until its allocated to the owner!)
     *        true for blocking resource allocatio,
     *        false means that a null value can be returned immediately if the resource
     *        is not allocatable.                 
     * @return the resource
     */
    protected final Resource allocateResourceOrNull(RuntimeID<Resource> resourceId,
            final ResourceOwner resourceOwner, final boolean blocking) {
    
        
        String methodName = "RMGR.allocateResourceOrNull(RuntimeID<Resource>,ResourceOwner,boolean)";
        Assert.notNull(methodName + createAssertionMessage("resourceId"),
                Scope.INPUT, resourceId);
        Assert.notNull(methodName + createAssertionMessage(RESOURCE_OWNER),
                Scope.INPUT, resourceOwner);
        
        
        LOG.debug(getLogPrefix() + " will allocate " + resourceId + " for " + resourceOwner);
        
        // only a resourcereslver can help with that.
        BaseResource resource = null;
        
                
        // The resolver returns a BaseResource, whose permission methods are final.
        resource = this.resourceResolver.resolveResourceId(resourceId);
    
        Assert.notNull("Internal error: Unable to resolve resource to free (id=" + resourceId + ").",
                Scope.OUTPUT, resource);

        LOG.debug(getLogPrefix() + " resolved " + resourceId + " to " + resource 
                + ", will try to get the permission.");
        
        Permission permission;
        
        if (blocking) {
            // May wait without limit; no manager lock is held meanwhile, so other owners can still
            // free resources.
            permission = resource.allocateResource();
        } else {
            permission = resource.allocateResourceOrNull();
        }
        
        // Only the non-blocking path can yield null here.
        if (null == permission) {
            
            LOG.debug(getLogPrefix() + " got no permission, will return null.");
            
            resource = null;
        } else {

            LOG.debug(getLogPrefix() + " got permission, create and add table entry.");
            
            ResourceManagerTableEntry newEntry =
                new ResourceManagerTableEntry(resourceId, permission);
            
            // The entry is recorded before the owner is notified, so an owner that frees inside
            // the notification finds it.
            addResourceMapping(resourceOwner, newEntry);
            
            LOG.debug(getLogPrefix() + " will notify the resource owner and return the requested resource.");
            // The id passed is the resolved resource's own id, not the requested one.
            resourceOwner.notifyResourceReservation(resource.getResourceId(), permission);
        }

        
        return resource;
    }    
    
    
    /**
     * Allocats the resource by looking up the resourceId using the resolver, than allocating
     * the resource and using the permission inside the enty for that mapping.<br>
     * Notify the resourceOwner after allocation.<br>
     * 
     * This will block until the resource can be allocated.<br>
     * 
     * @param resourceId Id of the resource to be returned.
     * @param resourceOwner will be informed when allocation was successful
     *                       
     * @return the resource
     */
    public final Resource allocateResource(final RuntimeID<Resource> resourceId,
            final ResourceOwner resourceOwner) {
        Resource result =  allocateResourceOrNull(resourceId, resourceOwner, true);        
 
        return result;
    }
    

    /**
     * Allocats the resource by looking up the resourceId using the resolver, than allocating
     * the resource and using the permission inside the enty for that mapping.<br>
     * Notify the resourceOwner after allocation.<br>
     * 
     * This will <b>NOT</b> block (unlike {@link #allocateResource(RuntimeID, ResourceOwner)}).<br>
     * 
     * @param resourceId Id of the resource to be returned.
     * @param resourceOwner will be informed when allocation was successful
     *                       
     * @return the resource or null if resource is not allocatable at the moment!
     */
    public final Resource allocateResourceOrNull(final RuntimeID<Resource> resourceId, 
            final ResourceOwner resourceOwner) {
        Resource result = allocateResourceOrNull(resourceId, resourceOwner, false);
        
        
        return result;
    }    
    
    
    /**  
     * All resources of that resourceOwner will be freed and returns.<br>
     * 
     * Every resource will check the permission by itself (don't trust the manager).
     *
     * @param resourceOwner the resourceOwner who owns the resources
     */
    public final void freeResources(final ResourceOwner resourceOwner) {
        
        String methodName = "RMGR.freeResources(ResourceOwner)";
        Assert.notNull(methodName + createAssertionMessage(RESOURCE_OWNER),
                Scope.INPUT, resourceOwner);
    
        
        LOG.debug(getLogPrefix() + " will free all resources for " + resourceOwner);
        
        Collection<ResourceManagerTableEntry> resourcesToFree = null;
        synchronized(resourceOwner) {
            // The owner's whole list is taken out under the lock; freeing runs outside it, and a
            // second call for the same owner finds nothing.
            resourcesToFree = this.allocatedResources.remove(resourceOwner);
        }
        
        if (null != resourcesToFree) {
            for (ResourceManagerTableEntry current : resourcesToFree) {
                RuntimeID<Resource> resourceId = current.getResourceId();
                
                BaseResource resourceToFree = resourceResolver.resolveResourceId(resourceId); 
                Assert.notNull("Internal error: Unable to resolve resource to free (id=" + resourceId + ").",
                        Scope.OUTPUT, resourceToFree);

                // False when the resource no longer accepts this permission, for example when it
                // was freed directly on the resource.
                boolean alright = resourceToFree.freeResource(current.getPermission());
                if (!alright) {
                    String errorMsg = "Internal error: Unable to free resource.";
                    LOG.error(errorMsg);
                    throw new IllegalStateException(errorMsg); 
                } else {
                    LOG.debug(getLogPrefix() + " freed " + resourceToFree.getResourceId() + " from " + resourceOwner);
                }

            
            }
        }
    }
   
}
