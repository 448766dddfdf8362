/*
 * Base Runnable that holds a queue and a running flag for worker loops; subclasses override run()
 * and check isRunning(), which shutdown() clears.
 */
package com.nordelia.ivm.standaloneprototyp;

import java.util.concurrent.BlockingQueue;

public class QueueReader implements Runnable
{
    private boolean isrunning = true;
    private BlockingQueue queue = null;


    public QueueReader(final BlockingQueue queueIn)
    {
        queue = queueIn;
    }


    public void run()
    {
    }

    public final void shutdown()
    {
        isrunning = false;
    }


    public final boolean isRunning()
    {
        return isrunning;
    }

    public final BlockingQueue getQueue()
    {
        return queue;
    }


}//class QueueReader
