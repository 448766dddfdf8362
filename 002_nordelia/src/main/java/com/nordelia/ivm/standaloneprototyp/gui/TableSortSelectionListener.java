package com.nordelia.ivm.standaloneprototyp.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This class listens to clicks on the header of a column of a SortableTableViewer and sorts
 * the viewer by that column. A click on the column already sorted inverts the sorting.
 */
public class TableSortSelectionListener extends SelectionAdapter { 

  private final SortableTableViewer viewer;
  
  private final TableColumn column;
  
  private final boolean allowSwitch;
  
  /**
   * The sorter the column sorts with now: the given one or its inverse.
   */
  private InvertableSorter sorter;
  
  /**
   * The constructor registers this listener at the column.
   * @param viewerIn The viewer to sort.
   * @param columnIn The column whose header is listened to.
   * @param sorterIn The sorter of the column.
   * @param initialDir The direction the column starts with.
   * @param allowSwitchIn Whether a second click inverts the sorting.
   */
  public TableSortSelectionListener(final SortableTableViewer viewerIn,
                                    final TableColumn columnIn,
                                    final InvertableSorter sorterIn,
                                    final int initialDir,
                                    final boolean allowSwitchIn) {
    this.viewer = viewerIn;
    this.column = columnIn;
    this.allowSwitch = allowSwitchIn;
    this.sorter = sorterIn;
    if (initialDir != sorterIn.getSortDirection()) { 
      this.sorter = sorterIn.getInverseSorter();
    }
    this.column.addSelectionListener(this);
  }
  
  /**
   * {@inheritDoc}
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  public void widgetSelected(final SelectionEvent event) { 
    if (this.allowSwitch && this.column == this.viewer.getSortColumn()) { 
      this.sorter = this.sorter.getInverseSorter();
    }
    chooseColumnForSorting();
  }
  
  /**
   * This method makes the column the sort column of the viewer and sorts the viewer.
   */
  public final void chooseColumnForSorting() { 
    this.viewer.setSortColumn(this.column);
    this.viewer.setSortDirection(this.sorter.getSortDirection());
    this.viewer.setSorter(this.sorter);
  }
}
