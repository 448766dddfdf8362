/*
 * Answers modal message boxes for tests. closeOpenBox schedules itself again every 50 ms through
 * Display.timerExec, so it runs on the display thread even while the code under test waits inside
 * a box. stop cancels the pending run by passing -1 with the same Runnable. messages is filled on
 * the display thread and read from test threads, so it is a CopyOnWriteArrayList.
 */
package com.nordelia.ivm.standaloneprototyp.gui;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Test helper: answers the modal message boxes the program opens, from Display.timerExec, and
 * keeps their messages.
 */
public final class MessageBoxes {

	private final Display display;

	private final List<String> messages = new CopyOnWriteArrayList<String>();

	/**
	 * One Runnable object is kept, because cancelling with timerExec(-1, ...) needs the same
	 * object that was scheduled.
	 */
	private final Runnable poll = this::closeOpenBox;

	public MessageBoxes(final Display displayIn) {
		this.display = displayIn;
		display.timerExec(50, poll);
	}

	public List<String> messages() {
		return messages;
	}

	public void stop() {
		display.timerExec(-1, poll);
	}

	private void closeOpenBox() {
		// The SWT port for GTK keeps the open modal dialog in the display data under this key.
		Object dialog = display.getData("org.eclipse.swt.internal.gtk.getModalDialog");
		if (dialog instanceof MessageBox) {
			try {
				Field handle = MessageBox.class.getDeclaredField("handle");
				handle.setAccessible(true);
				long gtkDialog = handle.getLong(dialog);
				// A zero handle means the native dialog does not exist yet, so the box is left for
				// the next run 50 ms later.
				if (0 != gtkDialog) {
					messages.add(((MessageBox) dialog).getMessage());
					// Emits the OK response on the native dialog, which closes the box as a press
					// on OK would.
					OS.g_signal_emit_by_name(gtkDialog, OS.response, GTK.GTK_RESPONSE_OK);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		// Scheduled again on every run, boxes or not, until stop cancels it.
		display.timerExec(50, poll);
	}
}
