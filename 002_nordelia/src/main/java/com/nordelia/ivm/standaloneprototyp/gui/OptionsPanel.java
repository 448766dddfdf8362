package com.nordelia.ivm.standaloneprototyp.gui;

import com.nordelia.ivm.standaloneprototyp.main.ServiceMonitorAlternate;
import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * This class implements the options panel of the management software. 
 */
public class OptionsPanel extends AbstractViewUtil { 

  /**
   * This is the Log4J logger for this class.
   */
  private static final Logger LOG = Logger.getLogger(OptionsPanel.class);
  
  private Button searchButton = null;
  private Combo addressCombo = null;
  private Text ipField;

  private final Composite parent;
  private final IManagedForm form;
  
  /**
   * The constructor builds the options panel in parent.
   * @param parentIn The parent Composite for the gui elements.
   * @param formIn The managed form associated with this panel.
   */
  public OptionsPanel(final Composite parentIn, final IManagedForm formIn) { 
    // Both are required, because createOptionsPanel uses them at once.
    Assert.notNull("The constructor params are not allowed to be null.", Scope.INPUT,
                   new Object[] {parentIn, formIn});
    this.parent = parentIn;
    this.form = formIn;
    // The fields must be assigned before this call.
    createOptionsPanel();
  }
  
  /**
   * This method creates this options panel.
   */
  private void createOptionsPanel() { 

    FormToolkit toolkit =  form.getToolkit();
    toolkit.paintBordersFor(parent);

    Section section = toolkit.createSection(parent, ExpandableComposite.EXPANDED 
     | ExpandableComposite.TITLE_BAR | Section.DESCRIPTION);
    section.setText("Options");
    section.setDescription("Add additional ip address:");
    section.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    
    Composite skin = toolkit.createComposite(section);
    SectionPart sectionPart = new SectionPart(section);
    // The section part is registered with the managed form so the form tracks it with its other
    // parts.
    form.addPart(sectionPart);
    
    // A single column stacks children in creation order: ip field, add button, spacer, label,
    // combo, spacer.
    skin.setLayout(getGridLayout(1, true));
    skin.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    
    toolkit.paintBordersFor(skin);
    section.setClient(skin);
 
    createIpInputField(skin);
   
    createAddButton(skin, toolkit);
    
    // Labels holding a single space act as vertical spacers.
    toolkit.createLabel(skin, " ");
    toolkit.createLabel(skin, "Bind SLP to ip:");
       
    createComboBox(skin); 
    toolkit.createLabel(skin, " ");
  }    
  
  /**
   * This method creates the combo box for the selection of the bind ip. 
   * @param tab2Composite The containing composite. 
   */
  private void createComboBox(final Composite tab2Composite) { 
    // The null guard makes repeated calls create no second combo or listener.
    if (null == addressCombo) { 
      addressCombo = new Combo(tab2Composite, SWT.READ_ONLY);
      addressCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

      // Bind addresses are read once, at creation; the list is not refreshed later.
      InetAddress[] addresses = ServiceMonitorAlternate.getSLPManager().getBindIPs();

      String[] items;
      if (null != addresses) { 
        // Index 0 is "Automatic", so address i appears at index i + 1; two addresses give three
        // items.
        items = new String[addresses.length + 1];
        items[0] = "Automatic";
        for (int i = 0; i < addresses.length; i++) { 
          items[i + 1] = addresses[i].getHostAddress();
        }
      } else { 
        // Without an address list, only the automatic choice is offered.
        items = new String[]{"Automatic"};
      }

      addressCombo.setItems(items);
      // Starts on "Automatic", which corresponds to passing null to setBindIP.
      addressCombo.select(0);
      addressCombo.addSelectionListener(new SelectionListener() { 
        public void widgetDefaultSelected(final SelectionEvent e) { 

        }
        public void widgetSelected(final SelectionEvent evt) { 
          // The combo is read-only, so a selection always names one of the listed items.
          int index = addressCombo.getSelectionIndex();
          String data = addressCombo.getItem(index);

          InetAddress address = null;
          // index 0 is the "Automatic" entry which has no address
          if (0 < index) { 
            try { 
              // Items come from getHostAddress, so this parses the address text back.
              address = InetAddress.getByName(data);
            } catch (UnknownHostException e) {
              LOG.error(e);
            }
          }

          // The automatic entry and an entry that fails to parse both fall back to null, which the
          // log message describes as all adapters.
          if (null == address) { 
            ServiceMonitorAlternate.getSLPManager().setBindIP(null);
            LOG.debug("Rebound slp to all available adapters.");
          } else { 
            ServiceMonitorAlternate.getSLPManager().setBindIP(new InetAddress[] {address});
            LOG.debug("Rebound slp to: " + address);
          }
        } // end widgetSelected
      });
    }

  }
  
