package com.nordelia.ivm.standaloneprototyp.gui;

import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.forms.IManagedForm;

/**
 * This class is a plugin of a help button in order to show 
 * a help file. 
 */
public class HelpButton { 

  private static final Logger LOG = Logger.getLogger(HelpButton.class);
  
  /**
   * The contructor plugges the help button in. 
   * @param parentIn
   * @param formIn
   * @param path The absolute path to the help file which should be opened.
   */
  public HelpButton(final Composite parentIn, final IManagedForm formIn, final String path) { 
    // Only parent and form are checked; path is not.
    Assert.notNull("The constructor params are not allowed to be null.", Scope.INPUT,
                   new Object[] {parentIn, formIn});
    createHelpButton(parentIn, formIn, path);
  } 

  /**
   * This method actually creates the help button.
   * @param parentIn the parent composite.
   * @param formIn the managed form.
   * @param path The absolute path to the help file which should be opened.
   */
  private void createHelpButton(final Composite parentIn, final IManagedForm formIn, final String path) { 
    // The form must already have a toolkit, because the button is created through it.
    final Button helpButton = formIn.getToolkit().createButton(parentIn, "Help", SWT.PUSH);
    helpButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    helpButton.addSelectionListener(new SelectionListener() {

      /**
       * {@inheritDoc}
       * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
       */
      public void widgetDefaultSelected(final SelectionEvent e) { 
        
      }

      /**
       * {@inheritDoc}
       * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
       */
      public void widgetSelected(final SelectionEvent e) {
        try { 
          // Hands path to the Windows URL handler through rundll32, so this only works on Windows.
          // exec does not wait for the viewer to open.
          Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + path);
        } catch (IOException e1) {
          // Reached only when the process cannot be started. A viewer that starts but fails to
          // open the file shows no message. The listener runs on the UI thread, so
          // Display.getCurrent is available here.
          MessageBox msg = new MessageBox(Display.getCurrent().getActiveShell(), SWT.OK | SWT.ICON_INFORMATION);
          msg.setText("Could not open the default pdf reader! No help available.");
          msg.open();
          LOG.error(e1);
        }
      }
    });
  }
}
