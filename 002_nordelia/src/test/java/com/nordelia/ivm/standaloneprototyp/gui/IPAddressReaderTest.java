/*
 * Checks IPAddressReader against files written to a JUnit temporary folder. Good lines come back
 * as addresses in file order, and each problem raises one message box, which MessageBoxes answers
 * and records. read opens and activates a shell and dispatches pending events before it reads.
 * After each test, the box polling is stopped and the shell disposed.
 */
package com.nordelia.ivm.standaloneprototyp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IPAddressReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Display display = Display.getDefault();

	private final Shell shell = new Shell(display);

	private final MessageBoxes boxes = new MessageBoxes(display);

	@After
	public void closeShell() {
		boxes.stop();
		shell.dispose();
	}

	private List<InetAddress> read(final String path) {
		shell.open();
		shell.forceActive();
		// Dispatches until no event is pending, so the shell is shown and active before the reader
		// opens any box.
		while (display.readAndDispatch()) {
			// let the shell become active
		}
		return Collections.list(new IPAddressReader(path).getIcomAddresses());
	}

	@Test
	public void readsGoodAddressesInOrderAndWarnsOfTheBadLine() throws Exception {
		File file = folder.newFile("ip-configuration.txt");
		Files.writeString(file.toPath(), "# targets\n127.0.0.2\n\n300.1.1.1\n127.0.0.1\n");
		assertEquals(List.of(InetAddress.getByName("127.0.0.2"), InetAddress.getByName("127.0.0.1")),
				read(file.getPath()));
		assertEquals(1, boxes.messages().size());
		assertTrue(boxes.messages().get(0).contains("300.1.1.1"));
		assertFalse(boxes.messages().get(0).contains("127.0.0"));
	}

	@Test
	public void missingFileGivesNoAddressAndAnError() {
		// A missing file gives an empty list and a single message that names the file.
		assertTrue(read(new File(folder.getRoot(), "missing.txt").getPath()).isEmpty());
		assertEquals(1, boxes.messages().size());
		assertTrue(boxes.messages().get(0).contains("missing.txt"));
	}
}
