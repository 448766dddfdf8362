package com.nordelia.ivm.standaloneprototyp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * SLPDevice beschreibt ein über SLP adressierbares Gerät logisch und wird in einer
 * ServiceQueue verwaltet.
 * <p/>
 * Wird ein Gerät 2 Sekunden nicht mehr gesehen, wird es verworfen.
 */
public class SLPDevice implements Delayed
{
    /**
     * Zeit, in Nanosekunden, bis ein Service verworfen wird. Stand 2 Sekunden
     */
    private static final long TIMEOUT = 2000000000L;

    /**
     * The upper 32 bits come from the IP string hash, plus the URL hash. isSameAs() compares this
     * value.
     */
    private final long id;
    /**
     * The dotted address as decimal digits, three per octet; see the constructor.
     */
    private long ip = 0;
    /**
     * Content hash from SLPEvent.getHashCode(). This is the only field equals() compares.
     */
    private final long hash;
    private final String serviceTyp;
    private DeviceTyp deviceTyp = DeviceTyp.UNKNOWN;
    private DeviceStatus status = DeviceStatus.UNKNOWN;
    private final SLPEvent event;
    private String property = "";
    private final Map<String, String> properties = Collections.synchronizedMap(new HashMap<String, String>());
    private String device = null;
    private DeviceTyp bmwDevice = null;
    /**
     * Absolute System.nanoTime() at which the device expires in the DelayQueue.
     */
    private long timestamp;


    /**
     * SLPDevice()
     *
     * @param eventIn - das im System als Service abgebildete Gerät, welches auf
     * der Netzwerk-Software Service Location Protocol 2 basiert.
     */
    public SLPDevice(final SLPEvent eventIn)
    {
        eventIn.validate();// Sicherstellen, dass alles gesetzt ist, was notwendig ist

        event = eventIn;
        // The int URL hash is sign-extended, so a negative URL hash also lowers the upper half.
        id = (((long)eventIn.getIp().hashCode()) << 32) + (eventIn.getURL().hashCode());
        serviceTyp = eventIn.getProvider() == SLPEvent.SERVICE_AGENT ? "ServiceAgent" : "DirectoryAgent";
        deviceTyp = DeviceTyp.get(eventIn.getURL());
        hash = eventIn.getHashCode();

        // Als Long beschreiben
        String[] iptokens = eventIn.getIp().split("[.]");
        int factor = 1;

        for (int i = iptokens.length - 1; i >= 0; --i)
        {
            int number = Integer.parseInt(iptokens[i]);
            ip += (long) number * factor;
            factor *= 1000;
        }//for()#!

        // Properties für Status und Gerät extrahieren wenn vorhanden
        if (eventIn.getAttributes().hasNext())
        {
            Iterator<String> attributes = eventIn.getAttributes();

            // property starts as the raw first attribute. For CARINTERFACE and ICOM devices it may
            // be replaced below.
            property = attributes.next();

            // A fresh iterator, so the first attribute is parsed as well.
            attributes = eventIn.getAttributes();

            while (attributes.hasNext())
            {
                // Only "key=value" entries are kept. For "a=b=c" the value is "b", and a repeated
                // key keeps its last value.
                String[] token = attributes.next().trim().split("=");

                if (token.length > 1)
                {
                    properties.put(token[0], token[1]);
                }

            }
        } // if (eventIn.getAttributes().hasNext())#!

        if (deviceTyp == DeviceTyp.CARINTERFACE)
        {
            // Reads the parsed properties, so this block must come after the attribute loop.
            status = getBmwStatus();
            device = getBmwInterfaceName();
            // Always set for CARINTERFACE, and the default name "UNSUPPORTED" is resolved through
            // DeviceTyp.get() like any other.
            bmwDevice = DeviceTyp.get(device);

            String tvalue = properties.get("FirmwareRev");
            if (null != tvalue)
            {
                property = "FirmwareRev=" + tvalue;
            }

        }//if (deviceTyp == DeviceTyp.CARINTERFACE)#!
        else if (deviceTyp == DeviceTyp.ICOM)
        {
            String tvalue = properties.get("VIN");
            if (null != tvalue)
            {
                property = "VIN=" + tvalue;
            }
        }//else if(deviceTyp == DeviceTyp.ICOM)#!

        //Die Zeit, zu der der Service verworfen wird.
        timestamp = System.nanoTime() + TIMEOUT;

    }//SLPDevice()#!


