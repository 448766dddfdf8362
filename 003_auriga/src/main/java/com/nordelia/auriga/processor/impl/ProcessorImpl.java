/*
 * Runs processes built from a ProcessControl on two thread pools, either blocking the caller until
 * the result or timeout, or queueing the run and returning at once. Every run goes through
 * execute, which submits the process to the synchronous pool and waits on its Future for the time
 * given by TimeOut. Failures are sorted by type: Errors are rethrown, runtime exceptions become
 * FailureExceptions, and failures or timeouts of a process that is still working queue the same
 * process again on the asynchronous pool after notifying it. Resource requests are passed to one
 * shared ResourceHandler under the processor's lock.
 */
package com.nordelia.auriga.processor.impl;

import com.nordelia.auriga.commons.AurigaLogger;
import com.nordelia.auriga.commons.LogLevel;
import com.nordelia.auriga.commons.RuntimeID;
import com.nordelia.auriga.processor.FailureException;
import com.nordelia.auriga.processor.InterruptException;
import com.nordelia.auriga.processor.ProcessControl;
import com.nordelia.auriga.processor.ProcessState;
import com.nordelia.auriga.processor.Processor;
import com.nordelia.auriga.processor.ProcessorDictionary;
import com.nordelia.auriga.resource.Resource;
import com.nordelia.auriga.resource.ResourceOwner;
import com.nordelia.auriga.resource.ResourceResolver;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

///CLOVER:OFF
public class ProcessorImpl extends ProcessorFrameworkBase implements Processor {

    /** Identifier to reference controlInfo in assertions. */
    private static final String CONTROL_INFO = "controlInfo";
    /**
     * Static fields initialize in textual order, so LOG is still null while this constructor runs;
     * the constructor must not log.
     */
    private static final Processor INSTANCE = new ProcessorImpl();
    private static final AurigaLogger LOG = new AurigaLogger(ProcessorImpl.class);

    private final ProcessFactory factory = new ProcessFactory();
    private final ResourceHandler resourceHandler = new ResourceHandler();

    /**
     * Pool on which every process body runs, including runs requested asynchronously, because
     * execute always submits here.
     */
    private final ExecutorService executor;
    /**
     * Pool for AsynchronousTaskExecutor wrappers; each wrapper holds one of its threads while
     * waiting for its process on the synchronous pool.
     */
    private final ExecutorService asynchExecutor;

    /**
     * Constructs the one and only processor.
     */
    protected ProcessorImpl() {
        /* get configuration parameters */
        int maxThreads = ProcessorDictionary.MAX_THREAD_COUNT.getValue();
        /* set pool for synchronous executions: if a process maxes out, spawn more threads up to max. */
        this.executor = 
            new ThreadPoolExecutor(
                    ProcessorDictionary.INITIAL_SYNC_CORE_THREAD_COUNT.getValue(),
                    maxThreads,
                    10L, 
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(ProcessorDictionary.QUEUE_SIZE.getValue()),
                    new ProcessorThreadFactory(true));
        /* set pool for asynchronous executions: if a process maxes out, spawn 
         * more threads up to max. */
        this.asynchExecutor = 
            new ThreadPoolExecutor(
                    ProcessorDictionary.INITIAL_ASYNC_CORE_THREAD_COUNT.getValue(),
                    maxThreads,
                    10L, 
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(ProcessorDictionary.QUEUE_SIZE.getValue()),
                    new ProcessorThreadFactory(false));
    }

    /**
     * Serves the only one Processor instance, which is built when the class is loaded.
     * 
     * @return The only one {@link Processor}.
     */
    public static Processor getInstance() {
        // Every caller shares this one instance, so both pools and the resource handler are shared
        // as well.
        return INSTANCE;
    }

