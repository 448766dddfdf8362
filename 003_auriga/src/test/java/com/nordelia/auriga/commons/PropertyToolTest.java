/*
 * Checks the lookup order of PropertyTool.getInitialValue: a system property wins over
 * auriga.properties in the configured folder, which wins over the default. A number that cannot be
 * parsed throws NumberFormatException.
 */
package com.nordelia.auriga.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyToolTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void systemPropertyThenConfigurationFileThenDefaultAndTheFirstAnswerStays() throws Exception {
		try (Writer out = new FileWriter(new File(folder.getRoot(), "auriga.properties"))) {
			out.write("test.fromfile=7\ntest.nonumber=seven\n");
		}
		System.setProperty(FrameworkDictionary.PROPERTY_FILE_PATH_LOOKUP_KEY, folder.getRoot().getPath());
		System.setProperty("test.fromsystem", "3");

		assertEquals(3, PropertyTool.getInitialValue("test.fromsystem", 1));
		assertEquals(7, PropertyTool.getInitialValue("test.fromfile", 1));
		assertEquals(5, PropertyTool.getInitialValue("test.default", 5));
		// Same key with default 9 still gives 5, because the first call's answer stays.
		assertEquals(5, PropertyTool.getInitialValue("test.default", 9));
		try {
			PropertyTool.getInitialValue("test.nonumber", 1);
			fail("no NumberFormatException");
		} catch (NumberFormatException e) {
			// The file's value now appears as a system property.
			assertEquals("seven", System.getProperty("test.nonumber"));
		}
	}
}
