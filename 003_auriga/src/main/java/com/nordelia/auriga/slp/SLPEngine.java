/*
 * Runs one process-wide Service Location Protocol endpoint over UDP multicast. When the base
 * component switches it on, it opens one socket per usable bind address plus an unbound socket
 * joined to a fixed multicast group. It gives each socket a listener thread under a supervising
 * manager and builds the processing thread pools. Listeners hand received datagrams round-robin to
 * those pools as processing tasks that also notify registered inspectors. Switching off shuts down
 * and nulls the sockets, pools, manager and external task executor, so a later switch on rebuilds
 * them and replays every bound external task. Outgoing packets addressed to the multicast group go
 * out through each bound socket; all others go through the unbound socket.
 */
package com.nordelia.auriga.slp;

import com.nordelia.GuardedBy;
import com.nordelia.auriga.commons.AurigaLogger;
import com.nordelia.auriga.commons.LogLevel;
import com.nordelia.auriga.slp.processor.ServiceRequestProcessor;
import com.nordelia.auriga.slp.processor.ServiceTypeRequestProcessor;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * This singleton class provides an implementation of the 
 * Multicast Service Location Protocol. This means that
 * it is possible to bind or unbind request handles to
 * the engine and to have it listening to multicast messages.
 * The engine also sends its own messages to registered 
 * SA or DA.
 *
 */
public final class SLPEngine extends SLPComponentBase implements InspectorNotifier{
    
    private static final Logger LOG = Logger.getLogger(SLPEngine.class);

    /**
     * Prefix for the debug message written after a bound socket is opened in
     * createMulticastSockets.
     */
    private static final String LOG_DEBUG_MSG_1 = "socket opened on port ";
    
    /**
     * Set only by createInstance while holding the class lock and never reset, so the first
     * created engine is the one every caller gets.
     */
    private static SLPEngine instance = null;
    
    // socket concept
    private transient InetAddress multicast;
    /**
     * Holds one socket per bind address that could be bound; it is empty when no address qualified
     * and null while switched off.
     */
    private transient MulticastSocket[] sockets;
    /**
     * Bound to the wildcard address on the port and joined to the multicast group; it is listened
     * to like the bound sockets and is also the send path for non-multicast destinations.
     */
    private transient MulticastSocket unbound;
    /**
     * Read only when switching on, so a change takes effect only with the next switch on; null or
     * empty yields no bound sockets.
     */
    private transient InetAddress[] bindIPs;
    /**
     * Shared by the bound sockets and the unbound socket.
     */
    private final transient int port;
    
    // processing threadpool concept
    private final transient ExecutorService[] processingExecutors = 
        new ExecutorService[SLPDictionary.MAX_PROCESSING_POOLS.getValue()];
    /**
     * Created in switchedOnNotification and set to null in switchedOffNotification.
     */
    private transient SocketListenerManager socketListenerManager ;
    
    // external tasks concept
    private transient ScheduledExecutorService registeredSLPTasksExecutor = null; 
    /**
     * Holds futures only for bound tasks that have been started. The key is the ScheduledTask
     * object itself, which has no equals override, so a replay of the same task on switch on
     * replaces its entry.
     */
    private final transient Map<ScheduledTask, Future<?>> registerdSLPTaskFutures = new HashMap<ScheduledTask, Future<?>>();

    /**
     *  must be a regular list to allow these tasks to be restarted when the engine is switched off and on again
     */
    private final transient List<ScheduledTask> registerdSLPTasks = new ArrayList<ScheduledTask>();
    
    // Inspector concept
    private final transient InspectorNotifier inspectorNotifier = new DefaultInspectorNotifier();
    
    /**
     * Private so the only way in is createInstance. If the multicast address cannot be resolved,
     * the failure is only logged and construction continues.
     */
    private SLPEngine(final String[] urls, final int portIn, final InetAddress...bindIPsIn) {
        LOG.debug("SLPEngine#SLPEngine(" + Arrays.toString(urls) + ", " + portIn + ", " + Arrays.toString(bindIPsIn) +")");
        port = portIn;
        bindIPs = bindIPsIn.clone();
        try {
            // The group that the unbound socket joins and that send compares destinations against.
            multicast = InetAddress.getByName("239.255.255.253");
        }
        catch (final UnknownHostException e) {
            LOG.error("Could not initialize multicast address!");
        }
        // Installs request processors in the shared processor factory, so this affects every
        // packet processed afterwards, not just this engine's state.
        initServiceUrls(urls);
    }
    
