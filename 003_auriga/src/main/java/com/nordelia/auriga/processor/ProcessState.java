package com.nordelia.auriga.processor;

/**
 * Describes the possible states a {@link Process} can have.
 *
 * <p>{@link ProcessState} is used by {@link Processor}, which executes it.</p>
 *
 */
public enum ProcessState {

    /**
     * The process is currently working (its commands).
     */
    WORKING,

    /**
     * The process has finished execution of all its commands, regularly.
     */
    FINISHED,

    /**
     * The user defined timeout has been reached and the process has been
     * interrupted by the application.
     */
    TIMEOUT,

    /**
     * An internal error has been reported to the process.
     */
    ERROR,

    /**
     * <p>The process has not yet been started.</p>
     * <p>This is important to be able to recognize whether commands must be
     * executed {@link Command#execute(ProcessContext)} or
     * {@link Command#rollBack(ProcessContext)}.</p>
     */
    WAITING_TO_RUN;

}
