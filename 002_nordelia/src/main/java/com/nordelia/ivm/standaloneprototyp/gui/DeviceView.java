/*
 * Builds and runs the main SWT window that lists discovered devices in a sortable, filterable
 * JFace table, alongside a detail viewer, a state filter, a reserve/release button and about and
 * information panels. The constructor lays out the widgets and starts two background reader
 * threads over session queues. It then adds the addresses from a configuration file as SLP targets
 * and runs the event loop until the shell closes, after which it stops the threads. The session's
 * device collection is the shared state: the content provider listens to its "addservice",
 * "removeservice" and "refreshservice" property changes and updates the table on the display
 * thread through syncExec. Selecting a row drives the device viewer and the button, which sends
 * reserve or release commands to an HTTP URL built from the device IP. Double-clicking a row opens
 * a separate shell with the device's attributes sorted by name.
 */
package com.nordelia.ivm.standaloneprototyp.gui;

import com.nordelia.ivm.standaloneprototyp.DeviceStatus;
import com.nordelia.ivm.standaloneprototyp.DeviceTyp;
import com.nordelia.ivm.standaloneprototyp.InputQueueReader;
import com.nordelia.ivm.standaloneprototyp.QueueReader;
import com.nordelia.ivm.standaloneprototyp.SLPDevice;
import com.nordelia.ivm.standaloneprototyp.Session;
import com.nordelia.ivm.standaloneprototyp.SharedImages;
import com.nordelia.ivm.standaloneprototyp.TableContentReader;
import com.nordelia.ivm.standaloneprototyp.main.ServiceMonitorAlternate;
import com.nordelia.nvm.commands.Command;
import com.nordelia.nvm.commands.ReleaseDevice;
import com.nordelia.nvm.commands.ReserveDevice;
import com.nordelia.nvm.commands.RetryCommand;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Constructing this class does not return until the window is closed, because the constructor
 * itself runs the SWT event loop and then shuts the reader threads down.
 */
public class DeviceView extends AbstractViewUtil {

    private static final Logger LOG = Logger.getLogger(DeviceView.class);
    /**
     * Relative path handed to IPAddressReader in the constructor; every address it yields is added
     * as an SLP target address.
     */
    private static final String IP_CONFIGURATION_FILE = "config/ip-configuration.txt";
    /**
     * Passed to the HelpButton created at the bottom of the right column in createInfoPanel.
     */
    private static final String HELP_FILE = "doc/help.pdf";
    /**
     * Opened by the about panel's hyperlink through a rundll32 command line.
     */
    private static final String NORDELIA_URL = "http://www.vendorco.example";
    /**
     * Shown as a plain label in the Information section, together with BUILD.
     */
    private static final String VERSION = "Version: 1.1.1";
    private static final String BUILD = "Build: 13.08.09";
    // table contains all found ICOMs
    private SortableTableViewer table;
    /**
     * Top banner canvas; its height is also read by the left canvas's paint listener to work out
     * which slice of the wallpaper belongs to each canvas.
     */
    private Canvas upImage;
    /**
     * Left strip canvas; its size feeds the top canvas's paint listener, so the two canvases
     * together show one continuous wallpaper image.
     */
    private Canvas leftImage;
    /**
     * Canvas in the About section that paints nordeliaLogo horizontally centred.
     */
    private Canvas aboutImage;
    /**
     * Every paint listener checks these images for null before drawing, so a missing shared image
     * only leaves that area blank.
     */
    private final Image up = SharedImages.WALLPAPER.getImage();
    private final Image bmwLogo = SharedImages.BMWLOGO.getImage();
    private final Image nordeliaLogo = SharedImages.NUBIXLOGO.getImage();
    private final Image appName = SharedImages.APPLICATIONNAME.getImage();
    // button for reserve/release the device
    private Button buttonL;
    /**
     * Filter combo; entry 0 clears filters, entry 1 hides UNKNOWN devices, and each later entry
     * selects one DeviceStatus.
     */
    private Combo filters;
    /**
     * Shows the information of the selected device; it is refreshed from the selection listener
     * and from the remove handler when the selected row disappears.
     */
    private DeviceViewer viewer;
    /**
     * The session's device queue, which is also the table input; it is assigned in the constructor
     * before createPartControl and again in inputChanged.
     */
    private BlockingQueue<SLPDevice> data = null;
    /**
     * Runnables of the two reader threads; they are kept as fields so shutdown can be called once
     * the event loop ends.
     */
    private final QueueReader inputReader;
    private final QueueReader tableReader;
    private ScrolledForm form = null;
    /**
     * Source of the FormToolkit for every section; it is created in createPartControl before any
     * panel that calls managedForm.getToolkit().
     */
    private IManagedForm managedForm = null;
    /**
     * Filter currently installed by the combo, remembered so it can be removed when a different
     * state is chosen.
     */
    private TypeFilter activeFilter = null;
    private final Shell shell;
    /**
     * White color created in the constructor and disposed only after the event loop ends, so it
     * outlives every widget that uses it.
     */
    private final Color backgroundColor;

    /**
     * At most one detail shell exists at a time; a new double-click disposes the previous one, and
     * closing it resets this field to null.
     */
    private Shell icomDetails = null;

    /**
     * content provider for the table,
     * fill the table with the data
     */
    class ViewContentProvider implements IStructuredContentProvider,
            PropertyChangeListener {

        /**
         * Registers on the session device collection as soon as the provider is built, which
         * happens in createTable before setInput.
         */
        public ViewContentProvider() {
            // bind to the list
            Session.getInstance().getDevices().addPropertyChangeListener(this);
        }

        /**
         * Ignores both input arguments and always re-reads the device collection from the session.
         */
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            data = Session.getInstance().getDevices();
        }

        /**
         * Because data is the session's own queue, disposing the viewer empties the shared device
         * collection as well.
         */
        public final void dispose() {
            if (null != data) {
                data.clear();
            }
        }