    /* (non-Javadoc)
     * @see com.nordelia.auriga.processor.Processor#executeSynchronously(com.nordelia.auriga.processor.ProcessControl)
     */
    public final void executeSynchronously(ProcessControl controlInfo) throws TimeoutException,
                                                                              FailureException   {
        Assert.notNull(
                "ProcessorImpl.executeSynchronously(null)" + createAssertionMessage(CONTROL_INFO),
                Scope.INPUT,
                controlInfo);
        // A new process is built for each call; the calling thread then blocks in execute until
        // the result, the timeout or a failure.
        ProcessImpl process = this.factory.createProcess(controlInfo);
        execute(process, controlInfo);
    }

    /* (non-Javadoc)
     * @see com.nordelia.auriga.processor.Processor#executeAsynchronously(com.nordelia.auriga.processor.ProcessControl)
     */
    public final void executeAsynchronously(ProcessControl controlInfo) {
        Assert.notNull(
                "ProcessorImpl.executeAsynchronously(null)" + createAssertionMessage(CONTROL_INFO),
                Scope.INPUT,
                controlInfo);
        // Returns as soon as the wrapper is queued; later failures reach only the log.
        ProcessImpl process = this.factory.createProcess(controlInfo);
        executeAsynchronously(process, controlInfo);
    }

    private void execute(ProcessImpl process, ProcessControl controlInfo) 
                                      throws FailureException, TimeoutException {
        final String methodName = "ProcessorImpl.execute(ProcessImpl,ProcessControl)";
        LOG.logMethodInvocation(LogLevel.TRACE, methodName, process, controlInfo);
        // Checked before submitting, so the backlog measured does not yet include this task.
        checkPoolSize();
        ProcessState state = null;
        // With the default ThreadPoolExecutor policy, submit throws RejectedExecutionException
        // when the queue is full and the pool already has maxThreads threads.
        Future<ProcessState> future = this.executor.submit(process);
        try {
            // A control timeout of 1500 waits 1500 ms; a timeout of 0 waits MAX_TIMEOUT seconds
            // instead.
            TimeOut timeOut = new TimeOut(controlInfo);
            state = future.get(timeOut.getTimeout(), timeOut.getTimeUnit());
        } catch (InterruptedException e) {
            // Restores the interrupt flag; no exception reaches the caller and state stays null.
            Thread.currentThread().interrupt();
            LOG.log(LogLevel.FATAL,
                    "The thread terminated unexpectedly. "
                  + "Process ",
                  process.getName(),
                  " was executed (and is unable to roll back).");
        } catch (ExecutionException exception) {
            // Leaves only by throwing: a FailureException, an IllegalStateException, or a rethrown
            // Error.
            handleExecutionException(exception, process, controlInfo);
        } catch (TimeoutException exception) {
            // Rethrows the timeout only when the process is working or finished; otherwise it
            // returns normally and execute ends with a null state.
            handleTimeoutException(exception, process, controlInfo);
        } finally {
            // Interrupts the worker if the process is still running, for example after a timeout;
            // after normal completion the cancel has no effect.
            future.cancel(true);
        }
        LOG.logMethodLeaving(LogLevel.TRACE, methodName, state);
    }

    /**
     * Checks current pool size. If processor has to spawn too many new processes to its
     * pools, this method assumes that the processor management must increase the core
     * pool size, eventually.
     */
    private void checkPoolSize() {
        /* Grow the core pool when more than 100 tasks wait in the synchronous execution queue. */
        ThreadPoolExecutor synchronousExecutor = (ThreadPoolExecutor) this.executor;
        // ThreadPoolExecutor adds threads beyond the core size only when the bounded queue is
        // full, so raising the core size is what starts more threads while tasks are still
        // waiting.
        int currentSynchronousQueueSize = synchronousExecutor.getQueue().size();
        // The queue cannot hold more than QUEUE_SIZE tasks, so this branch can only be taken when
        // QUEUE_SIZE is above 100.
        if (currentSynchronousQueueSize > 100) {
            int corePoolSize = synchronousExecutor.getCorePoolSize();
            if (corePoolSize < synchronousExecutor.getMaximumPoolSize()) {
                // Grows by at most 10 and never beyond the maximum: core 20 and max 25 gives
                // min(30, 25) = 25. The core size is never lowered here.
                corePoolSize = Math.min(corePoolSize + 10, synchronousExecutor.getMaximumPoolSize());
            }
            synchronousExecutor.setCorePoolSize(corePoolSize);
        }
    }

