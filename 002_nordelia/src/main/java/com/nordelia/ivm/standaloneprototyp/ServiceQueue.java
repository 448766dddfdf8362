package com.nordelia.ivm.standaloneprototyp;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

/**
 * Pairs a DelayQueue that expires devices after their timeout with a map of the latest device per
 * key (IP plus getDeviceTypByName()). Only the single-element add, offer, put, poll, take and
 * remove methods keep both in step and fire events. Bulk methods, drainTo and clear touch the
 * queue without events.
 */
public class ServiceQueue extends ModelNotifier implements BlockingQueue<SLPDevice>
{
    /**
     * ADD_SERVICE signalisiert, dass ein Service hinzugekommen ist,
     * für die FirePropChange Infrastruktur des Prototypen
     */
    public static final String ADD_SERVICE = "addservice";
    /**
     * REMOVE_SERVICE signalisiert, dass ein Service entfernt wurde,
     * für die FirePropChange Infrastruktur des Prototypen
     */
    public static final String REMOVE_SERVICE = "removeservice";
    /**
     * REFRESH_SERVICE signalisiert, dass ein Service aktualisiert wurde,
     * für die FirePropChange Infrastruktur des Prototypen
     */
    public static final String REFRESH_SERVICE = "refreshservice";

    /**
     * Collection der Services, hier wird der Lebenszyklus der Dienste realisiert
     *
     *
     */
    private final BlockingQueue<SLPDevice> services = new DelayQueue<SLPDevice>();

    /**
     * Die zuletzt gesehenen Services, nach IP und Gerätename.
     *
     */
    private final Map<String, SLPDevice> servicelist = Collections.synchronizedMap(new HashMap<String, SLPDevice>());


    /**
     * Hinzufügen zur Warteschlange und Liste.
     *
     * @param o
     * @return BlockingQueue#offer()
     *
     */
    public final boolean offer(final SLPDevice o)
    {
        boolean back = false;
        
        if (null != o)
        {
            // DelayQueue.offer always accepts, so back is true here.
            back = services.offer(o);

            if (back)
            {
                servicelist.put(o.getIP() + o.getDeviceTypByName(), o);
                firePropertyChange(ADD_SERVICE, null, o);
            }

        }
        
        return back;

    }//offer()#!


    /**
     * Hinzufügen zur Warteschlange und Liste.
     *
     * @param o
     * @return BlockingQueue#offer(E e, long timeout, TimeUnit unit)
     * @throws InterruptedException
     *
     */
    public final boolean offer(final SLPDevice o, final long timeout, final TimeUnit unit) throws InterruptedException
    {
        boolean back = false;
        
        if (null != o)
        {
            back = services.offer(o, timeout, unit);

            if (back)
            {
                servicelist.put(o.getIP() + o.getDeviceTypByName(), o);
                firePropertyChange(ADD_SERVICE, null, o);
            }

        }

        return back;

    }//offer(E o, long timeout, TimeUnit unit)#!



    /**
     * Entfernen aus der Warteschlange und Liste, wartend.
     *
     * @param timeout
     * @param unit
     * @return BlockingQueue#poll(long timeout, TimeUnit unit)
     * @throws InterruptedException
     */
    public final SLPDevice poll(final long timeout, final TimeUnit unit) throws InterruptedException
    {
        // Returns only an expired device, waiting up to timeout, and null on timeout.
        SLPDevice back = services.poll(timeout, unit);

        if (null != back)
        {
            servicelist.remove(back.getIP() + back.getDeviceTypByName());
            firePropertyChange(REMOVE_SERVICE, back, null);
        }

        return back;

    }//poll()#!


    /**
     * Entnahme eines abgelaufenen Service aus der Warteschlange, wartend.
     * Wurde der Service inzwischen neu gesehen, wird der neuere wieder eingereiht,
     * sonst wird er aus der Liste entfernt.
     *
     * @return BlockingQueue#take()
     * @throws InterruptedException
     */
    public final SLPDevice take() throws InterruptedException
    {
        SLPDevice back = null;

        // Blocks until the earliest device expires.
        back = services.take();

        if (null != back)
        {
            SLPDevice same = servicelist.get(back.getIP() + back.getDeviceTypByName());

            // The map holds a newer device for this key when contains() has stored a later
            // sighting of the same service.
            if (null != same && same.newerThan(back))
            {
                // Requeues directly on the DelayQueue, so no ADD_SERVICE is fired and the map is
                // left as is. The caller still receives the expired device.
                services.put(same);
                // PropertyChangeSupport drops this event when back and same are equal, i.e. share
                // the content hash.
                firePropertyChange(REFRESH_SERVICE, back, same);
            }
            else
            {
                // Also taken when the map entry is back itself.
                servicelist.remove(back.getIP() + back.getDeviceTypByName());
                firePropertyChange(REMOVE_SERVICE, back, null);
            }

        }//if (null != back)#!

        return back;

    }// take()#!


