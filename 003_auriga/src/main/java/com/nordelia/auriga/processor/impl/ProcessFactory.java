package com.nordelia.auriga.processor.impl;

import com.nordelia.auriga.processor.Command;
import com.nordelia.auriga.processor.ProcessContext;
import com.nordelia.auriga.processor.ProcessControl;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

/**
 * <p>For the creation of {@link ProcessImpl} instances  a comfortable fabric is available.
 * The implementation has the effect that useless {@link Process}es can not be created.
 * Every {@link Process} requires a {@link ProcessContext} and a handful of {@link Command}s.</p>
 *
 */
public class ProcessFactory extends ProcessorFrameworkBase {

    private static final long serialVersionUID = -2099194752850298065L;

    /**
     * This object contains the data describing the process.
     */
    private final static class ControlInfo implements ProcessControl{

        private final Command[] commands;
        private final ProcessContext<?,?> processContext;
        private final long timeout;

        public ControlInfo(final Command[] commandsIn,
                           final ProcessContext<?,?> processContextIn,
                           long timeoutIn)
            throws IllegalArgumentException{
            // Copying the array keeps the caller's later changes from reordering the commands. The
            // command objects themselves are shared.
            this.commands = commandsIn.clone();
            this.processContext = processContextIn;
            this.timeout = timeoutIn;
        }

        public Command[] getCommands(){
            // Each call hands out a new copy, so the order fixed at construction cannot be changed
            // through this getter.
            return this.commands.clone();
        }

        public ProcessContext<?,?> getProcessContext(){
            return this.processContext;
        }

        public long getTimeout(){
            return timeout;
        }
    }

    /**
     * <p>Creates a process from the given, validated control information and
     * notifies its context about the new process ID.</p>
     *
     * @return Returns a {@link ProcessImpl} instance ready for use with the {@link Processor}.
     */
    public final ProcessImpl createProcess(final ProcessControl controlInfo){
        final String methodName = "ProcessFactory.createProcess(ProcessControl)";
        Assert.notNull(methodName+createAssertionMessage("controlInfo"),
                       Scope.INPUT,
                       controlInfo);

        // Validated before anything is created, so no process ID is generated for invalid input.
        Validator.assertValidProcessControl(controlInfo, methodName);

        final ProcessImpl result =
            createInitializedProcessImpl(controlInfo);

        return result;
    }

    /**
     * <p>Creates a process from the given, validated commands and context,
     * without a timeout, and notifies the context about the new process ID.</p>
     *
     * @return Returns a {@link ProcessImpl} instance ready for use with the {@link Processor}.
     */
    public final ProcessImpl createProcess(
        final Command[] commands,
        final ProcessContext<?,?> initialContext){

        final String methodName =
            "ProcessFactory.createProcess(Command[], ProcessContext<?>)";

        Validator.assertValidCommandList(commands, methodName);
        Validator.assertValidProcessContext(initialContext, methodName);

        final ProcessControl controlInfo =
            new ControlInfo(commands, initialContext, 0L);

        final ProcessImpl result =
            createInitializedProcessImpl(controlInfo);

        return result;
    }

    /**
     * Shared by both createProcess variants, which validate their input first.
     */
    private ProcessImpl createInitializedProcessImpl(final ProcessControl controlInfo){
        final ProcessImpl result = new ProcessImpl(controlInfo);
        // Notifying here, before the process is returned, lets commands call getProcessID on the
        // context without an IllegalStateException.
        controlInfo.getProcessContext().notifyProcessID(result.getProcessID());
        return result;
    }
}
