package com.nordelia.auriga.resource;

import com.nordelia.auriga.commons.RuntimeID;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Base resource that can be used as is or as foundation for user-defined resources.<p><br>
 * 
 * Resources can be controlled by a finite amount of tokens. Allocating/freeing will be done
 * by using "permission"s which can be understood as tokens in that sense.<br>
 * Permissions become valid by allocating the resource (returning the permission), and
 * will get invalid only by freeing the resource. Permissions are not resource-bound.<p><br>
 * 
 * The resource allocation can be done in blocking and NON-blcoking fashion.<br>
 * The latter needs manual management (polling until success), the former will be blocked
 * until an owner gives up the resource again.<p><br>
 * 
 * Note that this class is THREAD-SAFE:<br>
 * 
 * All methods that interact with the shared permission collection (which does ensure blocking
 * of requiring resources) are synchronized. This is resolving any concurrency issues, like
 * 
 * - duplicate permissions: If there is one available it can be only granted to one consumer
 * - interleaving allocation of different valid permissions in terms of number of permissions
 *   below zero (where the number of allocations must be smaller than amount of available 
 *   resources)
 *      
 * The only potential bottleneck is the fairness of permission allocation.<br>
 * ...all permissions are treated equally during access checks.<p>
 * 
 * 
 */
