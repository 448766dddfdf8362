package com.nordelia.auriga.commons;

import java.util.concurrent.ThreadFactory;

/**
 * A {@link ThreadFactory} changing the threads name by adding the context name to it.
 * 
 *
 */
public class NamedThreadFactory implements ThreadFactory
{
	private final String contextName;

	/**
	 * Creates a new instance using the given context name as thread naming addition.
	 * 
	 * @param contextNameIn
	 *            The name to use.
	 */
	public NamedThreadFactory(String contextNameIn)
	{
		this.contextName = contextNameIn;
	}

	@Override
	public final Thread newThread(Runnable runnable)
	{
		Thread thread = new Thread(runnable);
		// The thread keeps its default name with the context appended. For example, "Thread-3"
		// becomes "Thread-3-worker". A null context appends "-null".
		thread.setName(thread.getName() + "-" + contextName);
		return thread;
	}
}
