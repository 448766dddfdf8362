/*
 * Holds the tuning numbers for the processor's thread pools, queue and timeout. Each constant
 * pairs a system property name with a default. The first getValue call looks the number up through
 * PropertyTool, and later calls reuse that cached result.
 */
package com.nordelia.auriga.processor;

import com.nordelia.auriga.commons.PropertyTool;

public enum ProcessorDictionary {

    INITIAL_SYNC_CORE_THREAD_COUNT("com.nordelia.auriga.processor.pool.sync.coresize",
                            8),
    INITIAL_ASYNC_CORE_THREAD_COUNT("com.nordelia.auriga.processor.pool.async.coresize",
                             5),
    MAX_THREAD_COUNT("com.nordelia.auriga.processor.pool.maxthreads",
                     150),
    QUEUE_ESCALATION_LIMIT("com.nordelia.auriga.processor.pool.escalation.queuelimit",
                           100),
    THREAD_POOL_ESCALATION_INCREASE("com.nordelia.auriga.processor.pool.escalation.poolincrease",
                                    5),
    QUEUE_SIZE("com.nordelia.auriga.processor.pool.queuesize",
               2000),
    MAX_TIMEOUT("com.nordelia.auriga.processor.max-timeout",
                20);
    
    private final String systemPropertyName;

    /**
     * Holds the default until the first getValue call, then holds the looked-up result.
     */
    private int value;

    private boolean performedPropertyCheck;

    private ProcessorDictionary(String systemPropertyNameIn,
                                int defaultValue){
        this.systemPropertyName = systemPropertyNameIn;
        this.value = defaultValue;
    }

    public final int getValue(){
        int result;
        // Locks on the constant itself so that, even with concurrent callers, the lookup runs only
        // once. For example, MAX_THREAD_COUNT hands its name and 150 to
        // PropertyTool.getInitialValue once and keeps whatever it returns. Property changes made
        // after that first call are not seen.
        synchronized(this){
            if(!this.performedPropertyCheck){
                this.value =
                    PropertyTool.getInitialValue(this.systemPropertyName,
                                                 this.value);
                this.performedPropertyCheck = true;
            }
            result = this.value;
        }
        return result;
    }

    public final String getPropertyName(){
        return this.systemPropertyName;
    }
}
