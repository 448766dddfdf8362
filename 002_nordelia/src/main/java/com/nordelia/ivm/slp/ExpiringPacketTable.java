package com.nordelia.ivm.slp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * class to implement a caching table which expires values after time out
 * periods.
 * 
 * <br>
 * The table cache 2 internal table to find values. After a old tim out the old
 * cache is copied into the cache and refreshed. If twice the time out is
 * reached, the values cleared and the cycle begins again.
 * 
 * @param <I>
 *            the key obejct
 * @param <V>
 *            the value objekt
 * 
 */
public class ExpiringPacketTable<I, V> {
	/** logger. */
	private static final Logger LOG = Logger
			.getLogger(ExpiringPacketTable.class);
	/** the default timeout. */
	private static final int DEFAULT_TIMEOUT = 1000;
	/** the time out. */
	private final long timeout;
	/**
	 * the time when the next expire should occur.
	 */
	private long timestamp = System.currentTimeMillis();
	/**
	 * the stamp where all values are cleared.
	 */
	private long throwAway;
	/** the new map for lookups. */
	private Map<I, V> fresh = new HashMap<I, V>();
	/** the old map to lookup. */
	private Map<I, V> old = new HashMap<I, V>();

	/**
	 * create a new timeout map.
	 * 
	 * @param timeoutIn
	 *            the time out
	 */
	public ExpiringPacketTable(final int timeoutIn) {
		super();
		int time = timeoutIn;
		// A timeout below 1 ms falls back to 1000 ms.
		if (timeoutIn < 1) {
			time = DEFAULT_TIMEOUT;
		}
		this.timeout = time;
		this.throwAway = System.currentTimeMillis() + 2 * this.timeout;
	}

	/**
	 * add value into the fresh table and remove it from the old one.
	 * 
	 * @param id
	 *            key
	 * @param in
	 *            value
	 * 
	 */
	public final void add(final I id, final V in) {
		if (null != id) {
			synchronized (this) {
				// Removing the key from old keeps each key in at most one map. Otherwise copyAll,
				// which copies old after fresh, would overwrite the newer value with the stale
				// one.
				this.fresh.put(id, in);
				this.old.remove(id);
				if (LOG.isTraceEnabled()) {
					LOG.trace("add for id " + id + " value " + in);
				}
			}
		}
		// This is called outside the block above because cleanTables synchronizes on its own.
		this.cleanTables();
	}

	/**
	 * get the value for a given key.
	 * 
	 * @param id
	 *            the key
	 * @return value or <code>null</code>
	 */
	public final V getValue(final I id) {
		V back = null;
		// Expired entries are cleared before the lookup, so they are never returned. A null id
		// always yields null.
		this.cleanTables();
		if (null != id) {
			synchronized (this) {
				back = this.fresh.get(id);
				if (null == back) {
					back = this.old.get(id);
				}
			}
		}
		if (LOG.isTraceEnabled()) {
			LOG.trace("return for id " + id + " value " + back);
		}
		return back;
	}

	/**
	 * clear the internal table.
	 */
	public final synchronized void clear() {
		this.fresh.clear();
		this.old.clear();
		// Only the next expiry is moved forward here. The throw away stamp is left unchanged.
		this.timestamp = System.currentTimeMillis() + this.timeout;
		if (LOG.isDebugEnabled()) {
			LOG.debug("clear table");
		}
	}

	/**
	 * method to clean the tables.
	 */
	private synchronized void cleanTables() {
		// Entries age in two steps. At one cleanup fresh becomes old, and at the next they are
		// dropped. If no cleanup ran for more than twice the timeout, both maps are emptied.
		// Example with timeout 1000 and a cleanup at t=0: a call at 1500 moves fresh to old, while
		// a call at 2500 is past 2000 and clears both.
		long now = System.currentTimeMillis();
		if (now > this.timestamp) {
			this.old.clear();
			if (now > this.throwAway) {
				this.fresh.clear();
			} else {
				Map<I, V> tmp = this.old;
				this.old = this.fresh;
				this.fresh = tmp;
			}
			if (LOG.isTraceEnabled()) {
				LOG.trace("expire values in table");
			}
			this.timestamp = now + this.timeout;
			this.throwAway = now + 2 * this.timeout;
		}
	}

	/**
	 * create a copy of the contents of this instance.
	 * 
	 * @return copy
	 */
	public final synchronized Map<I, V> copyAll() {
		Map<I, V> back = new HashMap<I, V>();
		// Keys cannot collide here because add removes the key from old, and after a swap fresh is
		// the emptied map.
		this.copy(this.fresh, back);
		this.copy(this.old, back);
		return back;
	}

	/**
	 * copy an internal map.
	 * 
	 * @param source
	 *            the source map
	 * @param destination
	 *            the destination map
	 */
	private void copy(final Map<I, V> source, final Map<I, V> destination) {
		Iterator<Map.Entry<I, V>> all = source.entrySet().iterator();
		while (all.hasNext()) {
			Map.Entry<I, V> one = all.next();
			destination.put(one.getKey(), one.getValue());
		}

	}
}
