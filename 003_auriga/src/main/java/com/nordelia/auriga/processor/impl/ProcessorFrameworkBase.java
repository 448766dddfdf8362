package com.nordelia.auriga.processor.impl;

import com.nordelia.auriga.commons.FrameworkBase;

/**
 * Common base class of the processor implementation classes.
 *
 */
public abstract class ProcessorFrameworkBase extends FrameworkBase{

    /**
     * Protected, so only subclasses such as ProcessFactory and ProcessImpl call it.
     */
    protected ProcessorFrameworkBase(){
    }

}