        /**
         * Returns a snapshot array of the queue, or null while data has not been set.
         */
        public Object[] getElements(Object parent) {
            Object[] back = null;
            if (null != data) {
                back = data.toArray();
            }
            return back;
        }

        /**
         * May be called from the reader threads. Each branch moves its work onto the display
         * thread with syncExec, which blocks the caller until the UI has applied the change. Shell
         * disposal is checked both before and inside the runnable because the window can close
         * between the two.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            String prop = evt.getPropertyName();
            if (!shell.isDisposed()) {
                if (prop.equals("addservice")) {
                    Display display = Session.getInstance().getDisplay();
                    // Captured in a final local so the anonymous Runnable can use it on the UI
                    // thread.
                    final Object obj = evt.getNewValue();
                    display.syncExec(new Runnable() {

                        public void run() {
                            if (!shell.isDisposed()) {
                                table.add(obj);
                            }
                        }
                    });
                } else if (prop.equals("removeservice")) {
                    Display display = Session.getInstance().getDisplay();
                    // A removal carries the departing device as the old value, not the new one.
                    final Object delobj = evt.getOldValue();
                    display.syncExec(new Runnable() {

                        public void run() {
                            if (!shell.isDisposed()) {
                                // remove the old object from the table
                                // if the object is selected we need to reselect another object

                                int selectionidx = table.getTable().getSelectionIndex();
                                // If the row being removed is the selected one, row 0 is selected
                                // and shown first so the viewer and the button never keep pointing
                                // at a device that has left the table.
                                if (selectionidx > -1) {
                                    SLPDevice service = (SLPDevice) table.getTable().getItem(selectionidx).getData();
                                    if (null != service && service.isSameAs((SLPDevice) delobj)) {
                                        showSwitchText(null);
                                        table.getTable().select(0);
                                        TableItem item = table.getTable().getItem(0);
                                        if (null != item && null != item.getData()) {
                                            service = (SLPDevice) item.getData();
                                            viewer.showDeviceInformation(service);
                                            showSwitchText(service);
                                        }
                                    }
                                }
                                // Removed only after the selection has been moved, so the
                                // reselection above still sees the old rows.
                                table.remove(delobj);
                            }

                        }
                    });
                } else if (prop.equals("refreshservice")) {
                    SLPDevice servicenew = (SLPDevice) evt.getNewValue();
                    SLPDevice serviceold = (SLPDevice) evt.getOldValue();
                    // A refresh event is acted on only when it carries both the old and the new
                    // device; otherwise it is ignored.
                    if (null != servicenew && null != serviceold) {
                        Display display = Session.getInstance().getDisplay();
                        display.syncExec(new Runnable() {

                            public void run() {
                                if (!shell.isDisposed()) {
                                    // selection index
                                    int selectionidx = table.getTable().getSelectionIndex();

                                    // refresh the table
                                    table.refresh();

                                    // The selection is restored by position, not by device: after
                                    // refresh re-sorts the rows, the button is updated for
                                    // whichever device now occupies that row index.
                                    if (-1 < selectionidx) {
                                        // all code must be inside of syncExec
                                        table.getTable().select(selectionidx);
                                        SLPDevice curSelDevice = (SLPDevice) table.getTable().getItem(selectionidx).getData();
                                        showSwitchText(curSelDevice);
                                    }
                                }
                            }
                        });
                    }
                }
            }

        }
    }

    /**
     * provide the text for the cells in the tables
     * and also set the color for the item
     */
    class ViewLabelProvider extends LabelProvider implements
            ITableLabelProvider, ITableColorProvider {

        public ViewLabelProvider() {
        }

        /**
         * Only the Device State column (index 3) is tinted, using the status's own color; null
         * keeps the default background for every other cell.
         */
        public Color getBackground(Object element, int columnIndex) {
            Color back = null;
            if (columnIndex == 3 && element instanceof SLPDevice) {
                back = ((SLPDevice) element).getStatus().getColor();
            }
            return back;
        }

        public Color getForeground(Object element, int columnIndex) {
            return null;
        }

        /**
         * The index order IP, service type, device type, status, property must match the column
         * order created in createTable. Unknown indices and non-device elements yield an empty
         * string.
         */
        public String getColumnText(Object obj, int index) {
            String back = "";
            if (obj instanceof SLPDevice) {
                SLPDevice slpDevice = (SLPDevice) obj;
                switch (index) {
                    case 0:
                        back = slpDevice.getIP();
                        break;
                    case 1:
                        back = slpDevice.getServiceTyp();
                        break;
                    case 2:
                        back = slpDevice.getDeviceTypByName();
                        break;
                    case 3:
                        back = slpDevice.getStatusByName();
                        break;
                    case 4:
                        back = slpDevice.getProperty();
                        break;
                    default: //invalid
                        back = "";
                        break;
                }
            }
            return back;
        }

        /**
         * Icons appear only in the Service Type (1) and Service (2) columns; the element is cast
         * without a type check, so every element must be an SLPDevice.
         */
        public Image getColumnImage(Object obj, int index) {
            Image back = null;
            if (1 == index) {
                back = ((SLPDevice) obj).getServiceTypeIcon().getImage();
            } else if (2 == index) {
                back = ((SLPDevice) obj).getServiceIcon().getImage();
            }
            return back;
        }
    }

    // inner classes defining sorters/filter of the device lists
    public class TypeFilter extends ViewerFilter {

        /**
         * Status to compare against; null makes the filter accept every element.
         */
        private DeviceStatus state = null;
        /**
         * When true the filter keeps devices whose status differs from state instead of those that
         * equal it.
         */
        private boolean not = false;

        public TypeFilter(DeviceStatus stateIn, boolean notIn) {
            this.state = stateIn;
            not = notIn;
        }