    /**
     * Errors never return from this method; a RuntimeException cause is returned, and any other
     * cause gives null.
     */
    private RuntimeException handleRuntimeProblem(String processName, Throwable cause) {
        RuntimeException result = null;
        if (cause instanceof Error) {
            LOG.log(LogLevel.FATAL,
                    cause,
                    "Caught execution exception due to an ERROR. "
                  + "Executed ",
                  processName);
            throw (Error) cause;
        }
        if (cause instanceof RuntimeException) {
            LOG.log(LogLevel.ERROR, cause,
                    "Caught execution exception due to a runtime exception. "
                  + "Executed ",
                  processName);
            result = (RuntimeException) cause;
        }
        return result;
    }

    private FailureException handleFailureException(ProcessImpl process,
                                                    ProcessControl controlInfo,
                                                    Throwable cause) {
        FailureException result = null;
        if (cause instanceof FailureException) {
            final String methodName = "ProcessorImpl.handleFailureException";
            LOG.logMethodInvocation(LogLevel.WARN,
                    methodName,
                    process,
                    controlInfo,
                    cause);
            // Only a process still working is rolled back; an InterruptException never triggers a
            // rollback.
            boolean rollBack = process.isWorking();
            if (cause instanceof InterruptException) {
                rollBack = false;
            }
            String logErrorMsgBase = "An exception occurred during executing the task. ";
            String name = process.getName();
            if (rollBack) {
                LOG.log(LogLevel.INFO, methodName, ": ", logErrorMsgBase,
                        "Rolling back process ", name);
                // The process is notified first and then queued again as the same object, so the
                // error notice is set before the rerun is submitted.
                process.notifyOnError();
                executeAsynchronously(process, controlInfo);
            } else {
                LOG.log(LogLevel.INFO, methodName, ": ", logErrorMsgBase,
                        "Do not roll back process ", name);
            }
            // The failure is returned even when a rollback was queued, so the synchronous caller
            // still receives it.
            result = (FailureException) cause;
        }
        return result;
    }

    private void handleExecutionException(ExecutionException exception,
                                          ProcessImpl process,
                                          ProcessControl controlInfo)
            throws FailureException {
        final String method =
            "ProcessorImpl.handleExecutionException(ExecutionException,ProcessImpl,ProcessControl)";
        LOG.logMethodInvocation(LogLevel.WARN,
                method,
                exception,
                process,
                controlInfo);
        // The Future wraps whatever the process threw, so the real cause is taken out before it is
        // classified.
        Throwable cause = exception.getCause();
        RuntimeException runtimeException = handleRuntimeProblem(process.getName(), cause);
        if (null != runtimeException) {
            // Wrapping sends runtime exceptions into the same rollback decision as a
            // FailureException; a NullPointerException in a working process therefore also queues
            // a rollback.
            cause =
                new FailureException("Caught runtime exception during"
                  + " execution.",
                  runtimeException);
        }
        FailureException failureException = handleFailureException(process, controlInfo, cause);
        if (null != failureException) {
            throw failureException;
        }
        // Reached only when the cause is neither an Error, a RuntimeException nor a
        // FailureException, for example some other checked exception.
        final String errorMsg =
              "Caught exception, which should not occure. Unable to handle it! "
            + "Internal error!";
        LOG.log(LogLevel.FATAL, cause, errorMsg);
        throw new IllegalStateException(errorMsg, cause);
    }

