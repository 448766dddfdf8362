package com.nordelia.auriga.commons;

import java.io.IOException;

import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

/**
 * An enhancement of Apache Log4j's rolling file appender, that prepends every new log
 * file with a header.
 */
public class HeaderFileAppender extends RollingFileAppender
{
	private static final Logger LOG = Logger.getLogger("header");
	private static final Object MONITOR = new Object();
	/**
	 * The header is static and shared by every instance of this appender. It is read and written
	 * only under MONITOR.
	 */
	private static String header = null;

	/**
	 * Intentional default constructor - required by the logger.
	 */
	public HeaderFileAppender()
	{
	}

	/**
	 * @param layout
	 *            A layout object instance, cannot be null.
	 * @param filename
	 *            The name of the file to write to, cannot be null.
	 * @throws IOException
	 *             Forwards the super class exception.
	 */
	public HeaderFileAppender(Layout layout, String filename) throws IOException
	{
		super(layout, filename);
	}

	/**
	 * @param layout
	 *            A layout object instance, cannot be null.
	 * @param filename
	 *            The name of the file to write to, cannot be null.
	 * @param append
	 *            Shall append this appender or overwrite the log file.
	 * @throws IOException
	 *             Forwards the super class exception.
	 */
	public HeaderFileAppender(Layout layout, String filename, boolean append) throws IOException
	{
		super(layout, filename, append);
	}

	/**
	 * The log file rollover needs to append the header before the next request
	 * come in.
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	public final void rollOver()
	{
		super.rollOver();

		// Runs after the parent has rolled. The header goes through the "header" logger, so it
		// lands in the new file only if that logger writes to this appender.
		appendHeader();
	}

	@SuppressWarnings("synthetic-access")
	private static void appendHeader()
	{
		String message = "";
		// Only the read is locked. Logging happens outside the lock, so MONITOR is not held during
		// file output.
		synchronized (MONITOR)
		{
			message = header;
		}

		// While no header is set, a rollover writes nothing extra.
		if (null != message)
		{
			LOG.info(message);
		}
	}

	/**
	 * Sets the header to be used.
	 * 
	 * @param headerIn
	 *            the header
	 * @param write
	 *            defines, if the (passed or previously) current header should
	 *            be caused to be written into initial header of a new log file
	 */
	@SuppressWarnings("synthetic-access")
	public static void setHeader(String headerIn, boolean write)
	{
		synchronized (MONITOR)
		{
			header = headerIn;
		}

		// The header is stored even when write is false. Passing null clears it and writes
		// nothing.
		if (null != headerIn && write)
		{
			appendHeader();
		}
	}
}
