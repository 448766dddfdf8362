/*
 * Process-wide holder for the SWT Display, the ServiceQueue of discovered devices and access to
 * the shared event input queue. getInstance creates the instance lazily, but the constructor also
 * overwrites the static reference, so the last Session constructed is the one getInstance returns.
 */
package com.nordelia.ivm.standaloneprototyp;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.eclipse.swt.widgets.Display;

public class Session
{
    private static Session session = null;

    private Display display = null;
    private final EventQueue importQueue = new EventQueue();
    private final ServiceQueue services = new ServiceQueue();



    public Session()
    {
        session = this;
    }

    /**
     * Der Zugriff auf das Singleton <code>Session</code>
     *
     * @return die Instanz von <code>Session</code>
     */
    public static Session getInstance()
    {
        if (null == session)
        {
            session = new Session();
        }

        return session;

    }// getInstance()#!


    public final ServiceQueue getDevices()
    {
        return services;

    }//getDevices()#!


    /**
     * Creates the Display on first call; SWT binds a Display to the thread that creates it, so the
     * first caller's thread becomes the UI thread.
     */
    public final Display getDisplay()
    {
        if (null == display)
        {
            display = new Display();
        }

        return display;

    }// getDisplay()#!


    public final void disposeDisplay()
    {
        if (null != display)
        {
            display.dispose();
            display = null;
        }
        
    }// disposeDisplay()


    /**
     * With a null status it returns every queued device; otherwise it filters a snapshot array of
     * the queue by enum identity, always into a new list.
     */
    public final List<SLPDevice> getDevices( final DeviceStatus status)
    {
        List<SLPDevice> back = new LinkedList<SLPDevice>();

        if (null == status)
        {
            back.addAll(services);
        }
        else
        {
            SLPDevice[] values = services.toArray(new SLPDevice[0]);

            for (int i = 0; i < values.length ; i++)
            {
                if(values[i].getStatus() == status)
                {
                    back.add(values[i]);
                }
            }
        }

        return back;

    }//getDevices()#!


    public final BlockingQueue<SLPEvent> getInputQueue(){ return EventQueue.getQueue();}

    
    
}// class Session