    /**
     * {@inheritDoc}
     */
    public void bindRunnableToEngineLifecycle(final Runnable task, final int period, final TimeUnit timeUnit, final boolean isToBeBound) {
        
        if(LOG.isTraceEnabled()){
            LOG.trace("SLPEngine.bindRunnableToEngineLifecycle(" + task + ", " + period + ", " + timeUnit + ",  " + isToBeBound + ")");
        }
        // A null task is rejected before a ScheduledTask is built. That constructor additionally
        // throws IllegalArgumentException when the period is positive but the time unit is null.
        Assert.notNull("the provided task must not be null", Scope.INPUT, task);
        
    	final ScheduledTask scheduledTask = new ScheduledTask(task, period, timeUnit);
    	// Only bound tasks are remembered, so only they are replayed on each switch on and can be
    	// found again by unbindRunnableFromEngineLifecycle.
    	if(isToBeBound){
    	    synchronized (this) {
    	        registerdSLPTasks.add(scheduledTask);
    	    }
    	}
    	// While switched off, a bound task just waits in the list for the next switch on, and a
    	// task that is not to be bound is discarded without ever running.
    	if (isSwitchedOn()) {
    	    executeExternalTask(scheduledTask, isToBeBound);
        }
    }
    
    /**
     * Needs the engine switched on, because the external task executor exists only between
     * switchedOnNotification and switchedOffNotification. It runs under the engine lock so the
     * future is stored atomically with its submission.
     */
    private void executeExternalTask(final ScheduledTask task, final boolean isToBeBound){
    	LOG.debug("SLPEngine.executeExternalTask(" + task + ")");
    	final int period = task.getPeriod();
    	final Runnable runnable = task.getTask();
    	
    	synchronized (this) {
    	    final Future<?> future;
    	    // A period of 0 means run once. Any other period is scheduled at a fixed rate with no
    	    // initial delay; for example, 5 SECONDS runs the task at 0 s, 5 s, 10 s and so on. The
    	    // executor rejects non-positive periods with IllegalArgumentException.
    	    if(0 == period){
    	        future = registeredSLPTasksExecutor.submit(runnable);
    	    }
    	    else{
    	        future = registeredSLPTasksExecutor.scheduleAtFixedRate(runnable, 0, period, task.getTimeUnitOrNull());
    	    }
    	    LOG.debug("Adding future for task " + task + ", " + future);
    	    // Tasks that are not bound are fire-and-forget: their future is not kept, so they
    	    // cannot be cancelled through unbind.
    	    if(isToBeBound){
    	        registerdSLPTaskFutures.put(task, future);
    	    }
    	}
    	
    }
    
    
    /** 
     * {@inheritDoc}
     */
    public void unbindRunnableFromEngineLifecycle(final Runnable task) {
        // Matching uses Runnable.equals and removes only the first match from the list and from
        // the map. A runnable bound twice therefore needs two unbind calls.
        Assert.notNull("the task to unbind must not be null", Scope.INPUT, task);
    	
    	synchronized (this) {
    	    ScheduledTask scheduledTask = getScheduledTaskForRunnableOrNull(task);
    	    if(null != scheduledTask){
    	        registerdSLPTasks.remove(scheduledTask);
    	    }
    	    // The map is searched separately from the list because the two can differ: a bound
    	    // task has a list entry but no future while the engine is off.
    	    scheduledTask = getScheduledTaskFromMapOrNull(task);
    	    if(null != scheduledTask){
    	        final Future<?> future = registerdSLPTaskFutures.get(scheduledTask);
    	        if(null != future){
    	            LOG.debug("Canceling task " + scheduledTask);
    	            // True because tasks need to be interrupted, especially endless ones.
    	            future.cancel(true);
    	        }
    	        else{
    	            LOG.debug("No future for task " + scheduledTask);
    	        }
    	        // The entry is removed even when its future was null, so the map never keeps a
    	        // dead key.
    	        registerdSLPTaskFutures.remove(scheduledTask);
    	    }
    	}
    }
    
