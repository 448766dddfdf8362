package com.nordelia.auriga.commons;

/**
 * This is a static registry for constants being relevant for some framework
 * part.
 */
public final class FrameworkDictionary
{
	/**
	 * The system property key for the configuration file path.
	 */
	public static final String PROPERTY_FILE_PATH_LOOKUP_KEY = "com.nordelia.auriga.configuration.path";

	/**
	 * Private Constructor of dummy class.
	 */
	private FrameworkDictionary()
	{
	}
}