    /**
     * Aufnahme in die Warteschlange und Aufnahme in die Liste, wartend.
     *
     * @param o
     *
     * @throws InterruptedException
     *
     * @see BlockingQueue#put(E e)
     */
    public final void put(final SLPDevice o) throws InterruptedException
    {
        if (null != o)
        {
            // Never blocks, because DelayQueue is unbounded.
            services.put(o);
            servicelist.put(o.getIP() + o.getDeviceTypByName(), o);
            firePropertyChange(ADD_SERVICE, null, o);
        }

    }//put()#!


    /*
     * Methods of java.util.concurrent.BlockingQueue
     */


    /**
     * remainingCapacity()
     * 
     * @return BlockingQueue#remainingCapacity()
     */
    public final int remainingCapacity()
    {
        // Always Integer.MAX_VALUE for a DelayQueue.
        return services.remainingCapacity();

    }//remainingCapacity()#!


    /*
     * Methoden von java.util.Collection
     */


    /**
     * add()
     *
     * @param o - hinzuzufügendes Element
     * @return - BlockingQueue<E>.add(E e)
     */
    public final boolean add(final SLPDevice o)
    {
        boolean back = false;

        if (null != o)
        {
            back = services.add(o);

            if (back)
            {
                servicelist.put(o.getIP() + o.getDeviceTypByName(), o);
                firePropertyChange(ADD_SERVICE, null, o);
            }

        }

        return back;

    }// add()#!


    /**
     * drainTo()
     *
     * Die entnommenen Services bleiben in der Liste erhalten.
     *
     * @param  c - Container in den entnommene Elemente übertragen werden
     * @return BlockingQueue<E>.drainTo(Collection<? super E>)
     *
     * @throws NullPointerException
     * @throws IllegalArgumentException
     */
    public final int drainTo(final Collection<? super SLPDevice> c)
    {
        // Moves only expired devices, leaves their map entries and fires no REMOVE_SERVICE.
        return services.drainTo(c);

    }//drainTo(Collection<? super SLPDevice> c)#!


    /**
     * drainTo()
     *
     * Die entnommenen Services bleiben in der Liste erhalten.
     *
     * @param  c - Container in den entnommene Elemente übertragen werden
     * @param  maxElements - Obergrenze des Transfers
     * @return BlockingQueue<E>.drainTo(Collection<? super E>, maxElements)
     *
     * @throws NullPointerException
     * @throws IllegalArgumentException
     */
    public final int drainTo(final Collection<? super SLPDevice> c, final int maxElements)
    {
        return services.drainTo(c, maxElements);

    }//drainTo(Collection<? super SLPDevice> c, int maxElements)#!


    /**
     * poll!
     *
     * Entfernen aus der Warteschlange und Liste, nicht wartend.
     *
     * @return java.util.Queue<E>#poll()
     */
    public final SLPDevice poll()
    {
        // Returns null while nothing has expired, even if the queue is not empty.
        SLPDevice back = services.poll();

        if (null != back)
        {
            servicelist.remove(back.getIP() + back.getDeviceTypByName());
            firePropertyChange(REMOVE_SERVICE, back, null);
        }

        return back;

    }//poll()#!


    /**
     * remove!
     *
     * Entfernen aus der Warteschlange und Liste.
     *
     * @return java.util.Queue<E>#remove()
     *
     * @throws NoSuchElementException
     */
    public final SLPDevice remove()
    {
        // Throws NoSuchElementException while nothing has expired.
        SLPDevice back = services.remove();

        if (null != back)
        {
            servicelist.remove(back.getIP() + back.getDeviceTypByName());
            firePropertyChange(REMOVE_SERVICE, back, null);
        }

        return back;

    }//remove()#!


    /**
     * peek()
     *
     * @return java.util.Queue<E>#peek()
     */
    public final SLPDevice peek()
    {
        // Returns the next device to expire, even if it has not expired yet.
        return services.peek();

    }//peek()#!


    /**
     * element()
     *
     * @return java.util.Queue<E>#element()
     */
    public final SLPDevice element()
    {
        return services.element();

    }//element()#!


