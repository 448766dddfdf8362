package com.nordelia.auriga.processor.impl;

import com.nordelia.GuardedBy;
import com.nordelia.Threadsafe;
import com.nordelia.auriga.commons.AurigaLogger;
import com.nordelia.auriga.commons.LogLevel;
import com.nordelia.auriga.commons.RuntimeID;
import com.nordelia.auriga.resource.Resource;
import com.nordelia.auriga.resource.ResourceManager;
import com.nordelia.auriga.resource.ResourceManagerImpl;
import com.nordelia.auriga.resource.ResourceOwner;
import com.nordelia.auriga.resource.ResourceResolver;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * If a process is registered for execution, it can be registered here.
 * Each registered process enables the handler to arbitrate resource requests for that process.
 * 
 */
@Threadsafe
public class ResourceHandler extends ProcessorFrameworkBase {

    private static final AurigaLogger LOG = new AurigaLogger(ResourceHandler.class);

    /**
     *  An item of the resource handler map.
     *
     */
    private static final class ResourceHandlerItem {
        private final ProcessImpl process;
        /** a counter how often the process is registered.  */
        private int counter;

        /**
         * Builds an instance.
         * @param process The process the instance should represent.
         */
        ResourceHandlerItem(ProcessImpl process) {
            Assert.notNull(Scope.INPUT, process, "Specify the process to represent.");
            this.counter = 0;
            this.process = process;
        }

        /**
         * The counter has no lock of its own. Every access happens while the processMap lock is
         * held.
         */
        void notifyRegistration() {
            this.counter++;
        }

        /**
         * True once the counter reaches zero or below, that is, on the last matching
         * deregistration.
         */
        boolean notifyUnregistration() {
            this.counter--;
            boolean thatsIt = (0 >= this.counter);
            return thatsIt;
        }

        ProcessImpl getProcess() {
            return this.process;
        }
    }

    /** The registered processes having a relation to the resources. */
    @GuardedBy("processMap")
    private final Map<RuntimeID<ResourceOwner>, ResourceHandlerItem> processMap;
 
    /** The resource manager. */
    @GuardedBy("resourceManagerLock")
    private ResourceManager resourceManager;
    private final Object resourceManagerLock = new Object();

    /** Default construction. */
    public ResourceHandler() {
        this.processMap = this.createMap();
    }

   /**
    * Retrieves or creates the item for a process to initialize.
    * @param process The process the item for whom to search.
    * @return A corresponding resource handler item.
    */
   private ResourceHandlerItem getResourceHandlerItem(ProcessImpl process) {
     // Must run under the processMap lock. An existing item is removed here and put back by the
     // caller, so other threads must not observe the gap. An existing item keeps its original
     // process; the argument then only supplies the key.
     RuntimeID<ResourceOwner> key = process.getProcessID();
     ResourceHandlerItem result;
     if (this.processMap.containsKey(key)) {
         result = this.processMap.remove(key);
     } else {
         result = new ResourceHandlerItem(process);
     }
     return result;
   }

  /**
    * Registers a process at a resource handler. The process is registered as long 
    * as {@link #deregisterProcess(RuntimeID)} was called for that process as often as 
    * this register method was called 
    * (otherwise, resources might become invalid for a not registered process!).
    * @param process The process that needs access to the resources. Must not be null.
    * @throws IllegalStateException if the id of the process to register is null.
    */
    public final void registerProcess(ProcessImpl process) throws IllegalStateException {
        final String methodName = "ResourceHandler.registerProcess(ProcessImpl)";
        LOG.logMethodInvocation(LogLevel.DEBUG, methodName, process);
        Assert.notNull("Specify the process to register!", Scope.INPUT, process);
        RuntimeID<ResourceOwner> key = process.getProcessID();
        // The map is a ConcurrentHashMap, which rejects null keys, so a null id is reported before
        // the map is touched.
        if (null == key) {
            throw new IllegalStateException("Here is a process having a null id. Check input assertions!");
        }
        synchronized (this.processMap) {
            ResourceHandlerItem item = getResourceHandlerItem(process);
            item.notifyRegistration();
            this.processMap.put(key, item);
        }
        LOG.log(LogLevel.DEBUG, methodName, " registers process ", process, " for this key: ", key);
    }