    /**
     * getID()
     *
     * @return - Identifikation eines Service als String
     */
    public final String getID()
    {
        // The same URL seen on another IP gives a different ID.
        return event.getURL() + "@" + event.getIp();

    }//getID()#!


    /**
     * getIP()
     *
     * @return - IP des Services, in der Regel die eines Geräts als String
     */
    public final String getIP()
    {
        return event.getIp();

    }//getIP()#!


    /**
     * getServiceTyp()
     *
     * @return - Service Agent oder Directory Agent
     */
    public final String getServiceTyp()
    {
        return serviceTyp;

    }//getServiceTyp()#!


    /**
     * getDeviceTypByName()
     *
     * @return - die Service URL als String,
     * bei bmw-vci ergänzt um den DevType.
     */
    public final String getDeviceTypByName()
    {
        // For CARINTERFACE this is "url@DevType". The string is part of the ServiceQueue key, so
        // changing it changes duplicate detection.
        String back = event.getURL();

        if (deviceTyp == DeviceTyp.CARINTERFACE)
        {
            back += ("@" + device);
        }

        return (back);

    }//getDeviceTypByName()#!


    /**
     * getDeviceTyp()
     *
     * @return - der Typ des Gerätes
     */
    public final DeviceTyp getDeviceTyp()
    {
        return deviceTyp;

    }//getDeviceTyp()#!


    /**
     * getStatusByName()
     *
     * @return - der Status eines Gerätes als Text
     */
    public final String getStatusByName()
    {
        return (status.toString());

    }//getStatusByName()#!


    /**
     * getStatus()
     *
     * @return - der Status eines Gerätes
     */
    public final DeviceStatus getStatus()
    {
        return status;

    }//getStatus()#!


    /**
     * getProperty()
     *
     * @return - eine String-Property des Services,
     * etwa "FirmwareRev=..." bei SLP bmw-vci Services
     */
    public final String getProperty()
    {
        String back = "";

        if (null != property)
        {
            back = property;
        }

        return back;

    }//getProperty()#!


    /**
     * setStatus()
     *
     * @param state - der neue Zustand des Services
     */
    public final void setStatus(final DeviceStatus state)
    {
        status = state;

    }//setStatus()#!


    /**
     * getAttributes()
     *
     * @return - ein Iterator über die Properties eines Services
     */
    public final Iterator<Map.Entry<String, String>> getAttributes()
    {
        return properties.entrySet().iterator();

    }//getAttributes()#!


    /**
     * setTimeStamp()
     */
    public final void setTimeStamp()
    {
        timestamp = System.nanoTime() + TIMEOUT;

    }//setTimeStamp()#!


    /**
     * Die Differenz eines Zeitstempels wird gebildet für das Handling von SLPDevice
     * in der Queue.
     *
     * @return die errechnete Differenz, lt. Timeunit unit
     * @see java.util.concurrent.TimeUnit
     */
    public final long getDelay(final TimeUnit unit)
    {
        // Zero or negative once expired; the DelayQueue releases the device then.
        long n = timestamp - System.nanoTime();
        return unit.convert(n, TimeUnit.NANOSECONDS);

    }//getDelay()#!


    /**
     * compareTo()
     *
     * @param o - ein zu vergleichendes Objekt
     * @return  - -1, 0 oder 1, aus dem Vergleich der gespeicherten Zeitstempel von this und o.
     */
    public final int compareTo(final Delayed o)
    {
        // Orders by expiry time so the DelayQueue hands out the earliest one first. Any Delayed
        // that is not an SLPDevice throws ClassCastException.
        int back = 0;
        long i = this.timestamp;
        long j = ((SLPDevice) o).timestamp;

        if (i < j)
        {
            back = -1;
        }
        else if (i > j)
        {
            back = 1;
        }

        return (back);

    }//compareTo()#!


    /**
     * equals()
     *
     * @param obj - ein zu vergleichendes Objekt
     * @return true, wenn es ein SLPDevice ist und sein Hash dem von this gleicht,
     * sonst false.
     */
    @Override
    public final boolean equals(Object obj)
    {
        // Equality rests on the content hash alone. Distinct objects with the same IP, URL and
        // attribute sequence are equal, and the same device with changed attributes is not.
        boolean back = false;

        if (obj instanceof SLPDevice)
        {
            SLPDevice deviceLocal = (SLPDevice) obj;

            if (deviceLocal.hash == hash)
            {
                back = true;
            }

        }//if((Type stimmt))#!

        return back;

    }//equals()#!


