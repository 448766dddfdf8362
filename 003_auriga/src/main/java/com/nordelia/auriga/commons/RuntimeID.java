/*
 * Numbers each ID from one counter shared by all instances, so every ID made in this process gets
 * its own stamp, starting at 1. Equals and hashCode use that stamp alone, while the name only
 * feeds toString.
 */
package com.nordelia.auriga.commons;

import java.util.concurrent.atomic.AtomicLong;

public final class RuntimeID<ConcreteIDType> extends FrameworkBase
{
	private static final AtomicLong COUNTER = new AtomicLong();

	private final long counterStamp;
	private final String name;

	private RuntimeID(String namePrefix)
	{
		this.counterStamp = COUNTER.incrementAndGet();
		
		if (null == namePrefix)
		{
			name = String.valueOf(getCounterStamp());
		}
		else
		{
			// For prefix "job" and stamp 7, the name is "job: 7".
			name = namePrefix + ": " + getCounterStamp();
		}
	}

	public static <ConcreteType> RuntimeID<ConcreteType> createID(String namePrefix)
	{
		RuntimeID<ConcreteType> result = new RuntimeID<ConcreteType>(namePrefix);

		return result;
	}

	private long getCounterStamp()
	{
		return this.counterStamp;
	}

	@Override
	public boolean equals(Object other)
	{
		boolean result = false;

		if (other instanceof RuntimeID)
		{
			RuntimeID<?> otherID = (RuntimeID<?>)other;
			result = otherID.getCounterStamp() == this.counterStamp;
		}

		return result;
	}

	@Override
	public int hashCode()
	{
		// The cast keeps the low 32 bits, so equal stamps still give equal hashes.
		int result = (int)getCounterStamp();

		return result;
	}

	@Override
	public String toString()
	{
		return this.name;
	}
}
