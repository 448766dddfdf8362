package com.nordelia.auriga.requester.soap;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class provide some base methods the read information out of a map.<br/><br/>
 * Implement all neccessary methods for reading the output parameters of your WS methods.
 */
public abstract class BaseMapper {
	
	private static final Logger LOG = Logger.getLogger(BaseMapper.class);
	
	private static final String TXT_VALUE = "read value=";
	private static final String TXT_KEY = " key=";
	
	protected BaseMapper() {
	}
	
	/**
	 * read a long value out of a provided map. The reading value will be returned.
	 * @param values base map with all values to read.
	 * @param key the key of the searched value.
	 * @return the value as long, 0 if an error occurred or the value does not exist.
	 */
	public static long readLong(final Map<String, String> values, final MapKey key) {
		// A null map or key, a missing entry and non-numeric text all give 0, so 0 does not
		// distinguish a missing entry from a stored zero.
		long back = 0L;
		
		if (null != values && null != key) {
			String value = values.get(key.get());
			
			if (null != value) {
				try {
					back = Long.parseLong(value);
				} catch (NumberFormatException e) {
					LOG.debug("could not read long value for "
						+ key.get(), e);
				}
			}
		}
		
		// The trace check keeps message building off the normal path.
		if (LOG.isTraceEnabled()) {
			logKeyAndValue(key, String.valueOf(back));
		}
		
		return back;
	}
	
	/**
	 * read a value out of a provided map. The reading value will be returned.
	 * @param values base map with all values to read.
	 * @param key the key of the searched value.
	 * @return the read string value, an empty string will be returned if the key does not exist. 
	 */
	public static String readString(final Map<String, String> values, final MapKey key) {
		// A miss gives "". Because toMap stores " " for empty input, a round trip of empty text
		// reads back as " ".
		String back = "";
		
		if (null != values && null != key) {
			String value = values.get(key.get());
			
			if (null != value) {						
				back = value;
			}
		}
		
		if (LOG.isTraceEnabled()) {
			logKeyAndValue(key, back);
		}
		
		return back;
	}
	
	/**
	 * read a int value out of a provided map. The reading value will be returned.
	 * @param values base map with all values to read.
	 * @param key the key of the searched value.
	 * @return the value as int, 0 if an error occurred or the value does not exist.
	 */
	public static int readInt(final Map<String, String> values, final MapKey key) {
		int back = 0;
		
		// The cast keeps only the low 32 bits, so "4294967297" reads as 1. Text beyond the long
		// range gives 0.
		back = (int) readLong(values, key);
		
		if (LOG.isTraceEnabled()) {
			logKeyAndValue(key, String.valueOf(back));
		}
		
		return back;
	}
	
	/**
	 * read a boolean value out of a provided map. The reading value will be returned.
	 * @param values base map with all values to read.
	 * @param key the key of the searched value.
	 * @return the value as boolean, false if the value does not exist.
	 */
	public static boolean readBool(final Map<String, String> values, final MapKey key) {
		boolean back = false;
		
		if (null != values && null != key) {
			String value = values.get(key.get());
			
			if (null != value) {						
				// Only "true", in any case, gives true. Any other text gives false.
				back = Boolean.parseBoolean(value);
			}
		}
		
		if (LOG.isTraceEnabled()) {
			logKeyAndValue(key, String.valueOf(back));
		}
		
		return back;
	}

	/**
	 * read a full map for a given key.
	 * The entries are read pairwise: key names a map key, key1 its value,
	 * key2 the next map key, key3 its value and so on.<br/><br/>
	 * Will stop at the first key, which is not present.
	 * @param source base map for reading
	 * @param target the map where to put all found entries.
	 * @param key the wanted information in key=value order
	 */
	public static void readMap(final Map<String, String> source,
			final Map<String, String> target,
			final MapKey key) {
		
		if (null != source && null != target && null != key) {
			// With key "K", the pairs are K with K1, K2 with K3, K4 with K5, and so on. The loop
			// stops at the first missing name key. A missing value key stores null, and a repeated
			// name overwrites the earlier entry.
			int i = 1;
			
			String temp = key.get();
			String namekey = temp;
			String namevalue = temp + (i++);
			
			while (source.containsKey(namekey)) {
				target.put(source.get(namekey), source.get(namevalue));
				
				namekey = temp + (i++);
				namevalue = temp + (i++);
			}
		}
		
		if (LOG.isTraceEnabled()) {
			logKeyAndValue(key, String.valueOf(target));
		}
	}
	
	/**
	 * If value is null or empty, a empty string " " will be put into the map.
	 * @param map where the value must be added
	 * @param key the key of the value
	 * @param value the value
	 */
	public static void toMap(final Map<String, String> map, final MapKey key, final String value) {
		String input = value;
		
		if (null != map && null != key) {
			// Null and empty both become a single space, so the entry is always written with
			// non-empty text.
			if (null == input || 0 == input.length()) {
				input = " ";
			}
			map.put(key.get(), input);
		}
	}
	
	/**
	 * put the string form of the value into the map.
	 * @param map where the value must be added
	 * @param key the key of the value
	 * @param value the value
	 */
	public static void toMap(final Map<String, String> map, final MapKey key, final int value) {
		if (null != map && null != key) {
			map.put(key.get(), String.valueOf(value));
		}
	}
	
	/**
	 * put the string form of the value into the map.
	 * @param map where the value must be added
	 * @param key the key of the value
	 * @param value the value
	 */
	public static void toMap(final Map<String, String> map, final MapKey key, final long value) {
		if (null != map && null != key) {
			map.put(key.get(), String.valueOf(value));
		}
	}
	
	/**
	 * put the string form of the value into the map.
	 * @param map where the value must be added
	 * @param key the key of the value
	 * @param value the value
	 */
	public static void toMap(final Map<String, String> map, final MapKey key, final boolean value) {
		if (null != map && null != key) {
			map.put(key.get(), String.valueOf(value));
		}
	}
	
	private static void logKeyAndValue(final MapKey key, final String value) {
		String message = TXT_VALUE + value + TXT_KEY;
		
		if (null != key) {
			LOG.trace(message + key.get());
		} else {
			// A null key is logged as the text "null".
			LOG.trace(message + key);
		}
	}
}