   /**
    * De-registers a process from the resource handler.
    * @param id The runtime id of the process for which to unregister.
    */
   public final void deregisterProcess(RuntimeID<ResourceOwner> id) {
       final String methodName = "ResourceHandler.deregisterProcess(RuntimeID <ResourceOwner>)";
     LOG.logMethodInvocation(LogLevel.DEBUG, methodName, id);
     Assert.notNull("Specify the id of the process to unregister!", Scope.INPUT, id);
     synchronized (this.processMap) {
         // The item is removed and put back only while still registered, all under one lock.
         ResourceHandlerItem item = this.processMap.remove(id);
         if (null == item) {
             throw new IllegalStateException("Unable to unregister process " + id + " - not found.");
         }
         boolean thatsIt = item.notifyUnregistration();
         ProcessImpl process = item.getProcess();
         if (thatsIt) {
             // Lock order is processMap, then resourceManagerLock. allocateResource releases
             // processMap first, so the locks never nest the other way.
             synchronized (this.resourceManagerLock) {
                 // Without a resource manager nothing is freed.
                 if (null != this.resourceManager) {
                     this.resourceManager.freeResources(process);
                 }
             }
         } else {
             this.processMap.put(process.getOwnerId(), item);
         }
         LOG.log(LogLevel.DEBUG, methodName, " deregisters process with id ", id, " one time. Removed registration: ", thatsIt);
     }
   }

    public void setResourceResolver(ResourceResolver resolver) throws IllegalStateException {
        Assert.notNull("Specify the resource resolver to set.", Scope.INPUT, resolver);
        synchronized (this.resourceManagerLock) {
            if (null != this.resourceManager) {
                // The resolver can be set only once. Any second call throws, even with the same
                // resolver.
                throw new IllegalStateException("Unable to overwrite the resource resolver.");
            }
            this.resourceManager = new ResourceManagerImpl(resolver);
        }
        LOG.log(LogLevel.INFO, "Set the resource resolver: ", resolver);
    }

   /**
     * Allocates a resource, creates it if necessary. A resource is allocated by a specific
     * process. This is a short time allocation. From the point of view of a process, it allocates
     * a resource by information retrieved from the referenced process. For other processes, this
     * very same resource appears as free. If a resource is (to be) allocated by a process, the
     * resource allocation information for as well for the resource as for the process will
     * remain as long as the resource is needed by the process or some code executed by that process.
     *
     * @param resourceId Identifies the resource to allocate.
     * @param processId The id of the process that wants to allocate the resource.
     * @return A managed instance of the resource.
     */
    public final Resource allocateResource(RuntimeID<Resource> resourceId,
            RuntimeID<ResourceOwner> processId) {
        Assert.notNull("Specify the ids of the resource and the process.", Scope.INPUT,
                resourceId, processId);
        ProcessImpl process;
        synchronized (this.processMap) {
            ResourceHandlerItem item = this.processMap.get(processId);
            // The process must be registered; an unknown id fails here.
            Assert.notNull("Unable to resolve process " + processId, Scope.OUTPUT, item);
            process = item.getProcess();
        }
        Resource result;
        // Taken only after the processMap lock has been released.
        synchronized (this.resourceManagerLock) {
            Assert.notNull("Unpossible to allocate any resource as long as no resource resolver is set.", Scope.OUTPUT, this.resourceManager);
            result = this.resourceManager.allocateResource(resourceId, process);
        }
        return result;
    }
    
    @SuppressWarnings("unchecked")
    protected final <KeyType, ValueType> Map<KeyType, ValueType> createMap() {
        // ConcurrentHashMap accepts neither null keys nor null values.
        Map<KeyType, ValueType> result =
            new ConcurrentHashMap<KeyType, ValueType>();
        return result;
    }
}
