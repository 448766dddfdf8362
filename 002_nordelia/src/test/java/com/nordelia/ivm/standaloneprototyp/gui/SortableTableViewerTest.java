/*
 * Builds a SortableTableViewer with two columns of String-array rows on a shell that is never
 * opened, and clicks the headers by sending Selection events. ColumnSorter compares one array
 * element as text, and RowLabels shows the element at the column index as the cell text. The test
 * checks the row order and the + or - mark on the header of the sorted column.
 */
package com.nordelia.ivm.standaloneprototyp.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.After;
import org.junit.Test;

public class SortableTableViewerTest {

	private final Display display = Display.getDefault();

	private final Shell shell = new Shell(display);

	/** Sorts rows (String arrays) by one column. */
	private static final class ColumnSorter extends AbstractInvertableSorter {
		private final int column;

		ColumnSorter(final int columnIn) {
			this.column = columnIn;
		}

		@Override
		public int compare(final Viewer viewer, final Object a, final Object b) {
			// A text comparison, so "10" would sort before "2"; the test values are single
			// characters.
			return ((String[]) a)[column].compareTo(((String[]) b)[column]);
		}
	}

	private static final class RowLabels extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(final Object element, final int index) {
			return null;
		}

		public String getColumnText(final Object element, final int index) {
			return ((String[]) element)[index];
		}
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	private static String[] firstColumn(final SortableTableViewer viewer) {
		int count = viewer.getTable().getItemCount();
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = viewer.getTable().getItem(i).getText(0);
		}
		return result;
	}

	@Test
	public void headerClickSortsByTheColumnAndASecondClickInverts() {
		SortableTableViewer viewer = new SortableTableViewer(shell, SWT.NONE);
		// createTableColumn gives back an object whose chooseColumnForSorting is called here,
		// making Name the ascending sort column before any input is set.
		SortableTableViewer.createTableColumn(viewer, "Name", 50, new ColumnSorter(0), SWT.UP, true)
				.chooseColumnForSorting();
		SortableTableViewer.createTableColumn(viewer, "Size", 50, new ColumnSorter(1), SWT.UP, true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new RowLabels());
		// Rows are given as b, c, a; sorted by Name ascending they show as a, b, c.
		viewer.setInput(new String[][] {{"b", "1"}, {"c", "3"}, {"a", "2"}});
		TableColumn name = viewer.getTable().getColumn(0);
		TableColumn size = viewer.getTable().getColumn(1);
		assertArrayEquals(new String[] {"a", "b", "c"}, firstColumn(viewer));
		assertEquals("Name+", name.getText());

		// Size is not the sort column yet, so its sorter is kept as created: sizes 1, 2, 3 give b,
		// a, c, and Name loses its mark.
		size.notifyListeners(SWT.Selection, new Event());
		assertArrayEquals(new String[] {"b", "a", "c"}, firstColumn(viewer));
		assertEquals("Name", name.getText());
		assertEquals("Size+", size.getText());

		// Size is now the sort column and switching is allowed, so the inverse sorter runs: sizes
		// 3, 2, 1 give c, a, b, and the direction becomes SWT.DOWN.
		size.notifyListeners(SWT.Selection, new Event());
		assertArrayEquals(new String[] {"c", "a", "b"}, firstColumn(viewer));
		assertEquals("Size-", size.getText());
		assertEquals(SWT.DOWN, viewer.getSortDirection());
	}
}
