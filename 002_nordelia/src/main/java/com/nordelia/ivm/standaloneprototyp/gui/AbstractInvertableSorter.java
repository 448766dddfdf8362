package com.nordelia.ivm.standaloneprototyp.gui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;

/**
 * This class is a helper class for the InvertableSorter implementation. It provides a method for getting
 * an inverted sorter of itself.
 */
public abstract class AbstractInvertableSorter extends InvertableSorter { 
  
  /**
   * The attribute holds the instance of the inverted sorter.
   */
  private final InvertableSorter sorter = new InvertableSorter() {

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public int compare(final Viewer viewer, final Object object1, final Object object2) {
      // Negating the outer result reverses the order; an outer result of 3 becomes -3 and a result
      // of 0 stays 0, so equal elements stay equal.
      return AbstractInvertableSorter.this.compare(viewer, object1, object2) * -1;
    }

    /**
     * {@inheritDoc}
     * @see com.nordelia.ivm.standaloneprototyp.gui.InvertableSorter#getInverseSorter()
     */
    InvertableSorter getInverseSorter() {
      // Inverting the inverse gives back the outer sorter itself, so toggling twice returns the
      // original instance and no new sorter is created.
      return AbstractInvertableSorter.this;
    }

    /**
     * {@inheritDoc}
     * @see com.nordelia.ivm.standaloneprototyp.gui.InvertableSorter#getSortDirection()
     */
    public int getSortDirection() {
      // The inner sorter always reports descending and the outer one always reports ascending.
      return SWT.DOWN;
    }
  };
  
  /**
   * {@inheritDoc}
   * @see com.nordelia.ivm.standaloneprototyp.gui.InvertableSorter#getInverseSorter()
   */
  protected final InvertableSorter getInverseSorter() { 
    // The same inner instance is returned every time, so repeated toggling alternates between
    // exactly two objects.
    return sorter;
  }   
  
  /**
   * {@inheritDoc}
   * @see com.nordelia.ivm.standaloneprototyp.gui.InvertableSorter#getSortDirection()
   */
  public final int getSortDirection() { 
    return SWT.UP;
  }
}