        @Override
        public final boolean select(Viewer viewerIn, Object parentElement, Object element) {
            // Example: TypeFilter(UNKNOWN, true) keeps a FREE device because FREE != UNKNOWN, and
            // rejects an UNKNOWN one. Elements that are not SLPDevice are rejected unless state is
            // null.
            boolean back = false;
            if (null == state) {
                back = true;
            } else if (element instanceof SLPDevice) {
                SLPDevice slpDevice = (SLPDevice) element;
                if (not) {
                    back = slpDevice.getStatus() != state;
                } else {
                    back = slpDevice.getStatus() == state;
                }
            }
            return back;

        }
    }

    public class IPSorter extends AbstractInvertableSorter {

        @Override
        public final int compare(Viewer viewerIn, Object object1, Object object2) {
            int back = 0;
            if (null != object1 && null != object2) {
                if (object1 instanceof SLPDevice && object2 instanceof SLPDevice) {
                    // Compares the numeric form of the IPs, so getIpAsLong values 5 and 9 give
                    // signum(5 - 9) = -1 and the first device sorts first; equal IPs fall back to
                    // the device type name.
                    back = Long.signum(((SLPDevice) object1).getIpAsLong()
                            - ((SLPDevice) object2).getIpAsLong());
                }
                if (back == 0) {
                    back = ((SLPDevice) object1).getDeviceTypByName().compareTo(((SLPDevice) object2).getDeviceTypByName());
                }
            }
            return back;
        }
    }

    public class ServiceTypSorter extends AbstractInvertableSorter {

        @Override
        public final int compare(Viewer viewerIn, Object object1, Object object2) {
            int back = 0;
            if (null != object1 && null != object2 && object1 instanceof SLPDevice && object2 instanceof SLPDevice) {
                // Service types are compared with String.compareTo, which is case-sensitive; equal
                // types are ordered by device type name.
                back = ((SLPDevice) object1).getServiceTyp().compareTo(((SLPDevice) object2).getServiceTyp());
                if (back == 0) {
                    back = ((SLPDevice) object1).getDeviceTypByName().compareTo(((SLPDevice) object2).getDeviceTypByName());
                }
            }
            return back;
        }
    }

    public class DeviceTypSorter extends AbstractInvertableSorter {

        @Override
        public final int compare(Viewer viewerIn, Object object1, Object object2) {
            int back = 0;
            if (null != object1 && null != object2 && object1 instanceof SLPDevice && object2 instanceof SLPDevice) {
                // Sorts by device type name; devices with the same name are then ordered by
                // numeric IP.
                back = ((SLPDevice) object1).getDeviceTypByName().compareTo(((SLPDevice) object2).getDeviceTypByName());
                if (0 == back) {
                    back = Long.signum(((SLPDevice) object1).getIpAsLong() - ((SLPDevice) object2).getIpAsLong());
                }
            }
            return back;
        }
    }

    public class StatusSorter extends AbstractInvertableSorter {

        @Override
        public final int compare(Viewer viewerIn, Object object1, Object object2) {
            int back = 0;
            if (null != object1 && null != object2 && object1 instanceof SLPDevice && object2 instanceof SLPDevice) {
                // Orders by the position of the status in the DeviceStatus enum, for example
                // ordinal 0 minus ordinal 1 = -1. Ties are broken by numeric IP and then by device
                // type name.
                back = ((SLPDevice) object1).getStatus().ordinal() - ((SLPDevice) object2).getStatus().ordinal();
                if (0 == back) {
                    back = Long.signum(((SLPDevice) object1).getIpAsLong() - ((SLPDevice) object2).getIpAsLong());
                }
                if (back == 0) {
                    back = ((SLPDevice) object1).getDeviceTypByName().compareTo(((SLPDevice) object2).getDeviceTypByName());
                }
            }
            return back;
        }
    }

    public class PropertySorter extends AbstractInvertableSorter {

        @Override
        public final int compare(Viewer viewerIn, Object object1, Object object2) {
            int back = 0;
            if (null != object1 && null != object2 && object1 instanceof SLPDevice && object2 instanceof SLPDevice) {
                // Orders by property text, then by numeric IP for equal properties.
                back = ((SLPDevice) object1).getProperty().compareTo(((SLPDevice) object2).getProperty());
                if (0 == back) {
                    back = Long.signum(((SLPDevice) object1).getIpAsLong() - ((SLPDevice) object2).getIpAsLong());

                }
            }
            return back;
        }
    }

