package com.nordelia.ivm.standaloneprototyp.gui;

import org.eclipse.swt.layout.GridLayout;

/**
 * This class provides some utility methods to reuse common code segments.
 */
public abstract class AbstractViewUtil {

  /**
   * prevent instantiation.
   */
  protected AbstractViewUtil() {
    // prevent instantiation.
  }
  
  /**
   * This method creates and returns a grid layout with the default parameters defined
   * by the utility methods.
   * @param cols The number of columns for the grid layout.
   * @param sameWidth true in order to ensure that all sub elements of the grid layout parent have same width,
   * otherwise false.
   * @return The grid layout obtained by using the defaults described by this class.
   */
  protected final GridLayout getGridLayout(final int cols, final boolean sameWidth) {
    GridLayout back = new GridLayout(cols, sameWidth);
    // Zero margins and vertical spacing place children flush against the parent and against each
    // other; only columns keep a 2 pixel gap.
    back.marginHeight = 0;
    back.marginWidth = 0;
    back.verticalSpacing = 0;
    back.horizontalSpacing = 2;
    return back; 
  }

}