    /**
     * size()
     *
     * @return Anzahl der Services in der Warteschlange, also 0 oder mehr
     */
    public final int size()
    {
        // Counts unexpired devices too.
        return services.size();

    }//size()#!


    /**
     * isEmpty()
     *
     * @return true, wenn die Warteschlange leer ist, sonst false.
     */
    public final boolean isEmpty()
    {
        return services.isEmpty();

    }//isEmpty()#!


    /**
     * contains()
     *
     * @param o -  was besagtes enthalten sein könnte
     * @return true, wenn o dem Type <code>SLPDevice</code> entspricht und
     * unter IP und Gerätename in der Liste steht, sonst false.
     * Ein gefundener Eintrag wird durch o ersetzt.
     */
    public final boolean contains(Object o)
    {
        boolean back = false;

        if (null != o && o instanceof SLPDevice)
        {
            SLPDevice service = (SLPDevice) o;
            
            // Looks only at the map, not the queue, and replaces the found entry with o.
            // InputQueueReader relies on this to refresh a device so that take() can requeue it.
            if (servicelist.containsKey(service.getIP() + service.getDeviceTypByName()))
            {
                back = true;
                servicelist.put(service.getIP() + service.getDeviceTypByName(), service);
            }

        }

        return back;

    }//contains()#!


    /**
     * iterator()!
     *
     * @return ein Iterator über die Elemente der Warteschlange
     */
    public final Iterator<SLPDevice> iterator()
    {
        return services.iterator();

    }//iterator()#!


    /**
     * toArray
     *
     * Konvertiert die Elemente der Warteschlange in ein Array und gibt dieses zurück.
     *
     * @return Object[]
     */
    public final Object[] toArray()
    {
        return services.toArray();

    }//toArray()#!


    /**
     * toArray
     *
     * @param a - das spezifizierte Array
     * @return T[]
     */
    public final <T> T[] toArray(T[] a)
    {
        return services.toArray(a);

    }//toArray()#!


    /**
     * remove!
     *
     * Der übergebene Service wird aus der Warteschlange und der Liste entfernt.
     * 
     * @param o - das zu entfernende Objekt
     * @return BlockingQueue<E>#remove(Object object)
     *
     */
    public final boolean remove(Object o)
    {
        boolean back = false;

        if (null != o)
        {
            // Matched through equals(), i.e. by content hash, so another queued device with the
            // same hash may be the one removed.
            if (services.remove(o))
            {
                if (o instanceof SLPDevice)
                {
                    SLPDevice service = (SLPDevice) o;
                    servicelist.remove(service.getIP() + service.getDeviceTypByName());
                    firePropertyChange(REMOVE_SERVICE, service, null);
                }

                back = true;
            }

        }// if (null != o)#!

        return back;

    }//remove(Object object)#!


    /**
     * containsAll
     *
     * @param c
     * @return true, wenn die Warteschlange alle Elemente
     * der Collection <code>c</code> enthält, sonst false.
     *
     * @see java.util.Collection#containsAll(java.util.Collection)
     */
    public final boolean containsAll(Collection<?> c)
    {
        return services.containsAll(c);

    }//containsAll()#!


    /**
     * addAll
     *
     * @param c
     * @return Collection<? extends E>#addAll(Collection<? extends E> c)
     */
    public final boolean addAll(Collection<? extends SLPDevice> c)
    {
        boolean back = false;

        // Goes straight to the DelayQueue, so it adds no map entries and fires no ADD_SERVICE.
        back = services.addAll(c);

        return back;

    }//addAll()#!


    /**
     * removeAll
     *
     * @see java.util.Collection#removeAll(java.util.Collection)
     */
    public final boolean removeAll(Collection<?> c)
    {
        // Leaves the map untouched and fires nothing.
        return services.removeAll(c);

    }//removeAll()#!


    /**
     * retainAll
     *
     * @param c
     * @return Collection<E>#retainAll(Collection<?> collection)
     *
     * @see java.util.Collection#retainAll(java.util.Collection)
     */
    public final boolean retainAll(Collection<?> c)
    {
        // Leaves the map untouched and fires nothing.
        return services.retainAll(c);
    }// retainAll(Collection<?> collection)#


    /**
     * clear entfernt alle Elemente aus der Liste und der Warteschlange.
     *
     * @see java.util.Collection#clear()
     */
    public final void clear()
    {
        // Fires no REMOVE_SERVICE events.
        services.clear();
        servicelist.clear();

    }// clear()#!


}// class ServiceQueue
