package com.nordelia.auriga.resource;

import com.nordelia.auriga.commons.FrameworkBase;

/** Every Resource has to extend that class IF it contains application resources...<br/> */
public abstract class ResourceFrameworkBase extends FrameworkBase {
    
}
