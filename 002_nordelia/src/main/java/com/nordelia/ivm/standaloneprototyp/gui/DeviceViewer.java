package com.nordelia.ivm.standaloneprototyp.gui;

import com.nordelia.ivm.standaloneprototyp.SLPDevice;
import com.nordelia.ivm.standaloneprototyp.Session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * This class shows the url and the attributes of the selected slp service and keeps
 * them up to date when the service is refreshed or removed.
 */
public class DeviceViewer implements PropertyChangeListener { 

  private Text idTxt;
  private Text propertiesTxt;
  private ScrolledForm form;
  private IManagedForm managedForm;

  private Composite gui = null;
  private SLPDevice service = null;
  private final Color background;


  /**
   * The constructor builds the viewer in parent.
   * @param parent The parent Composite for the gui elements.
   * @param backgroundIn The background color of the gui.
   */
  public DeviceViewer(final Composite parent, final Color backgroundIn) { 
    this.background = backgroundIn;
    createGUI(parent);
    // Registered only after createGUI, because propertyChange writes to idTxt and propertiesTxt.
    Session.getInstance().getDevices().addPropertyChangeListener(this);
  }

  /**
   * This method creates the form of the viewer inside the given container.
   * @param container The container of the form.
   */
  public final void createGUI(final Composite container) { 
    // With a null container nothing is built and gui stays null, so propertyChange then ignores
    // every event.
    if (null != container) { 
      // gui is the handle propertyChange uses to find the display and to check for disposal.
      this.gui = container;
      container.setLayout(new FillLayout());

      FormToolkit toolkit = new FormToolkit(Display.getDefault());
      this.form = toolkit.createScrolledForm(container);
      Composite body = form.getBody();
      body.setLayout(new FillLayout());
      // managedForm must exist before setupDialog, which takes its toolkit from it.
      this.managedForm = new ManagedForm(toolkit, form);

      setupDialog(body);
    }
  }

  /**
   * This method sets up the actual body of the form.
   * @param parent The parent of this elements.
   */
  private void setupDialog(final Composite parent) { 
    FormToolkit toolkit = managedForm.getToolkit();
    toolkit.setBackground(background);

    Section section = toolkit.createSection(parent, ExpandableComposite.EXPANDED |
                                            ExpandableComposite.TITLE_BAR | Section.DESCRIPTION);
    section.setText("Service Properties");
    section.setDescription("Lists all provided attributes of selected service.");

    Composite skin =  toolkit.createComposite(section);
    SectionPart sectionPart = new SectionPart(section);
    managedForm.addPart(sectionPart);

    skin.setLayout(new GridLayout(1, true));
    toolkit.paintBordersFor(skin);
    section.setClient(skin);

    Composite midPanel = toolkit.createComposite(skin);
    toolkit.paintBordersFor(midPanel);
    midPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    GridLayout midLayout = new GridLayout();
    midLayout.verticalSpacing = 10;
    midLayout.marginRight = 25;
    midLayout.numColumns = 2;
    midLayout.makeColumnsEqualWidth = false;
    midLayout.marginHeight = 10;
    midPanel.setLayout(midLayout);

    // service url row

    toolkit.createLabel(midPanel, "Service URL");

    idTxt = toolkit.createText(midPanel, "", SWT.SINGLE | SWT.READ_ONLY);

    // attributes row
    toolkit.createLabel(midPanel, "Attributes");
    propertiesTxt = toolkit.createText(midPanel, "",
        SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);

    idTxt.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));
    propertiesTxt.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
  }

  /**
   * This method shows the url and the attributes of the given service.
   * @param slpdev The service which should be shown.
   */
  public final void showDeviceInformation(final SLPDevice slpdev) { 
    
    // Stored even when null. A null argument leaves the old text visible, but later remove and
    // refresh events are then ignored, since both require a non-null service.
    service = slpdev;

    if (null != service) {
      idTxt.setText(slpdev.getID());
      Iterator<Map.Entry<String, String>> iterate = slpdev.getAttributes();

      String output = "";
      while (iterate.hasNext()) {
        Map.Entry<String, String> entry = iterate.next();
        // Each attribute becomes one "key=value" line; attributes a=1 and b=2 give "a=1\nb=2\n".
        output = output + entry.getKey() + "=" + entry.getValue() + "\n";
      }

      // The scroll position is read before setText replaces the content, then restored afterwards,
      // so a refresh keeps the user's place.
      int curSel = propertiesTxt.getVerticalBar().getSelection();
      int curIndex = propertiesTxt.getTopIndex();

      // Redraw stays off across the replace and restore, so the intermediate scroll position is
      // never painted.
      propertiesTxt.setRedraw(false);
      propertiesTxt.setText(output);
      propertiesTxt.setTopIndex(curIndex);
      propertiesTxt.getVerticalBar().setSelection(curSel);
      propertiesTxt.setRedraw(true);
    }
  }

  /**
   * {@inheritDoc}
   * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
   */
  public final void propertyChange(final PropertyChangeEvent evt) { 
    String prop = evt.getPropertyName();

    // Events that arrive before the GUI exists or after it is disposed are dropped.
    if (null != gui && !gui.isDisposed()) { 
      Display display = gui.getDisplay();
      SLPDevice serviceLocal = null;

      /*
       * Received events may come from a thread which is not a SWT thread.
       * In this case we must perform the SWT GUI work within a SWT thread using
       * the Runnable interface.
       */
      if (prop.equals("removeservice")) { 

        // remove device
        serviceLocal = (SLPDevice) evt.getOldValue();

        // Only the removal of the device currently shown clears the view; matching uses isSameAs,
        // not equals.
        if (null != serviceLocal && null != service)  {  
          if (serviceLocal.isSameAs(service)) {
            // syncExec blocks the notifying thread until the UI work finishes. The disposal check
            // is repeated inside because the widgets may be disposed before the runnable runs.
            display.syncExec(new Runnable() {

              public void run() {
                if (!gui.isDisposed()) { 
                  idTxt.setText("");
                  propertiesTxt.setText("");
                  service = null;
                }
              }
            }); 
          }
        }
      } else if (prop.equals("refreshservice")) { 

        // refresh device
        serviceLocal = (SLPDevice) evt.getNewValue();

        if (null != serviceLocal && null != service) {  

          // The view is redrawn only when the refreshed object is the shown device and its content
          // differs; an identical refresh causes no UI work.
          if (serviceLocal.isSameAs(service) && !serviceLocal.equals(service)) {

            // Assigned on the notifying thread before the runnable, so the runnable shows the new
            // object.
            service = serviceLocal;

            display.syncExec(new Runnable() {

              public void run() {
                if (!gui.isDisposed()) { 
                  showDeviceInformation(service);
                }
              }
            });
          }
        }
      } 
    }   
  }

}