    /**
     * isSameAs()
     *
     * @param service - ein Service
     * @return false, wenn service null ist oder die ids zwischen this und
     * service differieren, sonst true.
     */
    public final boolean isSameAs(final SLPDevice service)
    {
        boolean back = false;

        if (null != service)
        {
            // Compares the IP/URL-derived id and ignores attributes.
            back = (this.id - service.id == 0);
        }

        return back;

    }//isSameAs()#!


    /**
     * newerThan()
     *
     * @param old - ein zu vergleichendes Objekt
     * @return true, wenn der eigene Zeitstempel größer als der von old ist,
     * sonst false.
     *
     * @see #timestamp
     */
    public final boolean newerThan(SLPDevice old)
    {
        boolean back = false;

        // old must not be null.
        back = (this.timestamp > old.timestamp);

        return back;

    }//newerThan()#!


    /**
     * Das zu verwendende Icon.
     * Zeigt an, ob es sich um ein Service-Agent, bzw. Directory Agent handelt
     *
     * @return das zu verwendende Icon für den ServiceTyp des Devices
     *
     * @see DeviceTyp
     */
    public final SharedImages  getServiceTypeIcon()
    {
        SharedImages back = SharedImages.ICON_SERVICEAGENT;

        // CARINTERFACE and SSS always get ICON_BMW, whatever the agent type.
        if (deviceTyp != DeviceTyp.CARINTERFACE && deviceTyp != DeviceTyp.SSS)
        {
            if (event.getProvider() == SLPEvent.DIRECTORY_AGENT)
            {
                back = SharedImages.ICON_DIRECTORYAGENT;
            }

        }
        else
        {
            back = SharedImages.ICON_BMW;
        }

        return back;

    }//getServiceTypeIcon()#!


    /**
     * Das zu verwendende Icon.
     *
     * @return das zu verwendende Icon für den DeviceTyp des Devices
     *
     * @see DeviceTyp
     */
    public final SharedImages getServiceIcon()
    {
        SharedImages back = deviceTyp.getIcon();

        if (deviceTyp == DeviceTyp.CARINTERFACE)
        {
            // bmwDevice is never null for CARINTERFACE because the constructor sets it.
            if (bmwDevice != DeviceTyp.UNKNOWN)
            {
                back = bmwDevice.getIcon();
            }
        }

        return back;

    }//getServiceIcon()#!


    private String getBmwInterfaceName()
    {
        String back = "UNSUPPORTED";

        if (deviceTyp == DeviceTyp.CARINTERFACE)
        {
            if (properties.size() > 0)
            {
                String propertyLocal = properties.get("DevType");

                if (null != propertyLocal)
                {
                    back = propertyLocal;
                }

            }// if (properties.size() > 0)#!

        }// if (deviceTyp == DeviceTyp.CARINTERFACE) #!

        return (back);

    }// getBmwInterfaceName()#!


    private DeviceStatus getBmwStatus()
    {
        DeviceStatus back = DeviceStatus.UNKNOWN;

        if (deviceTyp == DeviceTyp.CARINTERFACE)
        {
            if (properties.size() > 0)
            {
                String propertyLocal = properties.get("IsAllocated");

                if (null != propertyLocal)
                {
                    // Throws NumberFormatException on non-numeric values. shortValue() keeps only
                    // the low 16 bits before the code lookup.
                    Integer value = new Integer(propertyLocal);
                    back = DeviceStatus.get(value.shortValue());
                }

            }// if (properties.size() > 0)#!

        }//if (deviceTyp == DeviceTyp.CARINTERFACE)#!

        return back;

    }//getBmwStatus()#!


    public final DeviceTyp getBMWDeviceTyp()
    {
        DeviceTyp back = this.deviceTyp;

        if (this.deviceTyp == DeviceTyp.CARINTERFACE)
        {
            // The type resolved from the DevType attribute.
            back = this.bmwDevice;
        }

        return back;

    }// getBMWDeviceTyp()#!


    public final String getAttribute(final String name)
    {
        String back = null;

        // Null when the attribute is absent or had no "=value" part.
        back = properties.get(name);

        return back;

    }//getAttribute()#!


    public final long getIpAsLong()
    {
        return this.ip;

    }// getIpAsLong()#!


    public final InetAddress getIpAsAddressOrNull()
    {
        InetAddress ip = null;

        try
        {
            // A literal address is parsed without a lookup; other strings may trigger name
            // resolution.
            ip = InetAddress.getByName(this.getIP());
        }
        catch (UnknownHostException e)
        {
            ip = null;
        }

        return ip;

    }// getIpAsAddressOrNull()#!


}//class SLPDevice