    /**
     * Performs a linear scan that returns the first task whose Runnable equals the argument, or
     * null. Callers hold the engine lock, which guards the list.
     */
    private ScheduledTask getScheduledTaskForRunnableOrNull(final Runnable task) {
        Assert.notNull("the task wanting a scheduled task for must not be null", Scope.INPUT, task);
    	
        ScheduledTask result = null;
    	
        for (final ScheduledTask scheduledTask : registerdSLPTasks) {
            if (scheduledTask.getTask().equals(task)) {
                result = scheduledTask;
                break;
            }
        }
    	return result;
    }
    
    private ScheduledTask getScheduledTaskFromMapOrNull(final Runnable task){
        Assert.notNull("The task wanting a scheduled task must not be null.", Scope.INPUT, task);
        
        ScheduledTask result = null;
        // HashMap iteration order is unspecified, so when several entries wrap equal runnables,
        // which one is returned is arbitrary.
        final Set<ScheduledTask> keys = (Set<ScheduledTask>) registerdSLPTaskFutures.keySet();
        final Iterator<ScheduledTask> iterator = keys.iterator();
        
        while(iterator.hasNext()){
            final ScheduledTask current = iterator.next();
            if(current.getTask().equals(task)){
                result = current;
                break;
            }
        }
        
        // Logs at info level on every lookup, including every unbind.
        LOG.info("Result: " + result);
        return result;
    }

    /**
     * Use this method to create an SLPEngine. Usually it will be created
     * by the SLPContainer at startup.
     * @param urls the straight service urls
     * @param port the port used for SLP
     * @param bindIPs the IPs used for sending and listening to multicast packets 
     * @return returns an SLPEngine instance.
     */
    public static synchronized SLPEngine createInstance(final String[] urls, final int port, final InetAddress... bindIPs){
        LOG.debug("SLPEngine#createInstance(" + Arrays.toString(urls) + ", " + port + ", " + Arrays.toString(bindIPs) +")");
        // Lazy creation happens under the class lock. When an instance already exists, the
        // arguments are ignored and the existing engine is returned unchanged.
        if(null == instance){
            instance = new SLPEngine(urls, port, bindIPs); 
        }
        return instance;
    }

    /**
     * Use this method to get the SLPEngine Singleton instance. If not already initialized it will throw an 
     * IllegalStateException.
     * @return The SLPEngine Singleton instance.
     */
    public static synchronized SLPEngine getInstance() throws IllegalStateException{
        LOG.debug("SLPEngine#getInstance()");
        // Unlike createInstance, this never creates the engine, so createInstance must run first.
        if(null == instance){
            throw new IllegalStateException("Uninitialized SLPEngine found. Use createInstance before trying to access it!");
        }
        else{
            LOG.debug("SLPEngine.getInstance() returns " + System.identityHashCode(instance));
        }
        return instance;
    }

    
    /**
     * Use this method to set or reset the service urls this engine
     * service. The engine will reply to every service request that specifies
     * any of these service urls.
     * @param urls the urls this engine should handle incoming
     * requests for.
     */
    public void initServiceUrls(final String... urls){
        LOG.debug("SLPEngine.initServiceUrls(" + Arrays.toString(urls) + ")");
        // Only the SrvReq and SrvTypeRqst processors are replaced. Packets already being processed
        // keep whatever processor they obtained, and the other functions' processors are
        // untouched.
        SLPProcessorFactory.setPacketProcessor(SLPFunction.SrvReq, new ServiceRequestProcessor(urls));
        SLPProcessorFactory.setPacketProcessor(SLPFunction.SrvTypeRqst, new ServiceTypeRequestProcessor(urls));
    }
    
    public void send(final DatagramPacket packet) throws IOException {
        LOG.debug("SLPEngine.send(" + packet + ")");
        Assert.notNull("You need to specify the packet, you want to send.", Scope.INPUT, packet);
        // While switched off, the packet is silently dropped rather than rejected.
        if (isSwitchedOn()) {
            synchronized (this) {
                // A multicast packet is sent once through each bound socket so that it leaves on
                // every bound interface; with two bind addresses, it is sent twice. When no bound
                // socket exists, or the destination is not the group, the unbound socket is used
                // instead.
                if (0 != sockets.length && multicast.equals(packet.getAddress())) {
                    LOG.debug("The packet is delivered to all sockets");
                    for (final MulticastSocket socket : sockets) {
                        sendPacketToSocket(packet, socket);
                    }
                } else {
                    LOG.debug("The packet is delivered to unbound sockets");
                    sendPacketToSocket(packet, unbound);
                }
            }
        }
    }

