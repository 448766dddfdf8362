package com.nordelia.auriga.processor.impl;

import com.nordelia.GuardedBy;
import com.nordelia.Immutable;
import com.nordelia.Threadsafe;
import com.nordelia.auriga.processor.ProcessControl;
import com.nordelia.auriga.processor.ProcessorDictionary;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.util.concurrent.TimeUnit;

/**
 * Timeout information for a process execution. The timeout of the process control is taken
 * in milliseconds; if it is zero, the configured maximum timeout in seconds applies.
 */
@Immutable
@Threadsafe
public class TimeOut {

    @GuardedBy("final modifier")
    private final long time;
    @GuardedBy("final modifier")
    private final TimeUnit timeUnit;

    /**
     * Builds the object.
     *
     * @param controlInfo The process control to take as a base to set fix values on timeout.
     */
    public TimeOut(ProcessControl controlInfo) {
        Assert.notNull("Specify the process control information!", Scope.INPUT, controlInfo);
        long timeoutIn = controlInfo.getTimeout();
        TimeUnit timeUnitIn = TimeUnit.MILLISECONDS;
        // Only exactly zero is replaced. Example: 1500 gives 1500 ms, and 0 gives MAX_TIMEOUT
        // seconds. Negative values pass through unchanged as milliseconds.
        if (0 == timeoutIn) {
            timeoutIn = ProcessorDictionary.MAX_TIMEOUT.getValue();
            timeUnitIn = TimeUnit.SECONDS;
        }
        this.time = timeoutIn;
        this.timeUnit = timeUnitIn;
    }

    /**
     * Provides the amount of time to wait on a process termination.
     * @return The amount of time to wait.
     */
    public final long getTimeout() {
        return this.time;
    }

    /**
     * The time unit to measure the time specified by {@link #getTimeout()}.
     * @return The used time unit.
     */
    public final TimeUnit getTimeUnit() {
        return this.timeUnit;
    }
}
