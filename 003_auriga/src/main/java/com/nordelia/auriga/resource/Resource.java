package com.nordelia.auriga.resource;

import com.nordelia.auriga.commons.RuntimeID;

/** 
 * <p>
 * Every created resource has to implement that interface.<br/>
 * This is the only guarantee the (public) resource framework can give, and that is still
 * to weak to do helpful things with the resource (at least it would require to pack
 * almost everything into a byte[]).<br/>
 * </p>
 * 
 * <p>
 * So that is mostly useful as "marker interface" that is distinguishable (real resource) from 
 * the other interfaces (context).
 * </p>
 * 
 */
public interface Resource {

    /**
     * Return the resource identifier!
     * 
     * @return the identifier.
     */
    RuntimeID<Resource> getResourceId();
    
}
