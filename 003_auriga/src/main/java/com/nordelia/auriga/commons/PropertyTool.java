package com.nordelia.auriga.commons;

import com.nordelia.commons.util.PropertyUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * A tool for reading properties of Resources.
 * 
 */
public final class PropertyTool
{
	private static final Logger LOG = Logger.getLogger(PropertyTool.class);
	/**
	 * The cache is keyed by file name, and a null name is a valid key because the map is a
	 * HashMap. All access synchronizes on the class.
	 */
	private static final Map<String, Properties> LOOKUP_PROPERTIES_MAP = new HashMap<String, Properties>();

	private PropertyTool()
	{
		// Nobody is allowed to create objects from this class.
	}

	
	/**
	 * Loads the lookup properties from the given property file inside the path given by the
	 * system property com.nordelia.auriga.configuration.path. Loaded properties are cached per
	 * file name.
	 * 
	 * @param defaultPropertyFileName
	 *            The property file name inside the property file path to use in case of that it is not
	 *            already stored. Can be null.
	 * 
	 * @return The property object found for the given property file.
	 */
	public static Properties getLookupProperties(String defaultPropertyFileName)
	{
		Properties result;

		// The file is read outside the lock. Two threads missing at once may each read it, and the
		// later put replaces the earlier entry.
		synchronized (PropertyTool.class)
		{
			result = LOOKUP_PROPERTIES_MAP.get(defaultPropertyFileName);
		}

		if (null == result)
		{
			try
			{
				result = PropertyUtil.loadPropertyFile(FrameworkDictionary.PROPERTY_FILE_PATH_LOOKUP_KEY, defaultPropertyFileName);
				synchronized (PropertyTool.class)
				{
					LOOKUP_PROPERTIES_MAP.put(defaultPropertyFileName, result);
				}
			}
			catch (IOException exception)
			{
				// Failures are not cached. The caller gets an empty Properties, and the next call
				// tries to load the file again.
				LOG.warn("Got exception during reading the property file: ", exception);
				result = new Properties();
			}
		}

		return result;
	}
	
	/**
	 * Gets the value from the context search variables or properties or from default value if it is not specified.
	 * 
	 * @param key
	 *            The property key to search for.
	 * @param defaultValue
	 *            The default value to use in case of nothing is found in the context parameter.
	 * 
	 * @return The value found for the given key in context parameters or the default value.
	 */
	public static int getInitialValue(String key, int defaultValue) throws NumberFormatException
	{
		int result = 0;

		// The default travels as a string and is parsed back. For example, default 30 with no
		// property set returns 30. A non-numeric property value throws NumberFormatException.
		String value = getInitialValue(key, String.valueOf(defaultValue));
		if (null != value)
		{
			result = Integer.parseInt(value);
		}

		return result;
	}

	/**
	 * Gets the value from the context search variables or properties or from default value if it is not specified.
	 * 
	 * @param key
	 *            The property key to search for.
	 * @param defaultValue
	 *            The default value to use in case of it is not found in the context parameter.
	 * 
	 * @return The value found for the given key in context parameters or default value, otherwise null.
	 */
	public static String getInitialValue(String key, String defaultValue)
	{
		// Uses the cache entry and file lookup for a null file name.
		return getInitialValue(key, defaultValue, null);
	}

	/**
	 * Gets the saved properties for the given key or from default value if it is not specified.
	 * 
	 * @param key
	 *            The property key to search for.
	 * @param defaultValue
	 *            The default value to use in case of it is not found in the context parameter and memory properties.
	 * @param defaultPropertyFileName
	 *            The property file name inside the property file path to use in case of that it is not
	 *            already stored. Can be null.
	 * 
	 * @return The property found for the given key, otherwise null.
	 */
	public static String getInitialValue(String key, String defaultValue, String defaultPropertyFileName)
	{
		// A system property always wins over the file. The first value found, from file or
		// default, is written back as a system property. Later calls therefore return it even with
		// another default or file. For example, a first default "5" makes a later default "9"
		// return "5".
		String result = System.getProperty(key);
		if (null == result)
		{
			Properties properties = getLookupProperties(defaultPropertyFileName);
			result = properties.getProperty(key, defaultValue);
			if (null != result)
			{
				System.setProperty(key, result);
			}
		}
		if (LOG.isDebugEnabled())
		{
			// Logged even when the result is null.
			LOG.debug("\"" + result + "\" will be delivered as initial value for the property " + key);
		}

		return result;
	}
}
