package com.nordelia.ivm.standaloneprototyp;

import java.util.concurrent.BlockingQueue;

/**
 * Drives expiry: each take() either drops an expired device or requeues its newer sighting. It
 * blocks until one expires, so shutdown() is noticed only afterwards.
 */
public class TableContentReader extends QueueReader
{

    public TableContentReader(BlockingQueue<SLPDevice> queue)
    {
        super(queue);
    }


    @Override
    public final void run()
    {
        while (isRunning())
        {
            try
            {
                // take() lets the queue drop or refresh expired services
                getQueue().take();
            }
            catch (InterruptedException e)
            {
                // OK ignore this
            }// try/ catch

        }// while(isrunning())#!
    }

    
}
