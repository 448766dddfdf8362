/*
 * Holds one unbounded static queue of SLPEvent objects that every caller and instance share.
 */
package com.nordelia.ivm.standaloneprototyp;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class EventQueue
{
    private static BlockingQueue<SLPEvent> queue = new LinkedBlockingQueue<SLPEvent>();


    public static BlockingQueue<SLPEvent> getQueue()
    {
        return queue;
    }

}//class EventQueue
