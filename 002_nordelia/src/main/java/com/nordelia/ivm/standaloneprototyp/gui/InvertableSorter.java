package com.nordelia.ivm.standaloneprototyp.gui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * This class is for defining sorter which may provide sorting to both directions.
 */
public abstract class InvertableSorter extends ViewerSorter {
  
  /**
   * {@inheritDoc}
   * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, 
   * java.lang.Object, java.lang.Object)
   */
  public abstract int compare(Viewer viewer, Object object1, Object object2);
  
  /**
   * This abstract method should return the inverse sorter of this implemented sorter.
   * @return the inverse sorter of this sorter.
   */
  abstract InvertableSorter getInverseSorter();

  /**
   * This mehtod should return the directio of the current sorter.
   * @return the direction of the sorting.
   */
  public abstract int getSortDirection();
  
}