    /**
     * A SocketException is swallowed while the engine is off, because sockets are closed during
     * shutdown. It is logged and rethrown while the engine is on. Other IOExceptions always
     * propagate to the caller of send.
     */
    private void sendPacketToSocket(final DatagramPacket packet, final MulticastSocket socket) throws IOException {
        Assert.notNull("You need to specify the packet, you want to send.", Scope.INPUT, packet);
        Assert.notNull("You need to specify the socket.", Scope.INPUT, socket);
        LOG.debug("The packet is send to " + packet.getAddress() + ":" + packet.getPort());
        try {
            socket.send(packet);
        }
        catch (final SocketException e) {
            if (isSwitchedOn()) {
                LOG.error("got unexpected SocketException: " + e.getMessage(), e);
                throw e;
            }
        }
        
    }
    
    @Override
    protected synchronized void switchedOffNotification() {
        LOG.debug("SLPEngine#switchedOffNotification()");
        // Interrupts running external tasks. The registered task list is kept so that switching on
        // again can replay it.
        registeredSLPTasksExecutor.shutdownNow();
        // Clears the manager's flag before the sockets are closed below, so listener failures
        // caused by closing are not logged as warnings or restarted.
        socketListenerManager.stopSocketListeners();
        for (final ExecutorService service : processingExecutors) {
            // shutdownNow drops packets still queued for processing and interrupts tasks already
            // running.
            service.shutdownNow();
        }
        socketListenerManager = null;
        registeredSLPTasksExecutor = null;
        // Closing the sockets unblocks any pending receive, letting listener threads leave their
        // loops.
        for (final MulticastSocket socket : sockets) {
            socket.close();
        }
        unbound.close();
        sockets = null;
        unbound = null;
        
        LOG.info("All threads removed, sockets cleaned up. SLPEngine has been shut down");
    }
    
    @Deprecated
    @Override
    protected synchronized void switchedOnNotification() {
        // The order matters. Sockets come first because listeners wrap them. The pools follow
        // because listeners start handing packets to them at once. The external tasks are replayed
        // last, after everything they might use exists.
        LOG.debug("SLPEngine#switchedOnNotification()");
        switchOnSocket();
        final int threadNumber = SLPDictionary.MAX_THREAD_COUNT.getValue(); 
        for (int i = 0; i < SLPDictionary.MAX_PROCESSING_POOLS.getValue(); i++) {
            // Each pool starts with the initial core thread count, may grow up to threadNumber and
            // retires idle extra threads after 10 seconds. Its queue is bounded, so once the queue
            // is full and all threads are busy, execute throws RejectedExecutionException, which
            // the listener catches.
            processingExecutors[i] = new ThreadPoolExecutor(SLPDictionary.INITIAL_CORE_THREAD_COUNT.getValue(), 
                                                threadNumber, 
                                                10, 
                                                TimeUnit.SECONDS, 
                                                new LinkedBlockingQueue<Runnable>(SLPDictionary.QUEUE_SIZE.getValue()), 
                                                new SLPThreadFactory("SLPProcessorThread"));
        }
        // All external tasks share these two threads, so long-running tasks delay the others.
        registeredSLPTasksExecutor = Executors.newScheduledThreadPool(2,
            new SLPThreadFactory("SLPExternalTaskProcessorThread"));

        final Collection<SocketListener> listeners = new ArrayList<SocketListener>();
        // Creates one listener per bound socket and one for the unbound socket, so the manager
        // always has at least one listener.
        for (final MulticastSocket socket : sockets) {
            listeners.add(new SocketListener(socket));
        }
        listeners.add(new SocketListener(unbound));
        
        socketListenerManager = new SocketListenerManager(listeners);
        socketListenerManager.startSocketListenerManager();;
        // Replays every bound task, including those bound while the engine was off, and stores
        // fresh futures for them.
        for (final ScheduledTask task : registerdSLPTasks) {
            executeExternalTask(task, true);
        }
        
        LOG.info("Threadpools initialized, sockets created and SocketListeners running. SLPEngine successfully started.");
    }
    