    public DeviceView(Display display) {
        // Main window that can be minimized, maximized, closed and resized; FillLayout lets the
        // single container take the whole client area.
        shell = new Shell(display, SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.RESIZE);
        shell.setLayout(new FillLayout());
        shell.setText("ITool Radar");
        // White background shared by the shell, the form and every toolkit section; it is disposed
        // at the end of this constructor.
        backgroundColor = new Color(display, 255, 255, 255);
        shell.setImage(SharedImages.ICON_APP.getImage());
        shell.setBackground(backgroundColor);

        Composite container = new Composite(shell, SWT.NULL);
        container.setLayout(new FillLayout());

        // access to data object for table viewer
        data = Session.getInstance().getDevices();

        // Must run after data is assigned, because createTable passes data to setInput, and after
        // shell and backgroundColor exist, because the panels use both.
        createPartControl(container);
        table.getTable().setFocus();

        // start threads to fill the table
        inputReader = new InputQueueReader(Session.getInstance().getInputQueue());
        // Reads the session's input queue on its own thread so the UI thread stays free for the
        // event loop below.
        Thread inThread = new Thread(inputReader);
        inThread.start();

        // Second worker over the session device collection; the table itself is updated through
        // the content provider's property-change handling.
        tableReader = new TableContentReader(Session.getInstance().getDevices());
        Thread tableThread = new Thread(tableReader);
        tableThread.start();

        // open the main shell and show the splash screen
        shell.layout();
        // The shell is opened before the splash is shown, so the splash appears over the visible
        // main window.
        shell.open();
        SplashViewer splashscreen = new SplashViewer(shell, 1500);
        splashscreen.showImage();

        //read ip address and provides for the slp listening
        IPAddressReader ipAddr = new IPAddressReader(IP_CONFIGURATION_FILE);
        // Every address read from the configuration file is added as an SLP target address before
        // the event loop starts.
        Enumeration<InetAddress> addresses = ipAddr.getIcomAddresses();
        while (addresses.hasMoreElements()) {
            ServiceMonitorAlternate.getSLPManager().addTargetAddress(addresses.nextElement());
        }

        // event loop
        while (!shell.isDisposed()) {
            // Standard SWT loop: it dispatches pending events and sleeps when there are none,
            // until the shell is disposed.
            if (!shell.getDisplay().readAndDispatch()) {
                shell.getDisplay().sleep();
            }
        }
        // After the window closes, each reader is asked to stop and its thread is interrupted so a
        // thread that is waiting also wakes up. The color is disposed last, once no widget can
        // paint with it.
        inputReader.shutdown();
        tableReader.shutdown();
        inThread.interrupt();
        tableThread.interrupt();
        backgroundColor.dispose();

    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    public final void createPartControl(Composite parent) {

        // Single-column grid with no spacing: the banner sits on top and a two-column bottom area
        // holds the left wallpaper strip and the scrolled form.
        Composite container = new Composite(parent, SWT.NONE);
        final GridLayout containerLayout = new GridLayout(1, true);
        containerLayout.verticalSpacing = 0;
        containerLayout.horizontalSpacing = 0;
        container.setLayout(containerLayout);

        // draw the topImage image
        drawTopImage(new Composite(container, SWT.NULL));

        Composite bottom = new Composite(container, SWT.NULL);
        bottom.setLayout(getGridLayout(2, false));
        bottom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The left strip takes its width from its content and grabs only vertical space, so the
        // form to its right receives the remaining width.
        drawLeftSide(new Composite(bottom, SWT.NULL));

        // use a scrolled form for the right part
        Composite infoPanel = new Composite(bottom, SWT.NULL);
        infoPanel.setLayout(new FillLayout());
        infoPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The toolkit and scrolled form created here back the ManagedForm that every later section
        // draws its toolkit from.
        FormToolkit toolkit = new FormToolkit(shell.getDisplay());
        form = toolkit.createScrolledForm(infoPanel);
        form.setBackground(backgroundColor);
        Composite skin = form.getBody();
        skin.setLayout(getGridLayout(1, true));
        skin.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // add space
        toolkit.createLabel(skin, "");

        // defines the main layout composite
        Composite body = toolkit.createComposite(skin, SWT.NULL);
        body.setLayout(getGridLayout(2, false));
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        toolkit.paintBordersFor(body);

        // managed form is used to used singular sections, uses multiple composites
        // to setup the different panels/panes
        managedForm = new ManagedForm(toolkit, form);

        // Built after managedForm exists, because createMiddleSection and createTable call
        // managedForm.getToolkit().
        Composite middleParent = toolkit.createComposite(body, SWT.NULL);
        GridData middleGrid = new GridData();
        middleGrid.verticalAlignment = SWT.CENTER;
        middleGrid.horizontalAlignment = SWT.BEGINNING;
        middleGrid.grabExcessHorizontalSpace = false;
        // Width hint of 50 without grabbing horizontal space, centred vertically; the table and
        // viewer column takes its size from this hint and its content.
        middleGrid.widthHint = 50;
        middleParent.setLayoutData(middleGrid);
        createMiddleSection(middleParent);

        // adjust only the width
        Composite rightParent = toolkit.createComposite(body, SWT.NULL);
        GridData rightWidthGrid = new GridData();
        rightWidthGrid.verticalAlignment = SWT.FILL;
        rightWidthGrid.horizontalAlignment = SWT.BEGINNING;
        // The right column grabs the remaining horizontal space and fills vertically, holding the
        // filter, function, options, about and information panels.
        rightWidthGrid.grabExcessHorizontalSpace = true;
        rightWidthGrid.widthHint = 50;
        rightParent.setLayoutData(rightWidthGrid);
        drawRightSide(rightParent);

        // Hooked last because both listeners use table, viewer and buttonL, which are only created
        // by the calls above.
        hookListener();
        doubleClickListener();
    }

    /**
     * A double-click on exactly one selected row opens a detail shell owned by the main shell; any
     * earlier detail shell is disposed first.
     */
    private void doubleClickListener() {
        table.getTable().addMouseListener(new MouseListener() {

            public void mouseUp(MouseEvent arg0) {
                // nothing to do
            }

            public void mouseDown(MouseEvent arg0) {
                // nothing to do
            }

            public void mouseDoubleClick(MouseEvent event) {
                TableItem[] items = table.getTable().getSelection();
                //only react on a single selection
                if (1 == items.length) {
                    // Read from the item's data, which the JFace viewer sets to the SLPDevice
                    // shown in that row.
                    SLPDevice slpDev = (SLPDevice) items[0].getData();
                    if (null != icomDetails) {
                        icomDetails.dispose();
                        icomDetails = null;
                    }
                    icomDetails = new Shell(shell);
                    icomDetails.setText("Detailed view");
                    icomDetails.setLayout(new GridLayout());
                    drawIcomDetailsContent(icomDetails, slpDev);
                    icomDetails.pack();
                    icomDetails.open();
                    icomDetails.addShellListener(new ShellListener() {

                        public void shellActivated(ShellEvent arg0) {
                            //do nothing
                        }

                        // Disposes through the field and resets it to null, so the next
                        // double-click builds a fresh shell instead of touching a disposed one.
                        public void shellClosed(ShellEvent arg0) {
                            icomDetails.dispose();
                            icomDetails = null;
                        }

                        public void shellDeactivated(ShellEvent arg0) {
                            //do nothing
                        }

                        public void shellDeiconified(ShellEvent arg0) {
                            //do nothing
                        }

                        public void shellIconified(ShellEvent arg0) {
                            //do nothing
                        }
                    });
                }
            }
        });
    }

    /**
     * draws the details of an icom
     */
    protected final void drawIcomDetailsContent(Shell detailShell, SLPDevice slpDev) {
        // Reuses the main form's toolkit and registers this section as one more part of the main
        // ManagedForm each time a detail shell opens.
        FormToolkit toolkit = managedForm.getToolkit();
        toolkit.setBackground(backgroundColor);
        // define and create the borders
        toolkit.paintBordersFor(detailShell);

        // create the section
        Section section = toolkit.createSection(detailShell, Section.DESCRIPTION
                | Section.TITLE_BAR | Section.EXPANDED | Section.COMPACT);
        section.setText("Icom Details");

        Composite skin = toolkit.createComposite(section);

        // create the part for the panel
        final SectionPart sectionPart = new SectionPart(section);
        managedForm.addPart(sectionPart);

        skin.setLayout(getGridLayout(1, true));
        skin.setLayoutData(new GridData(SWT.FILL, SWT.NULL, true, false));
        toolkit.paintBordersFor(skin);
        section.setClient(skin);

        // Two columns, Name and Value, with one row added for each attribute entry of the device.
        final Table detailTable = toolkit.createTable(skin, SWT.SINGLE
                | SWT.RESIZE | SWT.FULL_SELECTION);
        detailTable.setHeaderVisible(true);
        detailTable.setLinesVisible(true);
        TableColumn nameTC = new TableColumn(detailTable, SWT.NULL);
        nameTC.setText("Name");
        nameTC.setWidth(200);
        TableColumn valueTC = new TableColumn(detailTable, SWT.NULL);
        valueTC.setText("Value");
        valueTC.setWidth(400);

        // listener for sorting
        Listener sortListener = new Listener() {

            public void handleEvent(Event e) {
                TableItem[] items = detailTable.getItems();
                Collator collator = Collator.getInstance(Locale.getDefault());
                TableColumn column = (TableColumn) e.widget;
                // Sorts the Name column when the event's widget is nameTC, otherwise the Value
                // column.
                int index = (column == nameTC ? 0 : 1);
                for (int i = 1; i < items.length; i++) {
                    String value1 = items[i].getText(index);
                    for (int j = 0; j < i; j++) {
                        String value2 = items[j].getText(index);
                        if (collator.compare(value1, value2) < 0) {
                            String[] values = {items[i].getText(0), items[i].getText(1)};
                            items[i].dispose();
                            TableItem item = new TableItem(detailTable, SWT.NULL, j);
                            item.setText(values);
                            items = detailTable.getItems();
                            break;
                        }
                    }
                }
                // Banding: with i starting at 1, rows 1, 3, 5 and so on get the light blue
                // background because i + 1 is even for them, while row 0 keeps the default.
                Color bgColor = new Color(Display.getDefault(), 227, 237, 245);
                for (int i = 1; i < items.length; i++) {
                    if (0 == (i + 1) % 2) {
                        items[i].setBackground(bgColor);
                    }
                }
            }
        };
        nameTC.addListener(SWT.Selection, sortListener);

        // fill the table with content
        if (null != slpDev) {
            // A null device leaves the table with headers only.
            Iterator<Map.Entry<String, String>> iterate = slpDev.getAttributes();
            while (iterate.hasNext()) {
                Map.Entry<String, String> entry = iterate.next();
                TableItem item = new TableItem(detailTable, SWT.NULL);
                item.setText(new String[]{entry.getKey(), entry.getValue()});
            }
        }
        // Sorts the rows once by name through a synthetic event whose widget is nameTC, then
        // removes the listener, so clicking the header afterwards does not sort again.
        Event initEvent = new Event();
        initEvent.widget = nameTC;
        sortListener.handleEvent(initEvent);
        nameTC.removeListener(SWT.Selection, sortListener);
    }

    /**
     * hook the selection listener to the table
     */
    private void hookListener() {
        // put the selection listener 
        table.getTable().addSelectionListener(new SelectionListener() {

            // The table is SWT.SINGLE, so the first selected item is the only one; it updates both
            // the viewer and the reserve/release button.
            public void widgetSelected(final SelectionEvent e) {
                TableItem[] items = table.getTable().getSelection();
                if (items.length > 0) {
                    SLPDevice slpDev = (SLPDevice) items[0].getData();
                    LOG.debug("widgetSelected(final SelectionEvent e): " + slpDev.getStatus().ordinal() +
                            " Device: " + slpDev.getDeviceTypByName());

                    viewer.showDeviceInformation(slpDev);
                    showSwitchText(slpDev);
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
    }

    /**
     * draw the topImage image
     */
    private void drawTopImage(Composite parent) {
        parent.setLayout(new FillLayout());
        parent.setLayoutData(new GridData(SWT.FILL, SWT.NULL, true, false));
        upImage = new Canvas(parent, SWT.NONE);
        upImage.addPaintListener(new PaintListener() {

            // The wallpaper is split vertically between this canvas and the left one in proportion
            // to their heights. Example: an image 600 high, a 100-high banner and a 500-high left
            // strip give srcH = 600 * 100 / 600 = 100 source rows, stretched over the banner. The
            // wallpaper is skipped while leftImage is still null.
            public void paintControl(PaintEvent e) {
                ImageData dataLocal = null;
                if (null != up && null != leftImage) {
                    dataLocal = up.getImageData();
                    int srcH = dataLocal.height * upImage.getSize().y /
                            (upImage.getSize().y + leftImage.getSize().y);
                    // only the top of the image gets drawn
                    e.gc.drawImage(up, 0, 0, dataLocal.width, srcH, 0, 0,
                            upImage.getSize().x, upImage.getSize().y);
                }
                //draw the logo in the top panel
                int off = upImage.getSize().y - 10;
                // The logo is drawn as a square with side height minus 10 at (5, 5); example: a
                // banner 80 high gives a 70 x 70 logo.
                if (null != bmwLogo) {
                    dataLocal = bmwLogo.getImageData();
                    e.gc.drawImage(bmwLogo, 0, 0, dataLocal.width, dataLocal.height, 5, 5,
                            upImage.getSize().y - 10, upImage.getSize().y - 10);
                }
                if (null != appName) {
                    // The application name starts 20 pixels right of off (height minus 10) and is
                    // centred vertically; for an 80-high banner it starts at x = 90.
                    off = off + 20;
                    dataLocal = appName.getImageData();
                    e.gc.drawImage(appName, 0, 0, dataLocal.width, dataLocal.height, off,
                            upImage.getSize().y / 2 - dataLocal.height / 2, dataLocal.width,
                            dataLocal.height);
                }
            }
        });
    }

    private void drawLeftSide(Composite parent) {
        parent.setLayout(new FillLayout());
        parent.setLayoutData(new GridData(SWT.NULL, SWT.FILL, false, true));
        leftImage = new Canvas(parent, SWT.NONE);
        leftImage.addPaintListener(new PaintListener() {

            // Draws the part of the wallpaper below the banner's slice: offy equals the banner's
            // srcH, srcH is the left strip's share of the total height, and srcW is its share of
            // the summed widths. Example: an 800 x 600 image, a banner 100 high and 1000 wide, and
            // a left strip 500 high and 200 wide give offy 100, srcH 500 and srcW 800 * 200 / 1200
            // = 133, using integer division.
            public void paintControl(PaintEvent e) {
                if (null != up) {
                    ImageData dataLocal = up.getImageData();
                    int offy = dataLocal.height * upImage.getSize().y /
                            (upImage.getSize().y + leftImage.getSize().y);
                    int srcH = dataLocal.height * leftImage.getSize().y /
                            (leftImage.getSize().y + upImage.getSize().y);
                    int srcW = dataLocal.width * leftImage.getSize().x /
                            (leftImage.getSize().x + upImage.getSize().x);
                    // the part of the image below the top panel gets drawn
                    e.gc.drawImage(up, 0, offy, srcW, srcH, 0, 0,
                            leftImage.getSize().x, leftImage.getSize().y);
                }
            }
        });
    }

    /**
     * The panels stack top to bottom in call order; createInfoPanel also adds the help button to
     * this parent, so it ends up below the Information section.
     */
    private void drawRightSide(Composite parent) {
        parent.setLayout(getGridLayout(1, true));
        parent.setLayoutData(new GridData(SWT.NULL, SWT.FILL, false, true));
        createFilterPanel(parent);
        createSwitchPanel(parent);
        new OptionsPanel(parent, managedForm);
        createAboutPanel(parent);
        createInfoPanel(parent);
    }

    /**
     * filter panel
     */
    private void createFilterPanel(Composite parent) {
        FormToolkit toolkit = managedForm.getToolkit();
        toolkit.setBackground(backgroundColor);
        // define and create the borders
        toolkit.paintBordersFor(parent);

        // create the section
        Section section = toolkit.createSection(parent, Section.DESCRIPTION
                | Section.TITLE_BAR | Section.EXPANDED);
        section.setText("Filter");
        section.setDescription("Device State Filter.");
        section.setLayoutData(new GridData(SWT.FILL, SWT.NULL, true, false));

        // create the client part
        Composite skin = toolkit.createComposite(section);

        // create the section part for the panel
        final SectionPart sectionPart = new SectionPart(section);
        managedForm.addPart(sectionPart);

        skin.setLayout(getGridLayout(1, true));
        skin.setLayoutData(new GridData(SWT.FILL, SWT.NULL, true, false));
        toolkit.paintBordersFor(skin);
        section.setClient(skin);

        // fill the skin with menu content
        filters = new Combo(skin, SWT.DROP_DOWN);
        filters.setLayoutData(new GridData(SWT.FILL, SWT.NULL, true, false));
        filters.add("All");
        filters.add("Free and Reserved");
        DeviceStatus[] values = DeviceStatus.values();
        for (int i = 0; i < values.length; i++) {
            filters.add(values[i].toString());
        }

        filters.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                int index = filters.getSelectionIndex();
                if (0 == index) {
                    // "All" clears every filter on the table.
                    table.resetFilters();
                } else {
                    TypeFilter filter;
                    if (1 == index) {
                        // filter => all which are not unknown
                        filter = new TypeFilter(DeviceStatus.UNKNOWN, true);
                    } else {
                        // The combo position minus the two fixed entries is passed to
                        // DeviceStatus.get; for example, position 2 becomes get(0).
                        filter = new TypeFilter(DeviceStatus.get((short) (index - 2)), false);
                    }
                    // The new filter is added before the old one is removed, then remembered in
                    // activeFilter so the next choice can remove it.
                    table.addFilter(filter);
                    if (null != activeFilter) {
                        table.removeFilter(activeFilter);
                    }
                    activeFilter = filter;
                }
                // After any filter change the button is enabled only when exactly one row is still
                // selected.
                buttonL.setEnabled(table.getTable().getSelectionCount() == 1);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        toolkit.adapt(filters, true, true);

        toolkit.createLabel(skin, "");
        // Selecting "All" programmatically does not fire the selection listener, so the table
        // starts with no filter installed.
        filters.select(0);
    }

    /**
     * create the function panel to reserve or release a device
     */
    private void createSwitchPanel(Composite parent) {
        FormToolkit toolkit = managedForm.getToolkit();
        toolkit.setBackground(backgroundColor);
        // define and create the borders
        toolkit.paintBordersFor(parent);

        // create the section
        Section section = toolkit.createSection(parent, Section.DESCRIPTION
                | Section.TITLE_BAR | Section.EXPANDED);
        section.setText("Function");
        section.setDescription("Reserve or release  a device.");
        section.setLayoutData(new GridData(SWT.FILL, SWT.NULL, true, false));

        // create the client part
        Composite skin = toolkit.createComposite(section);

        // create the section part for the panel
        final SectionPart sectionPart = new SectionPart(section);
        managedForm.addPart(sectionPart);

        skin.setLayout(getGridLayout(1, true));
        skin.setLayoutData(new GridData(SWT.FILL, SWT.NULL, true, false));
        toolkit.paintBordersFor(skin);
        section.setClient(skin);

        // fill the skin with menu content
        buttonL = toolkit.createButton(skin, "N/A", SWT.PUSH);
        // Disabled with text "N/A" until a selection makes showSwitchText set a state.
        buttonL.setEnabled(false);
        buttonL.setLayoutData(new GridData(SWT.FILL, SWT.NULL, true, false));

        buttonL.addSelectionListener(new SelectionListener() {

            // Acts only when exactly one row is selected. A FREE device gets a ReserveDevice
            // command wrapped in RetryCommand with arguments 2 and 5000; a RESERVED device gets a
            // ReleaseDevice command. Devices in any other status, or without a URL, are ignored.
            public void widgetSelected(SelectionEvent e) {
                if (1 == table.getTable().getSelection().length) {
                    SLPDevice slpDev = (SLPDevice) table.getTable().getSelection()[0].getData();
                    URL weburl = getDeviceURLOrNull(slpDev.getIP());
                    LOG.debug("Button selected: " + slpDev.getDeviceTypByName() + " weburl: " + weburl);
                    if (null != weburl) {
                        if (slpDev.getStatus() == DeviceStatus.FREE) {
                            Command reserve = new RetryCommand(2, 5000, new ReserveDevice());
                            // A failed reservation is both logged and shown in an error dialog,
                            // while a failed release below is only logged.
                            if (reserve.executeCommand(weburl)) {
                                LOG.debug("Successfull reservation for device: " + weburl);
                            } else {
                                String msg = "Reservation failed for device: " + weburl;
                                LOG.error(msg);
                                MessageBox msgBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                                msgBox.setText("Error");
                                msgBox.setMessage(msg);
                                msgBox.open();
                            }
                        } else if (slpDev.getStatus() == DeviceStatus.RESERVED) {
                            Command release = new ReleaseDevice();
                            if (release.executeCommand(weburl)) {
                                LOG.debug("Successfull release for device: " + weburl);
                            } else {
                                LOG.error("Release failed for device: " + weburl);
                            }
                        }
                    }
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        toolkit.createLabel(skin, "");
    }

    private URL getDeviceURLOrNull(String ip) {
        URL result = null;
        try {
            result = new URL("http://" + ip + ":5302/nVm");
        } catch (MalformedURLException e) {
            LOG.error("Could not create device url.", e);
        }
        return result;
    }

    /**
     * True for null, the wildcard address, link-local addresses and loopback addresses.
     */
    protected final boolean isIpNullOrLocal(InetAddress ip) {
        return null == ip || ip.isAnyLocalAddress() || ip.isLinkLocalAddress() || ip.isLoopbackAddress();
    }

    /**
     * create the about section
     */
    private void createAboutPanel(Composite parent) {
        FormToolkit toolkit = managedForm.getToolkit();
        toolkit.setBackground(backgroundColor);
        // define and create the borders
        toolkit.paintBordersFor(parent);

        // create the section
        Section section = toolkit.createSection(parent,
                Section.TITLE_BAR | Section.EXPANDED);
        section.setText("About");
        section.setLayoutData(new GridData(SWT.FILL, SWT.NULL, true, false));

        // create the client part
        Composite skin = toolkit.createComposite(section);

        // create the section part for the panel
        final SectionPart sectionPart = new SectionPart(section);
        managedForm.addPart(sectionPart);

        skin.setLayout(getGridLayout(1, true));
        skin.setLayoutData(new GridData(SWT.FILL, SWT.NULL, true, false));
        toolkit.paintBordersFor(skin);
        section.setClient(skin);

        // fill the skin with menu content
        aboutImage = new Canvas(skin, SWT.NONE);
        aboutImage.setToolTipText("http://www.vendorco.example");
        GridData imgData = new GridData(SWT.FILL, SWT.NULL, true, false);
        aboutImage.setLayoutData(imgData);
        aboutImage.addPaintListener(new PaintListener() {

            public void paintControl(PaintEvent e) {
                if (null != nordeliaLogo) {
                    ImageData dataLocal = nordeliaLogo.getImageData();
                    Point winSize = aboutImage.getSize();
                    // Centres the logo horizontally: for a 200-wide canvas and a 120-wide logo,
                    // start = (200 - 120) / 2 = 40; a narrower canvas gives a negative start and
                    // clips both sides.
                    int start = (winSize.x - dataLocal.width) / 2;
                    e.gc.drawImage(nordeliaLogo, 0, 0, dataLocal.width, dataLocal.height,
                            start, 0,
                            dataLocal.width,
                            dataLocal.height);
                }
            }
        });

        // empty label for better layout
        toolkit.createLabel(skin, "");
        Label linkLabel = toolkit.createLabel(skin, "provided by vendorco \u00AE", SWT.CENTER);
        linkLabel.setLayoutData(new GridData(SWT.CENTER, SWT.NULL, true, false));
        linkLabel = toolkit.createLabel(skin, "Software Design", SWT.CENTER);
        linkLabel.setLayoutData(new GridData(SWT.CENTER, SWT.NULL, true, false));
        Hyperlink link = toolkit.createHyperlink(skin, "www.vendorco.example", SWT.None);
        link.setLayoutData(new GridData(SWT.CENTER, SWT.NULL, true, false));
        link.addHyperlinkListener(new IHyperlinkListener() {

            public void linkEntered(HyperlinkEvent e) {
            }

            public void linkExited(HyperlinkEvent e) {
            }

            public void linkActivated(HyperlinkEvent e) {
                String url = NORDELIA_URL;
                try {
                    // Hands the URL to rundll32 url.dll,FileProtocolHandler, a Windows command
                    // line for opening the default browser; an IOException from exec shows an
                    // information box and is logged.
                    java.lang.Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + NORDELIA_URL);
                } catch (IOException e1) {
                    MessageBox mBox = new MessageBox(Display.getCurrent().getActiveShell(), SWT.OK | SWT.ICON_INFORMATION);
                    mBox.setMessage("Could not open the default browser!");
                    mBox.open();
                    LOG.error(e1);
                }
            }
        });

        toolkit.createLabel(skin, " ");
    }

    /**
     * create the information section
     */
    private void createInfoPanel(Composite parent) {
        FormToolkit toolkit = managedForm.getToolkit();
        toolkit.setBackground(backgroundColor);
        // define and create the borders
        toolkit.paintBordersFor(parent);

        // create the section
        Section section = toolkit.createSection(parent,
                Section.TITLE_BAR | Section.EXPANDED);
        section.setText("Information");
        section.setLayoutData(new GridData(SWT.FILL, SWT.NULL, true, false));

        // create the client part
        Composite skin = toolkit.createComposite(section);

        // create the section part for the panel
        final SectionPart sectionPart = new SectionPart(section);
        managedForm.addPart(sectionPart);

        skin.setLayout(getGridLayout(1, true));
        skin.setLayoutData(new GridData(SWT.FILL, SWT.NULL, true, false));
        toolkit.paintBordersFor(skin);
        section.setClient(skin);

        // fill the skin with menu content     
        toolkit.createLabel(skin, VERSION);
        // Both labels come from the class constants, so the Information section shows fixed text
        // only.
        toolkit.createLabel(skin, BUILD);

        // help button
        new HelpButton(parent, managedForm, HELP_FILE);
    }

    /**
     * Viewer elements
     */
    private void createMiddleSection(Composite parent) {
        // Fills its cell with a vertical sash: the device table on top and the DeviceViewer below,
        // in the order they are created.
        parent.setLayout(new FillLayout());
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        FormToolkit toolkit = managedForm.getToolkit();
        toolkit.setBackground(backgroundColor);
        toolkit.paintBordersFor(parent);

        // sash between table and device viewer
        SashForm sash = new SashForm(parent, SWT.VERTICAL);
        // table for the devices
        createTable(toolkit.createComposite(sash, SWT.NULL));
        // create viewer for images, machine description 
        viewer = new DeviceViewer(toolkit.createComposite(sash, SWT.NULL), backgroundColor);

        // A 60/40 percentage ratio for table and viewer
        int[] weights = {60, 40};
        // Weights 60 and 40 give the table 60 percent of the sash height and the viewer 40
        // percent.
        sash.setWeights(weights);
        toolkit.adapt(sash, true, true);
    }

    /**
     * creates the table
     */
    private void createTable(Composite container) {
        container.setLayout(new FillLayout());
        FormToolkit toolkit = managedForm.getToolkit();
        toolkit.setBackground(backgroundColor);

        // create the section
        Section section = toolkit.createSection(container, Section.DESCRIPTION
                | Section.TITLE_BAR | Section.EXPANDED);
        section.setText("Active Services");
        section.setDescription("Lists all services offered by SLP.");

        Composite skin = toolkit.createComposite(section);

        // create the part for the panel
        final SectionPart sectionPart = new SectionPart(section);
        managedForm.addPart(sectionPart);

        skin.setLayout(new FillLayout());
        toolkit.paintBordersFor(skin);
        section.setClient(skin);

        // table to display devices
        table = new SortableTableViewer(skin, SWT.SINGLE | SWT.H_SCROLL
                | SWT.V_SCROLL | SWT.FULL_SELECTION);
        table.getTable().setLinesVisible(true);
        table.getTable().setHeaderVisible(true);

        // Columns are created in the same order as the indices used by ViewLabelProvider. The IP
        // column is chosen as the initial sort column, and SWT.UP is passed as the initial
        // direction for every column.
        SortableTableViewer.createTableColumn(table, "Ip", 110,
                new IPSorter(), SWT.UP, true).chooseColumnForSorting();
        SortableTableViewer.createTableColumn(table, "Service Type", 100,
                new ServiceTypSorter(), SWT.UP, true);
        SortableTableViewer.createTableColumn(table, "Service", 170,
                new DeviceTypSorter(), SWT.UP, true);
        SortableTableViewer.createTableColumn(table, "Device State", 100,
                new StatusSorter(), SWT.UP, true);
        SortableTableViewer.createTableColumn(table, "Property", 170,
                new PropertySorter(), SWT.UP, true);

        // content and label provider, the label provider colors the items in the table
        table.setContentProvider(new ViewContentProvider());
        table.setLabelProvider(new ViewLabelProvider());
        // set the input to data which is a blocking queue with the slp devices
        table.setInput(data);
    }

    /**
     * show depending on the device status the
     * text on the panel
     */
    private void showSwitchText(SLPDevice slpDev) {
        if (null != slpDev) {
            // Chooses the button text by ordinal: 0 shows "Reserve" and 1 shows "Release",
            // matching the FREE and RESERVED checks in the button's click handler. Any other
            // status shows "N/A" and disables the button.
            int deviceState = slpDev.getStatus().ordinal();
            // gets called from event thread only ... does no need to run
            // in syncExec
            LOG.debug("showSwitchText(final SLPDevice slpDev): " + deviceState + " Device: " + slpDev.getDeviceTypByName());
            switch (deviceState) {
                case 0: // DEVICE_FREE means we have to reserve the device
                    buttonL.setEnabled(true);
                    buttonL.setText("Reserve");
                    break;
                case 1: // DEVICE_RESERVED, the display should show "RELEASE"
                    buttonL.setEnabled(true);
                    buttonL.setText("Release");
                    break;
                default:
                    buttonL.setEnabled(false);
                    buttonL.setText("N/A");
                    break;
            }
            // Whatever the status, the button stays disabled for any device that is not a
            // CARINTERFACE; only the text from the switch remains.
            if (slpDev.getDeviceTyp() != DeviceTyp.CARINTERFACE) {
                buttonL.setEnabled(false);
            }
        } else {
            // A null device, as passed by the remove handler before reselecting, resets the button
            // to disabled "N/A".
            buttonL.setEnabled(false);
            buttonL.setText("N/A");
        }
    }

    /**
     * Releases nothing; the background color is disposed at the end of the constructor, and the
     * widgets go with the shell.
     */
    public void dispose() {
    }
}