public abstract class BaseResource
                    extends ResourceFrameworkBase
                    implements Resource {
    
    
    /**
     * Equality is by identity, so remove and contains only match the exact instance handed out by
     * an allocation.
     */
    private static class PermissionToDeliver implements Permission {
        public PermissionToDeliver() {
            super();
        }
    }

    //:: bare constants ..............................................................
    private static final Logger LOG = Logger.getLogger(BaseResource.class);
    
    private static final String MSG_DEBUG_ATTEMPT = 
        " handle allocation attempt.";
    private static final String MSG_DEBUG_GRANT =
        " grant access, permission: ";
    private static final String MSG_ERROR_TIMEOUT =
        " got unexpected InterruptedException during resource allocation: ";
    private static final String MSG_EX_TIMEOUT =
        "Unexpected exception during (perhaps blocking) resource allocation.";

    //:: Instance variables ..........................................................
    // thread safe, thread safe access to set.
    private Collection<Permission> currentValidPermissions = null;
    /**
     * Each token stands for one free slot; the strings themselves carry no meaning, only their
     * count.
     */
    private BlockingQueue<String> tokens; 

    private RuntimeID<Resource> resourceId;
    
    
    //:: Constructor(s) ..............................................................
    /**
     * Construct a base resource allowing the given number of concurrent users.<br>
     * After getting initialized a log info message is printed.<br>
     * 
     * @param maxConcurrentResourceUsers The number of allocations to grant at once.
     *                                   If your value is 2 then two users can lock it at once,
     *                                   every other will wait until a permission is freed.
     */
    public BaseResource(int maxConcurrentResourceUsers) {
        super();
        initResource(maxConcurrentResourceUsers);
        LOG.info(getLogPrefix() + " initialized as resource.");
    }
    
    
    /** Same as {@link BaseResource#BaseResource(int)} ({@code maxConcurrentResourceUsers=1}).*/
    public BaseResource() {
        this(1);
    }

    
    //:: Methods .....................................................................
    //::: initalisation .........................................................
    private void initResource(int maxConcurrentResourceUsers) {
        this.resourceId = RuntimeID.createID("Resource ID (hold within BaseResource)");
        // Synchronized so the list is published under the same lock that every later access uses.
        synchronized (this) {
            this.currentValidPermissions = new ArrayList<Permission>();
        }
        
        // Capacity equals the user limit, so freeResource can never push the token count above it.
        // A limit of zero or less makes ArrayBlockingQueue throw IllegalArgumentException.
        this.tokens = new ArrayBlockingQueue<String>(maxConcurrentResourceUsers);
        
        // one token per concurrent user
        for(int i = 0; i < maxConcurrentResourceUsers; i++) {
            // Fills the queue, so a limit of 2 allows two allocations before the third blocks or
            // gets null.
            this.tokens.offer("the initial token for the first owner");
        }
    }
    
    
    //::: API methods ...........................................................
    /**
     * Allocates the resource and blocks if the resource is currently used by someone!<br>
     * If you get the permission the resource is locked and you are the owner of the Permission.<br>
     * To give up the resource call freeResource using THIS permission!<br>
     * <br>
     * After that the resource can be allocated by another resourceOwner!<p><br>
     * 
     * @return new Permission oh that resource, is a "real" permission after this method finished
     *         e.g this Permission has to be freed after use!<br>
     *         This method will block until the resource can be returned.<br>
     */
    public final Permission allocateResource() {
        
        Permission result = new PermissionToDeliver();
        try {
            LOG.debug(getLogPrefix() + MSG_DEBUG_ATTEMPT);
            // Waits without limit. The token is taken before the permission is registered, so a
            // valid permission always stands for a held token.
            this.tokens.take();
            LOG.debug(getLogPrefix() + MSG_DEBUG_GRANT + result);
        } catch (InterruptedException e) {
            LOG.error(getLogPrefix() + MSG_ERROR_TIMEOUT + e.getMessage(), e);
            // On interrupt no token was taken and no permission registered.
            throw new IllegalStateException(MSG_EX_TIMEOUT, e);
        }

        synchronized(this) {
            this.currentValidPermissions.add(result);
        }

        return result;
    }

    
    /**
     * Allocates the resource, returns null in case it is not allocatable.<br>
     * 
     * @return new Permission of that resource, is a "real" permission after this method finished
     * e.g this Permission has to be freed after use.<br>
     * Can be NULL if the resource is not allocatable by now!
     * 
     * @see #allocateResource()
     */
    public final Permission allocateResourceOrNull() {

        Permission result = new PermissionToDeliver();
        
        try {
            LOG.debug(getLogPrefix() + MSG_DEBUG_ATTEMPT);
            // With a zero timeout this returns at once, and returns null when every token is
            // taken.
            String value = this.tokens.poll(0, TimeUnit.NANOSECONDS);
            
            if(null != value) {
                LOG.debug(getLogPrefix() + MSG_DEBUG_GRANT + result);
                synchronized(this) {
                    this.currentValidPermissions.add(result);
                }

            } else {
                LOG.debug(getLogPrefix() + "access denied");
                // No token was taken, so there is nothing to free.
                result = null;
            }
            
            return result;
            
        } catch (InterruptedException e) {
            LOG.error(getLogPrefix() + " got unexpected InterruptedException during resource allocation: ", e);
            throw new IllegalStateException(
                "Unexpected exception during (perhaps blocking) resource allocation.", e);
        }
    }

    
    /**
     * Free the resource.<br>
     * The permission has to be valid, there will be a log message when
     * freeing by a invalid permission.<br>
     * <br> 
     * If the Permission is freeable the permission will become invalid.<br> 
     * The next call with the same parameter will return false!<br>
     * 
     * @param permission the permission which has to be valid by now to free the resource.<br>
     * @return true if the permission has been valid and the resource is freed now.
     */
    public final boolean freeResource(Permission permission) {
        boolean result = false;
        
        synchronized(this) {
            // Removal under the lock lets a permission free at most once; a second call returns
            // false and adds no token.
            result = this.currentValidPermissions.remove(permission);
        }
        
        if (result) {
            LOG.debug(getLogPrefix() + " will free myself, old permission: " + permission);
            // Offered outside the lock; it cannot fail for capacity because the removed permission
            // held a token.
            this.tokens.offer("the token for the next owner...");
        } else {
            LOG.info(getLogPrefix() + " was not able to free this permission: " + permission);    
        }
        
        return result;
    }
    
    

    /**
     * Track your resources by the resource id.<br>
     * 
     * @return The ID of that resource.
     */
    public RuntimeID<Resource> getResourceId() {
        return this.resourceId;
    }
    
    
    /**
     * Checks the permission and returns true if it is still valid.<br>
     * 
     * @param permission the permission to use
     * @return true if the permission is valid and the resource can be used
     */
    protected final boolean isValid(Permission permission) {
        final String methodName = "BaseResource.isValid(Permission)";
        
        Assert.notNull(methodName + createAssertionMessage("permission"),
                Scope.INPUT, permission);
        
        boolean result = false;
        
        synchronized(this) {
           result = this.currentValidPermissions.contains(permission);
        }
        
        LOG.debug(getLogPrefix() + " validates " + permission + " - will return " + result);
        
        return result;
    }
    
    
    
}