    /**
     * Supervises the socket listeners. Each listener runs on its own thread from a pool sized to
     * the listener count. The manager's own thread waits on a completion service for any listener
     * to end, logs why it ended and resubmits every listener that died with its socket still open.
     */
    private static final class SocketListenerManager implements Runnable{
        
        private static final AurigaLogger LOG = new AurigaLogger(SocketListenerManager.class);
        
        /**
         * Written by stopSocketListeners and read through isSwitchedOn, both synchronized on this
         * manager.
         */
        private boolean switchedOn;
        
        private final ExecutorService listenerExecutor;
        private final ExecutorCompletionService<?> listenerCompletionService;
        private final Collection<SocketListener> listeners;
        
        @Deprecated
        public SocketListenerManager(final Collection<SocketListener> listenersIn) {
            switchedOn = true;
            listeners = listenersIn;
            // The pool size equals the listener count, so each listener gets its own thread, and a
            // resubmitted listener reuses the thread freed by the one that ended.
            listenerExecutor = Executors.newFixedThreadPool(listenersIn.size(), 
                                                        new SLPThreadFactory("SLPSocketListenerThread"));
            listenerCompletionService = new ExecutorCompletionService<Object>(listenerExecutor);
        }
        
        @Deprecated
        void startSocketListenerManager(){
            for(final SocketListener listener : listeners){
                // Submitting with a null result yields a future that completes when the listener's
                // run returns or throws.
                listenerCompletionService.submit(listener, null);
            }
            // A separate single thread runs the supervising loop, so starting the manager does not
            // block switchedOnNotification.
            final Executor managerExecutor = Executors.newFixedThreadPool(1, new SLPThreadFactory("SLPSocketManagerThread"));
            managerExecutor.execute(this);
        }
        
        /**
         * The flag is cleared before interrupting the listener threads, so the loop in run neither
         * warns about nor restarts the listeners that are ending because of the stop.
         */
        synchronized void stopSocketListeners(){
            switchedOn = false;
            listenerExecutor.shutdownNow();
        }
        
        /**
         * take blocks until some listener ends, and get rethrows that listener's exception as an
         * ExecutionException. The finally block restarts killed listeners after each ending,
         * whatever its cause. After a stop, the loop exits once the next listener ends and the
         * flag is read as false.
         */
        public void run() {
            while(isSwitchedOn()) {
                try {
                    
                    final Future<?> future = listenerCompletionService.take();
                    future.get();
                } catch (final ExecutionException e1) {
                    logException("ExecutionException", e1.getCause());
                } catch (final InterruptedException e2) {
                    logException("InterruptedException", e2);
                } finally {
                    setUpKilledListeners();
                }
            }
        }
        
        private void logException(final String exceptionName, final Throwable exception) {
            // Warnings are suppressed after a stop, since exceptions at that point come from the
            // shutdown itself.
            if (isSwitchedOn()) {
                LOG.log(LogLevel.WARN, exception, "One SLP listener got an unexpected ", exceptionName, ".");
            }
        }
        
        private void setUpKilledListeners() {
            // A listener that ended because its socket was closed is not killed and stays stopped.
            // A listener still running has isShutDown false, so it is never submitted twice.
            if (isSwitchedOn()) {
                for(final SocketListener listener : listeners){
                    if(listener.isKilled()){
                        LOG.log(LogLevel.DEBUG, "Will restart listener ", listener);
                        listenerCompletionService.submit(listener, null);
                    }
                }
            }
        }
        
        private synchronized boolean isSwitchedOn(){
            return switchedOn;
        }
        
    }
    
    /**
     * Non-static so it can call the engine's isSwitchedOn and offerReceivedPacket.
     */
    private final class SocketListener implements Runnable {
        
        private final transient MulticastSocket socket;
        /**
         * True only between the end of one run and the start of the next; isKilled reads it from
         * the manager thread.
         */
        @GuardedBy("this")
        private boolean isShutDown = false;
        
        SocketListener(final MulticastSocket socketIn) {
            socket = socketIn;
        }
        