  /**
   * This method creates a text input field in which a icom unicast query
   * ip address can be inserted.
   * @param parentIn The parent composite.
   */
  private void createIpInputField(final Composite parentIn) { 
      
    int textLength = 15;
    
    ipField = new Text(parentIn, SWT.BORDER | SWT.SINGLE);
    ipField.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    ipField.setEditable(true);
    ipField.setText("10.251.78.1");
    ipField.setTextLimit(textLength);
    // The verify filter sees typed and pasted text in e.text before it is inserted; deletions
    // carry empty text and always pass.
    ipField.addListener(SWT.Verify, new Listener() {
            public void handleEvent(final Event e) {
                
                if (null != e.text	) { 
                  // Surrounding spaces are dropped instead of rejecting the whole insert.
                  e.text = e.text.trim();
                  String string = e.text;
                  char [] chars = new char [string.length ()];
                  string.getChars (0, chars.length, chars, 0);
                  for (int i = 0; i < chars.length; i++) {
                      // Only digits and dots are allowed; a null e.text is left unchanged.
                      if (!(('0' <= chars [i] && chars [i] <= '9')) && chars [i] != '.') {
                          e.doit = false;
                          return;
                      }
                      if (chars[i] == '.') { 
                        // A dot is refused when the current field text already ends with one, so
                        // typing "1.." at the end stops at "1.".
                        if (ipField.getText().endsWith(".")) { 
                          e.doit = false;
                          return;
                        }
                      }
                  }
                }
            }
        });
  }
  
  /**
   * This method creates the add button for adding ips to the icom target list. 
   * @param parentIn The parent composite.
   * @param toolkit The toolkit of the managed form.
   */
  private void createAddButton(final Composite parentIn, final FormToolkit toolkit) { 
    // The null guard keeps one button and one listener.
    if (null == searchButton) { 
      searchButton = toolkit.createButton(parentIn, "Add ip address", SWT.PUSH);
      searchButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
      searchButton.addSelectionListener(new SelectionListener() { 
        /**
         * {@inheritDoc}
         * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetSelected(final SelectionEvent e) {
          String ip = ipField.getText();
          
          if (IpUtil.validateIpAddress(ip)) { 
            // getUnicastIp reads the field again and converts it, logging and returning null if
            // parsing fails.
            InetAddress uniIp = getUnicastIp();
            
            ServiceMonitorAlternate.getSLPManager().addTargetAddress(uniIp);
            LOG.debug("Set new unicast ip: " + ip);
          } else { 
            MessageBox mBox
            = new MessageBox(Display.getCurrent().getActiveShell(), SWT.OK | SWT.ICON_ERROR);
            mBox.setMessage("The ip: " + ip 
                            + " is not a valid ip address! Please check the input.");
            mBox.open();
          }
        }
        /**
         * {@inheritDoc}
         * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(
         * org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetDefaultSelected(final SelectionEvent e) {
          
        }
      });
    }
  }
  
  /**
   * This method analyses the ip text field and returns the corresponding ip address
   * as inetaddress.
   * @return The inetaddress for the ip given in the text field or null if nothing can be found.
   */
  private InetAddress getUnicastIp() { 
    String ip = this.ipField.getText();
    
    LOG.debug("Unicast IP: " + ip);
    
    InetAddress back = null;
    try {
      back = InetAddress.getByName(ip);
    } catch (UnknownHostException e) {      
      LOG.error(e);
    }
    
    return back;
  }
}