    private void handleTimeoutException(TimeoutException exception, ProcessImpl process,
                                        ProcessControl controlInfo) throws TimeoutException {
        final String methodName =
            "ProcessorImpl.handleTimeout(ProcessImpl,ProcessControl,TimeoutException)";
        LOG.logMethodInvocation(LogLevel.WARN,
                "ProcessorImpl.handleTimeout(ProcessImpl,ProcessControl)",
                process,
                controlInfo);
        // A process that has started or has finished is notified, queued for rollback on the
        // asynchronous pool, and the original exception is rethrown to the caller.
        if (process.isWorkingOrFinished()) {
            process.notifyOnTimeout();
            LOG.log(LogLevel.INFO, "TIMEOUT: will roll back the process ",
                    process.getName());
            executeAsynchronously(process, controlInfo);
            LOG.logMethodLeaving(LogLevel.INFO, methodName);
            throw exception;
        } else {
          LOG.log(LogLevel.INFO, "The process ",
            process, " does not respond anymore. Canceling in order to free the thread.");
          // Interrupting frees the thread; the caller gets no exception from this branch, and
          // execute's finally block also cancels the Future.
          process.interrupt();
        } 
    }

    /**
     * Unlike the public overload, this one builds no new process and asserts nothing itself; the
     * wrapper constructor checks for nulls.
     */
    private void executeAsynchronously(ProcessImpl process, ProcessControl controlInfo) {
        LOG.logMethodInvocation(LogLevel.TRACE,
                "ProcessorImpl.executeAsynchronously(ProcessImpl,ProcessControl)",
                process, controlInfo);
        this.asynchExecutor
                .execute(new AsynchronousTaskExecutor(process, controlInfo));
    }

    /**
     * Inner class, not static, so run can call back into the enclosing processor's execute.
     */
    private class AsynchronousTaskExecutor implements Runnable {

        private final ProcessImpl process;
        private final ProcessControl control;

        AsynchronousTaskExecutor(ProcessImpl processIn, ProcessControl controlIn)
                                                                     throws IllegalArgumentException {
            Assert.notNull("The process and processcontrol must not be null", 
                           Scope.INPUT, processIn, controlIn);
            this.process = processIn;
            this.control = controlIn;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public final void run() {
            try {
                // Blocks this asynchronous thread until the process finishes on the synchronous
                // pool, using the same timeout, so a rollback run that times out while working can
                // queue yet another run.
                ProcessorImpl.this.execute(this.process, this.control);
            } catch (TimeoutException e) {
                // Both checked failures are only logged; RuntimeExceptions and Errors escape run
                // and end the pool thread that ran it.
                LOG.log(LogLevel.ERROR,
                        e,
                        "Timeout Exception during asynchronous task processing.");
            } catch (FailureException e) {
                LOG.log(LogLevel.ERROR,
                        "Exception during asynchronous task processing. ",
                        e.getMessage());
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.nordelia.auriga.processor.Processor#setResourceResolver(com.nordelia.auriga.resource.ResourceResolver)
     */
    public final synchronized void setResourceResolver(ResourceResolver resolver) {
        // The handler accepts a resolver only once, so a second call fails with
        // IllegalStateException.
        this.resourceHandler.setResourceResolver(resolver);
    }

    /* (non-Javadoc)
     * @see com.nordelia.auriga.processor.Processor#allocateResource(com.nordelia.auriga.commons.RuntimeID
     *      , com.nordelia.auriga.commons.RuntimeID)
     */
    public final synchronized Resource allocateResource(RuntimeID<Resource> resourceId,
                                                        RuntimeID<ResourceOwner> processId) {
        // Succeeds only when the process id is registered with the handler and a resolver has been
        // set; the processor lock makes allocations one at a time.
        Resource result = this.resourceHandler.allocateResource(resourceId, processId);
        return result;
    }

    /* (non-Javadoc)
     * @see com.nordelia.auriga.processor.Processor#isWorking()
     */
    public final synchronized boolean isWorking() {
        // Reflects only the synchronous pool; the asynchronous pool's state is not checked.
        boolean result = !(this.executor.isShutdown());
        return result;
    }

    /**
     * The same handler that allocateResource uses, so processes registered through it are the ones
     * that can allocate.
     */
    public synchronized ResourceHandler getResourceHandler() {
        return this.resourceHandler;
    }
}
///CLOVER:ON