        public void run() {
            LOG.trace("start socket " + socket.getLocalSocketAddress());
            LOG.debug("SocketListener.run()");
            synchronized(this) {
                // Reset at each start so a resubmitted listener no longer counts as killed while
                // it runs.
                isShutDown = false;
            }
            int count = 0;
            long oldTime = System.currentTimeMillis();
            // Round-robin starts over at pool 0 on each run.
            int pool = 0;
            try {
                while(isSwitchedOn()){
                    // A fresh buffer is allocated for every packet because the processing task
                    // keeps the packet after handoff; reusing the buffer would let the next
                    // receive overwrite data still being processed. Datagrams longer than the
                    // buffer are truncated by receive.
                    final byte[] buffer = new byte[1500];
                    final DatagramPacket receivedPacket = new DatagramPacket(buffer, buffer.length);
                    try {
                        // Blocks at most for the socket timeout, so the loop rechecks isSwitchedOn
                        // at least that often even when no traffic arrives.
                        socket.receive(receivedPacket);
                        LOG.trace("socket received " + socket.getLocalSocketAddress());
                        offerReceivedPacket(receivedPacket, pool);
                        // Counting only happens while trace logging is on. For example, 42 packets
                        // followed by more than 1000 ms since the last report logs "42 / s" and
                        // restarts the count.
                        if(LOG.isTraceEnabled()) {
                            count++;
                            final long newTime = System.currentTimeMillis();
                            if (newTime - oldTime > 1000) {
                                oldTime = newTime;
                                LOG.trace(count + " / s") ;
                                count = 0;
                            }
                        }
                        // The pool index advances only after a successful handoff. With three
                        // pools, packets go to pools 0, 1, 2, 0 and so on.
                        pool++;
                        if (pool == SLPDictionary.MAX_PROCESSING_POOLS.getValue()) {
                           pool = 0; 
                        }
                    } 
                    catch(final RejectedExecutionException e1){
                        // The packet is dropped. Because pool++ was skipped, the next packet
                        // retries the same pool.
                        LOG.error("Datagram could not be inserted in SLP Processing ThreadPool", e1);
                    }
                    catch (final SocketTimeoutException e2) {
                        // Timeouts are ordinary idle wakeups. This catch has to come before the
                        // IOException one because SocketTimeoutException is a subclass of it.
                        LOG.debug("Socket timeout reached!", e2);
                    }
                    catch(final IOException e3){
                        LOG.error("Unexpected IOException during socket data fetch. Maybe the SLPEngine has been shut down?", e3);
                        // Other IOExceptions on an open socket are logged and the loop keeps
                        // receiving.
                        if(isSocketClosed()) {
                            break;
                        }
                    }
                }
                
                // The socket keeps open and takes up network resources if not 
                // closed !
                if(!isSocketClosed()){
                    // Reached when the engine was switched off while the socket was still open.
                    socket.close();
                }
            }
            finally {
                // Set in finally so that a run ended by an uncaught runtime exception is also
                // marked as ended. That path skips the close above, so the socket stays open,
                // isKilled becomes true and the manager restarts the listener.
                synchronized(this) {
                    isShutDown = true;
                }
                LOG.info("SLP listener closed on socket " + socket.getInetAddress());
            }
        }
        
        private boolean isSocketClosed(){
            return socket.isClosed();
        }
        
        public boolean isKilled() {
            boolean shutDown;
            synchronized (this) {
                shutDown = isShutDown;
            }
            // Killed means the run has ended but the socket is still open. Ending because of a
            // closed socket therefore never triggers a restart.
            final boolean result = shutDown && !isSocketClosed();
            return result;
        }
        
    }
    
    /**
     * An immutable holder with identity equality, which is what lets each instance serve as its
     * own key in the futures map.
     */
    private static final class ScheduledTask{
        private final int period;
    	private final TimeUnit timeUnit;
    	private final Runnable task;
    	
    	ScheduledTask(final Runnable taskIn, final int periodIn, final TimeUnit timeUnitIn){
            Assert.notNull("The task must not be null", Scope.INPUT, taskIn);
            // Only a positive period requires a time unit. A zero period, meaning run once, may
            // pass null, and so may a negative one.
            if(0 < periodIn && null == timeUnitIn){
                throw new IllegalArgumentException("TimeUnit must not be null if a period has been specified");
            }
    	    task = taskIn;
    		period = periodIn;
    		timeUnit = timeUnitIn;
        }
    	
