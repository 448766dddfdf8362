package com.nordelia.auriga.processor;

/**
 * <p>A command is instantiated within a process instance to implement some
 * functionality. Every command implements methods to execute a piece of
 * functionality, or to roll everything back in case of failures. A Command
 * should implement two contracts:
 * <ol>
 * <li>Alter the {@link ProcessContext} content in order to provide parameters to
 * subsequent commands.</li>
 * <li>There must not be any global or static fields in any command's
 * implementation, such that, in case of failure, the rollBack method is able
 * to restore the previous application's state.</li>
 * </ol></p>
 *
 */
public interface Command {

    /**
     * Executes the functionality implemented in this command.
     *
     * @param processContext may be necessary to retrieve global information
     *                       or to place some data.
     * @throws FailureException If a fatal and unplanned error occurs during execution.
     */
    public void execute(final ProcessContext<?,?> processContext)
        throws FailureException;

    /**
     * This method is called when the process has to roll back. For clean up
     * or recovery purposes this method is expected to be implemented in a way
     * to re-move or reset the commands functionality to execute, if necessary.
     *
     * @param processContext
     */
    public void rollBack(final ProcessContext<?,?> processContext);
}
