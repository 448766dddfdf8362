/*
 * Builds the threads for the processor's two pools, adding to each default thread name a suffix
 * that a constructor flag picks, synchronous or asynchronous.
 */
package com.nordelia.auriga.processor.impl;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

class ProcessorThreadFactory implements ThreadFactory {
    private static final Logger LOG = Logger.getLogger(ProcessorThreadFactory.class);
    /** Base name for asynchronous threads. */
    private static final String AYNCHRONOUS_THREAD_NAME =
        "Aynchronous processor thread";
    /** Base name for synchronous threads. */
    private static final String SYNCHRONOUS_THREAD_NAME =
        "Synchronous processor thread";
    /**
     * Static, so both pool factories share it; it is never decremented and counts threads created,
     * not threads alive, and it feeds only the debug log.
     */
    private static volatile AtomicLong threadCount = new AtomicLong();
    private final boolean synchronous;

    ProcessorThreadFactory(boolean synchronousIn) {
        this.synchronous = synchronousIn;
    }
    /*
     * (non-Javadoc)
     * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
     */
    public Thread newThread(Runnable runnable) {
        long value = threadCount.incrementAndGet();
        LOG.debug("ProcessorThreadFactory.newThread(). Current counter shows: " + value);
        Thread thread = new Thread(runnable);
        // A synchronous thread is named like "Thread-7 Synchronous processor thread".
        StringBuilder threadName = new StringBuilder(thread.getName());
        threadName.append(" ");
        if (this.synchronous) {
            threadName.append(SYNCHRONOUS_THREAD_NAME);
        } else {
            threadName.append(AYNCHRONOUS_THREAD_NAME);
        }
        thread.setName(threadName.toString());
        return thread;
    }
}