    	int getPeriod(){
    	    return period;
    	}
    	
    	TimeUnit getTimeUnitOrNull(){
    	    return timeUnit;
    	}
    	
    	Runnable getTask(){
    	    return task;
    	}

    }

    /**
     * Wraps the packet together with the inspector notifier, may raise the pool's core size and
     * then executes on the chosen pool. A RejectedExecutionException propagates to the calling
     * listener.
     */
    private void offerReceivedPacket(final DatagramPacket packet, final int pool) {
        if(LOG.isTraceEnabled()){
            LOG.trace("SLPEngine#offerReceivedPacket(" + packet + ")");
        }
        final SLPProcessingTask task = new SLPProcessingTask(packet, inspectorNotifier);
        
        // The cast holds because switchedOnNotification fills the array only with
        // ThreadPoolExecutor instances.
        checkPoolLoad((ThreadPoolExecutor)processingExecutors[pool]);
        processingExecutors[pool].execute(task);
    }
    
    /**
     * Runs before every packet handoff. While the queue is longer than the escalation limit, each
     * packet raises the core size by the configured increase, and nothing here lowers it again.
     * For example, with core 4 and increase 2, three such packets give 6, 8, then 10. A larger
     * core size makes the executor start threads for queued tasks.
     */
    private void checkPoolLoad(final ThreadPoolExecutor executor) {
        final int size = executor.getQueue().size();
        if (size > SLPDictionary.QUEUE_ESCALATION_LIMIT.getValue()) {
            final int corePoolSize = executor.getCorePoolSize();
            executor.setCorePoolSize(corePoolSize + SLPDictionary.THREAD_POOL_ESCALATION_INCREASE.getValue());

            LOG.warn("ThreadPoolQueue exceeding " + SLPDictionary.QUEUE_ESCALATION_LIMIT.getValue() + " elements. Incresing CoreThreadCount..");
        }
    }
    
    /**
     * Use this method to apply a new socket binding in the context of this engine.
     * If the autoSwitchOff flag is set to false, this method will cause an IllegalStateException, if the 
     * engine was switched on when calling this method. If however, this flag is set to true, the engine will automatically
     * be switched off and -- after applying the new socket binding -- be switched on again.
     * @param autoSwitchOff indicates, whether the engine is supposed to be switched off by a call to this method.
     * If set to false, an Exception will be thrown if the engine is running. 
     * @param addresses the new addresses that will be used as socket binding
     * @throws IllegalStateException caused if AutoSwitchOff is set to false and the engine is running while calling
     * this method.
     */
    public synchronized void changeSocketBinding(final boolean autoSwitchOff, final InetAddress... addresses) throws IllegalStateException {
        // Holds the engine lock for the whole change, including the switch off and on.
        if(LOG.isTraceEnabled()){
            LOG.trace("changeSocketBinding(" + autoSwitchOff + ", " + Arrays.toString(addresses));
        }
        // Cleared before validation, so null or empty addresses leave it null. The next switch on
        // then creates no bound sockets, and only the unbound socket is used.
        bindIPs = null;
        if(isValidSocketBindingChangeCall(autoSwitchOff, addresses)) {
            bindIPs = addresses.clone();
        }
        
        // With autoSwitchOff false, the new binding waits until the caller switches the engine on.
        if (autoSwitchOff) {
            switchOff();
            switchOn();
        }
    }
    
    /**
     * Returns false for null or empty addresses and throws while the engine runs without
     * autoSwitchOff.
     */
    private boolean isValidSocketBindingChangeCall(final boolean autoSwitchOff, final InetAddress... addresses) {
        boolean result = true;
        if (null == addresses || 0 == addresses.length) {
            result = false;
        }
        if (!autoSwitchOff && isSwitchedOn()) {
            throw new IllegalStateException("It is not possible to change socketbinding"
                    + " as long as the engine is running. Switch if off externally or set the autoSwitchOff flag to true");
        }
        return result;
    }
    
