package com.nordelia.auriga.processor.impl;

import com.nordelia.GuardedBy;
import com.nordelia.Threadsafe;
import com.nordelia.auriga.commons.RuntimeID;
import com.nordelia.auriga.processor.Command;
import com.nordelia.auriga.processor.FailureException;
import com.nordelia.auriga.processor.ProcessContext;
import com.nordelia.auriga.processor.ProcessControl;
import com.nordelia.auriga.processor.ProcessState;
import com.nordelia.auriga.resource.Permission;
import com.nordelia.auriga.resource.Resource;
import com.nordelia.auriga.resource.ResourceOwner;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * <p>{@link ProcessImpl} instances should be instantiated using {@link ProcessFactory}.
 * The first call executes the commands; any further call rolls back the
 * commands executed so far.</p>
 *
 */
@Threadsafe
public class ProcessImpl extends ProcessorFrameworkBase
    implements ResourceOwner, Callable<ProcessState> {

    @GuardedBy("final modifier")
    private static final long serialVersionUID = 6509519261036577425L;

    @GuardedBy("final modifier")
    private static final Logger LOG = Logger.getLogger(ProcessImpl.class);

    @GuardedBy("final modifier")
    private final Command[] commands;
    @GuardedBy("final modifier")
    private final RuntimeID<ResourceOwner> id;

    @GuardedBy("final modifier")
    private final ProcessContext<?,?> processContext;

    /**
     * @see Monitor#state
     */
    @GuardedBy("monitors.state")
    private ProcessState state = ProcessState.WAITING_TO_RUN;

    /**
     * Released once executeCommands ends, normally or by an exception. rollBack waits on it so
     * undoing does not start while commands still run.
     */
    @GuardedBy("final modifier")
    private final CountDownLatch executionReadyLatch = new CountDownLatch(1);

    /**
     * Determines and enforces the time constraints for rollback execution.
     */
    @GuardedBy("final modifier")
    private final TimeOut timeOut;

    /**
     * This counter counts the commands that have been executed successfully.
     */
    @GuardedBy("volatile modifier")
    private volatile int commandCounter = 0;

    /**
     * Indicates whether the process currently should interrupt.
     */
    @GuardedBy("volatile modifier")
    private volatile boolean interrupted;

   /**
    * Human readable name of this process, for log output.
    */
    @GuardedBy("final modifier")
    private final String processName;

    /**
     * Synchronization objects to discriminate behaviour protection into consistent regions.
     */
    @GuardedBy("final modifier")
    private final Monitor monitors = new Monitor();

    /**
     * The thread which executes the commands of this process is stored here.
     */
    @GuardedBy("monitors.owner")
    private Thread ownerThread;


    /**
     * <p>The monitors can be treated as classification of managed
     * attributes.</p>
     */
    private static final class Monitor{

        /**
         * Synchronizes behaviour involving state and computations through it.
         */
        private final Object state = new Object();

        /**
         * Synchronizes behaviour involving {@link #executeCommands()}.
         */
        private final Object execute = new Object();

        /**
         * Synchronizes behaviour involving {@link #rollBack()}.
         */
        private final Object rollback = new Object();

        /**
         * Synchronizes behaviour involving {@link #ownerThread}.
         */
        private final Object owner = new Object();


        protected Monitor(){}
    }

    /**
     * @param processControl All the settings specified in this
     * {@link ProcessControl} objects are regarded by this process.
     */
    public ProcessImpl(ProcessControl processControl){
        // The cast passes the commands themselves as the varargs arguments, instead of the array
        // as a single one.
        Assert.notNull(Scope.INPUT, (Object[]) processControl.getCommands());
        Assert.notNull(Scope.INPUT, processControl.getProcessContext());

        this.commands = processControl.getCommands();
        this.processContext = processControl.getProcessContext();
        // Bounds how long a rollback waits for execution to end.
        this.timeOut = new TimeOut(processControl);
        this.id = RuntimeID.createID("Generated process ID");
        // The simple name of the control class, e.g. ControlInfo for factory-made processes, is
        // used as the thread name suffix.
        this.processName = processControl.getClass().getSimpleName();

        LOG.debug(getLogPrefix()+" created, assigned with "+processControl);
    }

    private ProcessState getState(){
        ProcessState result;

        synchronized(monitors.state){
            result = state;
        }

        return result;
    }

    /**
     * @see {@link #getOwnerId()}.
     * @return The auto-generated ID of this process.
     */
    public final RuntimeID<ResourceOwner> getProcessID() {
        return this.id;
    }

    /**
     * <p>Simple auto-generated unique ID of the process.</p>
     *
     * <p>The owner ID is never changing for an instance of {@link ProcessImpl}.</p>
     */
    public final RuntimeID<ResourceOwner> getOwnerId(){
        return this.id;
    }

    /**
     *{@inheritDoc}
     */
    public final void notifyResourceReservation(
            RuntimeID<Resource> resourceId,
            Permission permission){
        Assert.notNull(
                "Callback method invoked with invalid parameters.",
                Scope.INPUT,
                resourceId, permission);
        processContext.addPermission(resourceId, permission);
    }

    /**
     * The complete management of the state attribute is hidden behind this
     * method.
     */
    private void setState(ProcessState stateIn){

        synchronized(monitors.state){
            state = stateIn;
        }
    }

    /**
     * <p>
     * This method is coordinating the {@link Command}s within the {@link Process}.
     * If the process is still waiting to run, its commands are executed,
     * otherwise they are rolled back.
     * </p>
     */
    public final ProcessState call()
        throws FailureException
    {
        // Saved so the finally block restores the pool thread's own name after the suffix was
        // appended.
        final String threadName =
            Thread.currentThread().getName();
        LOG.debug("ProcessImpl.call()");

        ResourceHandler resourceHandler =
            ProcessorImpl.getInstance().getResourceHandler();

        try{
            // Deregistered in the finally block, even when a command throws.
            resourceHandler.registerProcess(this);
            // Only a process still WAITING_TO_RUN executes. A call in any other state, such as
            // WORKING, FINISHED, TIMEOUT or ERROR, rolls back instead.
            if(isWaitingToRun()){
                // Recorded only for execution, so a timeout interrupts the executing thread, not a
                // rolling back one.
                setOwnerThread();
                setCurrentThreadName(threadName+"-"+processName);
                executeCommands();
            } else {
                setCurrentThreadName(threadName+"-"+processName+"-ROLLBACK");
                rollBack();
            }
            LOG.debug("finished execution.");
        }catch(InterruptedException exception){
            // Only the latch wait in rollBack throws InterruptedException.
            throw new FailureException(
                    "The process has been interrupted.",
                    exception);
        }finally{
            setCurrentThreadName(threadName);
            resourceHandler.deregisterProcess(id);
        }

        return getState();
    }

    /**
     * Caches the thread currently executing this process containing object.
     */
    private void setOwnerThread(){

        synchronized(monitors.owner){
            this.ownerThread = Thread.currentThread();
        }
    }

    /**
     * @param newName Assigned to the current thread, replacing the original.
     */
    private void setCurrentThreadName(String newName){
        Assert.notEmpty("Specify a valid name for the worker thread.",
                        Scope.INPUT,
                        newName);

        Thread.currentThread().setName(newName);
    }

    /**
     * @return True if we are still waiting to get executed.
     */
    private boolean isWaitingToRun(){
        boolean result = false;
        if(ProcessState.WAITING_TO_RUN == getState())
            result = true;
        return result;
    }

    /**
     * Marks this process as timed out and interrupts its executing thread.
     */
    public final void notifyOnTimeout(){
        LOG.debug("ProcessImpl.notifyOnTimeout()");
        // TIMEOUT makes isWorking false, so no further command starts even if the running one
        // ignores the interrupt.
        setState(ProcessState.TIMEOUT);
        interruptProcess();
    }

    /**
     * A resource which has been registered previously to this instance may
     * report an unrecoverable error to it.
     */
    public final void notifyOnError(){
        LOG.debug("ProcessImpl.notifyOnError()");
        // Stops the loop before the next command but, unlike a timeout, does not interrupt the
        // running one.
        setState(ProcessState.ERROR);
    }

    private void executeCommands()
        throws FailureException{
        synchronized(monitors.execute){
            LOG.debug("ProcessImpl.executeCommands()");

            try{
                setState(ProcessState.WORKING);

                // Checked before each command only. A command that is already running is stopped
                // only by the thread interrupt.
                while(commands.length > commandCounter &&
                      isWorking() &&
                      !interrupted){

                    LOG.debug(getLogPrefix()+" executes command "+commandCounter);

                    final Command current = commands[commandCounter];

                    // If this throws, the counter is not advanced, so the failing command is not
                    // rolled back later and the state stays WORKING.
                    current.execute(processContext);

                    // The field is volatile, so the thread running rollBack sees how many commands
                    // completed.
                    commandCounter++;
                }

                setState(ProcessState.FINISHED);
            }finally{
                // Released in finally so that, when a command throws, a waiting rollback is not
                // held until its timeout.
                executionReadyLatch.countDown();
            }
        }
    }

    public final boolean isWorking(){
        boolean result = false;

        // A process that has not yet started counts as working.
        if( ProcessState.WORKING == getState() ||
            ProcessState.WAITING_TO_RUN == getState())
            result = true;

        return result;
    }

    public final boolean isWorkingOrFinished(){
        boolean result = isWorking();
        result |= ProcessState.FINISHED == getState();

        return result;
    }

    /**
     * <p>Waits for the execution to end, at most for the timeout, and then
     * rolls back the executed commands in reverse order.</p>
     */
    private void rollBack()
        throws InterruptedException{
        synchronized(monitors.rollback){

            LOG.debug("ProcessImpl.rollBack()");
            LOG.warn(getLogPrefix()+" has to roll back.");

            // Proceeds when the latch is released or the timeout elapses, whichever comes first.
            // The result of the wait is not used.
            executionReadyLatch.await(
                    timeOut.getTimeout(),
                    timeOut.getTimeUnit());

            LOG.warn(getLogPrefix()+" starts rolling back.");
            // Runs in reverse order over completed commands only: with commandCounter 3, commands
            // 2, 1 and 0 are rolled back. The interrupt flag stops this loop too.
            for(int j=commandCounter-1;j>=0 && !interrupted;j--){
                final Command current = commands[j];
                LOG.debug(getLogPrefix()+" rolls back command "+j);
                current.rollBack(processContext);
            }
        }
    }

    /**
     * <p>Marks this process as interrupted and interrupts its executing thread.
     * No further commands are executed or rolled back afterwards.</p>
     */
    public final void interrupt(){
        LOG.debug("ProcessImpl.interrupt()");

        // Set before the thread is interrupted, so both loops see the flag at their next check.
        interrupted = true;

        interruptProcess();
    }

    private void interruptProcess(){
        synchronized(monitors.owner){
            // Null before execution began, in which case no thread is interrupted.
            if(null != ownerThread){
                ownerThread.interrupt();
            }
        }
    }

    public final String getName() {
        final String name = "ProcessImpl having ownerId="
               + this.getOwnerId() + " and toString()="
               + super.toString();
        return name;
    }

    @Override
    public final String toString() {
        StringBuffer result = new StringBuffer("PocessImpl instance with processId=")
            .append(this.getProcessID());
        result.append(", ownerId=")
            .append(this.getOwnerId());
        result.append(" and hashCode=")
            .append(this.hashCode());

        return result.toString();
    }
}
