package com.nordelia.ivm.standaloneprototyp.gui;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This class replaces the TableViewer in order to provide some more comfortable way to
 * deal with sortable columns.
 */
public class SortableTableViewer extends TableViewer { 

  /**
   * Null until setSortColumn receives a column; direction markers are written only once a column
   * is set.
   */
  private TableColumn sortedColumn = null;
  
  private int sortDirection;
  
  /**
   * Holds the header text without its "+" or "-" marker, so a new marker replaces the old one
   * instead of being appended.
   */
  private String columnName = "";
  
  /**
   * The constructor of the parent class.
   * @param parent The parent composite.
   * @param style The style for the initial layout.
   */
  public SortableTableViewer(final Composite parent, final int style) {
    super(parent, style);
    // A new viewer starts ascending with no sort column.
    this.sortDirection = SWT.UP;
    this.columnName = "";
  }
  
  /**
   * This method sets the sort column of this table viewer.
   * @param column The sort column.
   */
  public final void setSortColumn(final TableColumn column) { 
    // A null column is ignored and the previous column stays sorted.
    if (null != column) { 
      if (null != this.sortedColumn) { 
        // The previous column's header is restored first, removing its marker.
        this.sortedColumn.setText(columnName);
      }
      this.sortedColumn = column;
      // Read after the restore, so re-selecting the same column picks up its clean name, not
      // "Name+".
      this.columnName = this.sortedColumn.getText();
    } 
  }
  
  /**
   * This method returns the actual sort column of this table viewer.
   * @return The actual sort column of this table viewer.
   */
  public final TableColumn getSortColumn() { 
    return this.sortedColumn;
  }
  
  /**
   * @return the sortDirection of this viewer.
   */
  public final int getSortDirection() { 
    return this.sortDirection;
  }
  
  /**
   * This method sets the sort direction of this viewer to direction.
   * @param direction The direction of the sorting.
   */
  public final void setSortDirection(final int direction) { 
    
    // The marker is written only when a column exists, but the direction is always stored.
    // SWT.DOWN gives "-" and every other value gives "+", so "Name" becomes "Name-".
    if (null != this.sortedColumn) { 
    
      if (SWT.DOWN == direction) { 
        this.sortedColumn.setText(this.columnName + "-");
      } else { 
        this.sortedColumn.setText(this.columnName + "+");
      }
    }
    this.sortDirection = direction;
  }
  
  /**
   * This method creates a sortable table columen which can be sorted by clicking on 
   * column's header.
   * @param viewer The viewer to which this column should be added.
   * @param textIn The text of the column header.
   * @param widthIn The initial width of the cloumn.
   * @param sorterIn The sorter which should be used in order to sort the corresponding viewer.
   * @param initialDir The initial sort direction for the column.
   * @param allowSwitch The direction flag handed to the TableSortSelectionListener.
   * @return The TableSortSelectionListener for the created column or null if 
   * the corresponding column could not be created.
   */
  public static TableSortSelectionListener createTableColumn(
                                                    final SortableTableViewer viewer,
                                                    final String textIn, 
                                                    final int widthIn, 
                                                    final InvertableSorter sorterIn, 
                                                    final int initialDir,
                                                    final boolean allowSwitch) {
    
    TableSortSelectionListener back = null;
    
    // Returns null and creates no column if viewer, text or sorter is null; width and direction
    // are not checked.
    if (null != viewer && null != textIn && null != sorterIn) {

      // The new column is appended after the table's existing columns.
      TableColumn column = new TableColumn(viewer.getTable(), SWT.LEFT);
      column.setText(textIn);
      column.setWidth(widthIn);
      // The column is created before its listener, so the listener receives a live column.
      back = new TableSortSelectionListener(viewer, column, sorterIn, initialDir, allowSwitch);
    }
    
    return back;  
  }

  /**
   * This method creates a sortable table columen which can be sorted by clicking on 
   * column's header for this viewer.
   * @param textIn The text of the column header.
   * @param widthIn The initial width of the cloumn.
   * @param sorterIn The sorter which should be used in order to sort the corresponding viewer.
   * @param initialDir The initial sort direction for the column.
   * @param allowSwitch The direction flag handed to the TableSortSelectionListener.
   * @return The TableSortSelectionListener for the created column or null if 
   * the corresponding column could not be created.
   */
  public final TableSortSelectionListener createTableColumn(final String textIn, 
                                                      final int widthIn, 
                                                      final InvertableSorter sorterIn, 
                                                      final int initialDir,
                                                      final boolean allowSwitch) {
    
    TableSortSelectionListener back = null;
    
    // Same as the static variant, with this viewer as the target.
    if (null != textIn && null != sorterIn) {

      TableColumn column = new TableColumn(this.getTable(), SWT.LEFT);
      column.setText(textIn);
      column.setWidth(widthIn);
      back = new TableSortSelectionListener(this, column, sorterIn, initialDir, allowSwitch);
    }
    
    return back;  
  }
  
}