    /**
     * Failures are only logged, so setup goes on: the unbound socket is still created when the
     * bound sockets could not be.
     */
    private void switchOnSocket(){
        try {
            if(LOG.isTraceEnabled()){
               LOG.trace("create SLP sockets for " + Arrays.toString(bindIPs) + " for port " + port);
            }
            sockets = createMulticastSockets(bindIPs, port);
            if (1 > sockets.length) {
                LOG.error("No sockets found to bind SLP too! Can't use SLP!");
            }
        }
        catch (final UnknownHostException e1) {
            LOG.error(e1.getMessage(), e1);
        }
        catch(final IOException e3){
            LOG.error(e3.getMessage(), e3);
        }
        try {
            unbound = createUnboundSocket(port);
        }
        catch (final IOException e2) {
            LOG.error("Can't init unbound socket!", e2);
        }
    }
    

    
    /**
     * Null or empty input becomes a single null entry, which is then skipped, giving an empty
     * array. Loopback addresses are also skipped, and an address that fails to bind is logged and
     * left out.
     */
    private MulticastSocket[] createMulticastSockets(final InetAddress[] ips, final int portIn) throws IOException { 
        
        InetAddress[] inetAddresses = ips;
        if(null == inetAddresses || 0 == inetAddresses.length) {
            inetAddresses = new InetAddress[]{null};
        }

        final List<MulticastSocket> list = new Vector<MulticastSocket>();
        for (final InetAddress addr : inetAddresses) {
            LOG.debug("create socket for " + addr);
            MulticastSocket sock = null;
            try {
                if (null != addr && !addr.isLoopbackAddress()) {
                    // Binds to the address and port, and setInterface picks that interface for
                    // outgoing multicast. These sockets do not join the group here.
                    sock = new MulticastSocket(new InetSocketAddress(addr, portIn));
                    sock.setInterface(addr);
                    LOG.debug("bind on interface " + sock.getInterface());
                    LOG.debug(LOG_DEBUG_MSG_1 + portIn + " and bound to ip " + addr);
                }
            } catch (final SocketException e) {
                LOG.warn("could not bind SLP socket to interface " + addr + ", new socket is " + sock, e);
            }

            if (null != sock) {
                // The 3000 ms receive timeout lets the listener loop notice a switch off without
                // waiting for traffic.
                sock.setSoTimeout(3000);
                list.add(sock);
            }
        }
        
        final MulticastSocket[] back = list.toArray(new MulticastSocket[list.size()]);
        return back;
    }

    /**
     * Binds to the wildcard address on the port. A failure to join the group is only logged, and
     * the socket is returned without group membership. A failure to create the socket propagates.
     */
    private MulticastSocket createUnboundSocket(final int portIn) throws IOException {
        final MulticastSocket back = new MulticastSocket(portIn);
        try {
            back.joinGroup(multicast);
            LOG.debug("joined multicast group " + multicast.getHostAddress());
        }
        catch (final SocketException e) {
            LOG.warn("Could not join the socket to the mullticast group ", e);
        }
        back.setSoTimeout(3000);
        return back;
    }
    
    public void addInspector(final Inspector inspector) {
        inspectorNotifier.addInspector(inspector);

    }

    public void notifyInspectors(final DatagramPacket packet) {
        // Logs a warning on every call but still notifies all inspectors.
        LOG.warn("SLPEngine#notifyInspectors(DatagramPacket) is not intended for external use. Made clear whether this invocation is really desired.");
        inspectorNotifier.notifyInspectors(packet);
    }

    public void removeInspector(final Inspector inspector) {
        inspectorNotifier.removeInspector(inspector);

    }
    
    /** Delete all registered SLP tasks! */
    public void deleteAllRegisteredTasks() {
        // The list is copied first because unbindRunnableFromEngineLifecycle removes entries from
        // it, and iterating the live list would throw ConcurrentModificationException. The engine
        // lock is reentrant, so the nested synchronized block inside unbind does not block.
        // Running futures of these tasks are cancelled as well.
        synchronized (this) {
            List<ScheduledTask> copy = new ArrayList<ScheduledTask>();
            for (final ScheduledTask current : registerdSLPTasks) {
                copy.add(current);
            }
            for (final ScheduledTask current : copy) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Unbind task: " + current.getTask());
                }
                unbindRunnableFromEngineLifecycle(current.getTask());
            }
        }
    }
    
    
}
