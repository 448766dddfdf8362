package com.nordelia.ivm.standaloneprototyp;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * SLPEvent beschreibt einen über SLP gefundenen Service.
 *
 */
public class SLPEvent
{
    /**
     * Only 0 and 1 are valid providers. validate() maps any other value to SERVICE_AGENT.
     */
    public static final short DIRECTORY_AGENT = 1;
    public static final short SERVICE_AGENT = 0;

    /**
     * Die IP des Geräts, das den Service beschreibt als String
     */
    private String ip = " ";
    /**
     * Die URL des Service als String
     */
    private String url = " ";
    /**
     * Der Typ des Service
     */
    private short provider = DIRECTORY_AGENT;
    /**
     * Attribute des Service
     */
    private List<String> attributes = new LinkedList<String>();


    /**
     * Arguments are stored as given. Null values are only replaced when validate() runs, which the
     * SLPDevice constructor calls first.
     */
    public SLPEvent(String ipIn, String urlIn, short providerIn)
    {
        ip = ipIn;
        url = urlIn;
        provider = providerIn;
    }

    
    /**
     * getIp()
     *
     * @return die IP des Geräts als String
     */
    public final String getIp()
    {
        return ip;
    }

    /**
     * getURL()
     *
     * @return die URL des Service als String
     */
    public final String getURL()
    {
        return url;
    }

    /**
     * getProvider()
     *
     * @return der Typ des Service, <code>0</code> oder <code>1</code>
     */
    public final short getProvider()
    {
        return provider;
    }

    /**
     * addAttribute()
     *
     * @param attribute - ein Attribut des Service
     */
    public final void addAttribute(String attribute)
    {
        attributes.add(attribute);

    }//addAttribute()#!


    /**
     * getAttributes()
     *
     * @return - ein Iterator der Attribute des Service
     */
    public final Iterator<String> getAttributes()
    {
        // Live iterator over the list: adding attributes while iterating throws
        // ConcurrentModificationException.
        return attributes.iterator();

    }//getAttributes()#!


    /**
     * validate()
     *
     * Sicherstellen, dass alle Member gesetzt sind.
     *
     */
    public final void validate()
    {
        if (null == ip)
        {
            ip = " ";
        }

        if (null == url)
        {
            url = " ";
        }

        if (provider < SERVICE_AGENT || provider > DIRECTORY_AGENT)
        {
            provider = SERVICE_AGENT;
        }

        if (attributes == null)
        {
            attributes = new LinkedList<String>();
        }

    }//validate()#!


    /**
     * getHashCode()
     *
     * Dieser Hash wird erzeugt aus IP, URL und den Attributes.
     *
     * @return ein long, mit einem Hash über Ip, Url und Attributes des Services
     *
     */
    public final long getHashCode()
    {
        // Strings are joined without separators, so ["ab"] and ["a","b"] hash alike. Attribute
        // order changes the result.
        String all = "";
        Iterator<String> iterate = getAttributes();

        while (iterate.hasNext())
        {
            all += iterate.next();
        }

        all += ip;
        all += url;

        // An int hash widened to long, so only 32 bits vary.
        return all.hashCode();

    }//getHashCode()#!

}//class SLPEvent
