package com.nordelia.auriga.processor;

/**
 * <p>This interface gives access to assigning a process.
 *
 * @see {@link Processor#executeAsynchronously(ProcessControl)},
 * {@link Processor#executeSynchronously(ProcessControl)}.</p>
 *
 */
public interface ProcessControl {

    /**
     * <p>The information in this array represents the order of units of execution
     * ({@link Command}). This order can not be changed after instantiation within
     * a{@link Process}.</p>
     *
     * <p>Clients handling {@link Command}s should not be able to cause any global
     * alterations of application's state. Otherwise the application can be not
     * ensured not to fail and destabilizing its consistency.</p>
     *
     * <p>If the order of the commands is null or the array of commands contained
     * within is null or its contents empty, the validation of the process will
     * detect an error.</p>
     */
    public Command[] getCommands();

    /**
     * <p>This {@link ProcessContext} carries all the data the {@link Command}s need.
     * It is used by the commands to communicate. Passing data around through the
     * {@link ProcessContext} makes it possible for every {@link Command} to fail
     * while executing. As every {@link Command} can still depend on data of every
     * previous {@link Command}, every {@link Command} knows exactly how to rollback
     * its functionality (e.g. persist roll back data, restore or mark as obsolete).</p>
     *
     * <p>Further {@link ProcessContext} allows {@link Command}s to
     * <strong>not</strong> fail. If data persistence or computing costs are very high
     * using this data carrier can reduce overhead by far.</p>
     */
    public ProcessContext<?,?> getProcessContext();

    /**
     * <p>This timeout expresses the time a {@link Command} has to
     * finish execution. If not finished the process will be interrupted.</p>
     *
     * <p>
     * For interrupted  processes, clients expect from commands
     * from the command's unknown state, that they either:
     * <ul>
     *  <li>get notified that they should stop their functionality,</li>
     * <li>have a short timeout such that usability is not noticeably slowed down, or</li>
     *  <li>tolerate interruption</li>
     * </ul>
     * In the latter scenario a roll back may be initiated.
     * </p>
     *
     * @return The timeout of the process.
     */
    public long getTimeout();
}
