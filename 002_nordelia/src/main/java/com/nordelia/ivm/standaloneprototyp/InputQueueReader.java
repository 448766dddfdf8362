/*
 * Drains SLPEvents from the given queue in a loop until shutdown. It wraps each in an SLPDevice
 * and puts it into the session's ServiceQueue only when no device with the same IP and device name
 * is listed yet.
 */
package com.nordelia.ivm.standaloneprototyp;

import java.util.concurrent.BlockingQueue;

public class InputQueueReader extends QueueReader
{

    public InputQueueReader(final BlockingQueue<SLPEvent> queue)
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
                // Blocks until an event arrives; an interrupt is ignored and the loop rechecks
                // isRunning, so shutdown() takes effect only after the next event or interrupt.
                SLPEvent event = (SLPEvent) getQueue().take();

                if (null != event)
                {
                    SLPDevice service = new SLPDevice(event);
                    Session session = Session.getInstance();

                    // Prevent duplicates
                    if (!session.getDevices().contains(service))
                    {
                        service.setTimeStamp();
                        session.getDevices().put(service);
                    }// if (!session.getDevices().contains(service))#!

                }// if ((null == event)==false)#!

            }
            catch (InterruptedException e)
            {
                // OK ignore this
            }// try/ catch

        }// while(isrunning())#!

    }// run()#!


}//class InputQueueReader
