package com.nordelia.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * Reads properties files from a configuration folder named by a system property.
 */
public final class PropertyUtil {

	private static final String PROPERTIES_SUFFIX = ".properties";

	private PropertyUtil() {
	}

	/**
	 * @param systemPropertyKey the system property that names the configuration folder
	 * @param fileName the properties file inside the folder; null reads every properties file
	 * of the folder, in the order of their names
	 * @return the properties read
	 * @throws IOException the system property is unset, or a file can not be read
	 */
	public static Properties loadPropertyFile(final String systemPropertyKey,
			final String fileName) throws IOException {
		String path = System.getProperty(systemPropertyKey);

		if (null == path) {
			throw new IOException("System property " + systemPropertyKey + " is not set.");
		}

		File folder = new File(path);
		File[] files;

		if (null == fileName) {
			files = folder.listFiles((dir, name) -> name.endsWith(PROPERTIES_SUFFIX));
			if (null == files) {
				throw new IOException("Can't read configuration folder " + folder);
			}
			Arrays.sort(files);
		} else {
			files = new File[] {new File(folder, fileName)};
		}

		Properties back = new Properties();
		for (File file : files) {
			try (InputStream in = new FileInputStream(file)) {
				back.load(in);
			}
		}

		return back;
	}
}
