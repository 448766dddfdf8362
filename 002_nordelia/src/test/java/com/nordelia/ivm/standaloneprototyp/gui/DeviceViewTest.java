/*
 * Drives DeviceView through its widgets. startNetwork puts a TargetsManager into the static slp
 * field of ServiceMonitorAlternate by reflection. It also starts a scheduler that turns each
 * DEVICES entry into an SLPEvent on the session's input queue every 300 ms, so a test changes the
 * rows shown by editing DEVICES. show constructs DeviceView on the test thread while a second
 * thread runs the Script. That thread reaches widgets only through ui and uiRun, since SWT allows
 * widget access only on the display thread. Widgets are looked up by type and by their order in
 * the tree, so a change in layout order breaks the lookups.
 */
package com.nordelia.ivm.standaloneprototyp.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.nordelia.ivm.slp.SLPMonitorManager;
import com.nordelia.ivm.standaloneprototyp.SLPEvent;
import com.nordelia.ivm.standaloneprototyp.Session;
import com.nordelia.ivm.standaloneprototyp.main.ServiceMonitorAlternate;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the real DeviceView. Its table is filled the program's way: SLPEvents, sent every
 * 300 ms like the SLP monitor does, go through the InputQueueReader into the session's queue.
 */
public class DeviceViewTest {

	private static final String FREE_IP = "127.0.0.3";

	private static final String RESERVED_IP = "127.0.0.2";

	private static final String LDAP_IP = "127.0.0.10";

	/** The devices on the "network": ip to URL and attributes. */
	private static final Map<String, String[]> DEVICES = new ConcurrentHashMap<String, String[]>();

	/**
	 * Taken from the Session, so the window and the tests use the same display.
	 */
	private static Display display;

	private static TargetsManager manager;

	private static ScheduledExecutorService network;

	/** Shows the manager's targets. */
	private static final class TargetsManager extends SLPMonitorManager {
		TargetsManager(final InetAddress[] bindIPs) {
			super(bindIPs);
		}

		/**
		 * Exposes getTargetAddress, which the options test reads to see which targets the window
		 * added.
		 */
		List<InetAddress> targets() {
			return getTargetAddress();
		}
	}

	/** What a test does with the open window, from its own thread. */
	private interface Script {
		void run(Shell shell) throws Exception;
	}

	@BeforeClass
	public static void startNetwork() throws Exception {
		display = Session.getInstance().getDisplay();
		manager = new TargetsManager(new InetAddress[] {InetAddress.getByName("127.0.0.1")});
		// Replacing the static slp field makes the window's options act on a manager that the
		// tests can inspect.
		Field slp = ServiceMonitorAlternate.class.getDeclaredField("slp");
		slp.setAccessible(true);
		slp.set(null, manager);
		network = Executors.newSingleThreadScheduledExecutor();
		// Fixed rate with delay 0: the first events go out at once, then every 300 ms. An entry
		// removed from DEVICES simply stops being announced, and the tests expect the view to drop
		// it afterwards.
		network.scheduleAtFixedRate(() -> DEVICES.forEach((ip, service) -> {
			// The first element is passed as the service name and every later element is added as
			// one attribute; the view is expected to show the URL as name@ip.
			SLPEvent event = new SLPEvent(ip, service[0], SLPEvent.SERVICE_AGENT);
			for (int i = 1; i < service.length; i++) {
				event.addAttribute(service[i]);
			}
			Session.getInstance().getInputQueue().add(event);
		}), 0, 300, TimeUnit.MILLISECONDS);
	}

	@AfterClass
	public static void stopNetwork() {
		network.shutdownNow();
	}

	@Before
	public void devices() {
		// Reset before each test, because the selection test removes FREE_IP from the shared map.
		DEVICES.clear();
		DEVICES.put(FREE_IP, new String[] {"bmw-vci", "IsAllocated=0", "DevType=OPS", "FirmwareRev=1.0"});
		// The detailed-view test expects these five attributes back in name order, Alpha to Zeta,
		// though they are listed here with Zeta first.
		DEVICES.put(RESERVED_IP, new String[] {"bmw-vci", "Zeta=z", "IsAllocated=1", "DevType=OPPS",
			"FirmwareRev=2.0", "Alpha=a"});
		// An entry without attributes; the tests expect its state and its function button to show
		// N/A.
		DEVICES.put(LDAP_IP, new String[] {"ldap"});
	}

	/**
	 * Runs the action on the display thread and waits for it. Any Exception from the action is
	 * stored there and rethrown on the calling thread wrapped in IllegalStateException, since
	 * syncExec takes only a Runnable.
	 */
	private static <T> T ui(final Callable<T> action) {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		display.syncExec(() -> {
			try {
				result.set(action.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (null != failure.get()) {
			throw new IllegalStateException(failure.get());
		}
		return result.get();
	}

	private static void uiRun(final Runnable action) {
		display.syncExec(action);
	}

	/**
	 * Like DiscoveryTest.within, but each check runs on the display thread, because these
	 * conditions read widgets.
	 */
	private static boolean within(final long millis, final Supplier<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!ui(condition::get) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		return ui(condition::get);
	}

	/**
	 * Returns the first open shell with the given title, or null while none exists; show relies on
	 * the null to keep waiting for the window.
	 */
	private static Shell shell(final String title) {
		for (Shell shell : display.getShells()) {
			if (!shell.isDisposed() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/**
	 * Depth-first, with each parent before its children and children in order, so index 0 of the
	 * result is the first match in the tree; every lookup by index in the tests relies on this
	 * order.
	 */
	private static <T extends Control> List<T> find(final Composite root, final Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				result.add(type.cast(child));
			}
			if (child instanceof Composite) {
				result.addAll(find((Composite) child, type));
			}
		}
		return result;
	}

	private static void select(final Target target) {
		// Fires a Selection event directly, so listeners run as on a click without any mouse
		// input; callers must be on the display thread.
		target.get().notifyListeners(SWT.Selection, new Event());
	}

	/** A widget that is looked up when it is used. */
	private interface Target extends Supplier<Widget> {
	}

	/** Opens the window, runs the script beside its event loop, then closes the window. */
	private static void show(final Script script) throws Throwable {
		// Holds any Throwable from the script thread, including an AssertionError, until the test
		// thread can rethrow it.
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		Thread runner = new Thread(() -> {
			Shell shell = null;
			try {
				// Polls up to 100 times at 100 ms, about 10 s, for the main window. If it never
				// appears, shell stays null, the wait below throws, and that exception is recorded
				// as the failure.
				for (int i = 0; i < 100 && null == shell; i++) {
					Thread.sleep(100);
					shell = ui(() -> shell("ITool Radar"));
				}
				final Shell main = shell;
				// Waits until the three DEVICES entries show as rows before the script starts. The
				// result is ignored, so a slow fill leaves the script to fail on its own checks.
				within(5000, () -> 3 == find(main, Table.class).get(0).getItemCount());
				script.run(main);
			} catch (Throwable e) {
				failure.set(e);
			} finally {
				// The shell is closed even when the script fails, so no main window is left over
				// for the next test.
				if (null != shell) {
					uiRun(shell::close);
				}
			}
		});
		runner.start();
		// Runs on the test thread, which owns the display, and is expected to keep dispatching
		// events until the window closes; the syncExec calls from the script thread depend on
		// that.
		new DeviceView(display);
		runner.join();
		// Rethrown here so JUnit reports the script's failure as the test's failure.
		if (null != failure.get()) {
			throw failure.get();
		}
	}

	private static Table table(final Shell shell) {
		return find(shell, Table.class).get(0);
	}

	/**
	 * Reads one column top to bottom in a single call on the display thread, so all rows come from
	 * the same moment.
	 */
	private static String[] column(final Shell shell, final int index) {
		return ui(() -> {
			Table table = table(shell);
			String[] result = new String[table.getItemCount()];
			for (int i = 0; i < result.length; i++) {
				result[i] = table.getItem(i).getText(index);
			}
			return result;
		});
	}

	/**
	 * Gives -1 when the address is not in the table.
	 */
	private static int rowOf(final Shell shell, final String ip) {
		return Arrays.asList(column(shell, 0)).indexOf(ip);
	}

	/**
	 * The row is found first, then selected, and a Selection event is sent, because setSelection
	 * alone notifies no listener.
	 */
	private static void selectRow(final Shell shell, final String ip) {
		int row = rowOf(shell, ip);
		uiRun(() -> {
			table(shell).setSelection(row);
			table(shell).notifyListeners(SWT.Selection, new Event());
		});
	}

	@Test
	public void filterShowsOnlyTheChosenStates() throws Throwable {
		show(shell -> {
			Combo filter = ui(() -> find(shell, Combo.class).get(0));
			String[][] expected = {
				{RESERVED_IP, FREE_IP, LDAP_IP}, {RESERVED_IP, FREE_IP}, {FREE_IP}, {RESERVED_IP}, {LDAP_IP},
				{RESERVED_IP, FREE_IP, LDAP_IP}
			};
			// choices[i] goes with expected[i]: 0 shows all rows, 1 the reserved and free ones, 2
			// only the free one, 3 only the reserved one, 4 only the row without state; the final
			// 0 checks that the filter can be undone.
			int[] choices = {0, 1, 2, 3, 4, 0};
			for (int i = 0; i < choices.length; i++) {
				final int choice = choices[i];
				uiRun(() -> {
					filter.select(choice);
					select(() -> filter);
				});
				// 700 ms spans at least two 300 ms rounds of events, giving the view time to
				// refill after a change of filter.
				Thread.sleep(700);
				assertArrayEquals("filter " + choice, expected[i], column(shell, 0));
			}
		});
	}

	@Test
	public void headerClicksSortAndInvert() throws Throwable {
		show(shell -> {
			assertArrayEquals(new String[] {RESERVED_IP, FREE_IP, LDAP_IP}, column(shell, 0));
			Target ip = () -> table(shell).getColumn(0);
			Target state = () -> table(shell).getColumn(3);
			// Ip starts as the sort column, so a click on it inverts the order and its header
			// gains a minus. The first click on Device State then sorts that column ascending with
			// a plus, and the mark is taken off Ip.
			uiRun(() -> select(ip));
			assertArrayEquals(new String[] {LDAP_IP, FREE_IP, RESERVED_IP}, column(shell, 0));
			assertEquals("Ip-", ui(() -> table(shell).getColumn(0).getText()));
			uiRun(() -> select(state));
			assertArrayEquals(new String[] {"Free", "Reserved", "N/A"}, column(shell, 3));
			assertEquals("Device State+", ui(() -> table(shell).getColumn(3).getText()));
			assertEquals("Ip", ui(() -> table(shell).getColumn(0).getText()));
			uiRun(() -> select(state));
			assertArrayEquals(new String[] {"N/A", "Reserved", "Free"}, column(shell, 3));
			assertEquals("Device State-", ui(() -> table(shell).getColumn(3).getText()));
		});
	}

	@Test
	public void selectedRowShowsItsPropertiesAndFunction() throws Throwable {
		show(shell -> {
			Text url = ui(() -> find(shell, Text.class).get(0));
			Text attributes = ui(() -> find(shell, Text.class).get(1));
			Button function = ui(() -> find(shell, Button.class).get(0));

			// Selecting the free row fills the URL field and one attribute per line, 3 lines here.
			// The function button follows the state: Reserve for free, Release for reserved, and a
			// disabled N/A for the row without state.
			selectRow(shell, FREE_IP);
			assertEquals("bmw-vci@" + FREE_IP, ui(url::getText));
			List<String> lines = Arrays.asList(ui(attributes::getText).split("\n"));
			assertEquals(3, lines.size());
			assertTrue(lines.containsAll(List.of("IsAllocated=0", "DevType=OPS", "FirmwareRev=1.0")));
			assertEquals("Reserve", ui(function::getText));
			assertTrue(ui(function::getEnabled));

			selectRow(shell, RESERVED_IP);
			assertEquals("Release", ui(function::getText));
			assertTrue(ui(function::getEnabled));

			selectRow(shell, LDAP_IP);
			assertEquals("N/A", ui(function::getText));
			assertFalse(ui(function::getEnabled));

			selectRow(shell, FREE_IP);
			// The removed device is no longer announced; within 6 s the table is expected to drop
			// to two rows, and the URL field must stop showing the address.
			DEVICES.remove(FREE_IP);
			assertTrue(within(6000, () -> 2 == table(shell).getItemCount()));
			assertFalse(ui(url::getText).contains(FREE_IP));
		});
	}

	@Test
	public void doubleClickOpensTheDetailedViewSortedByName() throws Throwable {
		show(shell -> {
			selectRow(shell, RESERVED_IP);
			// A double click on the selected row opens a shell titled Detailed view, with one row
			// per attribute holding its name in column 0 and its value in column 1.
			uiRun(() -> table(shell).notifyListeners(SWT.MouseDoubleClick, new Event()));
			Shell details = ui(() -> shell("Detailed view"));
			String[] names = ui(() -> Arrays.stream(find(details, Table.class).get(0).getItems())
					.map(item -> item.getText(0)).toArray(String[]::new));
			assertArrayEquals(new String[] {"Alpha", "DevType", "FirmwareRev", "IsAllocated", "Zeta"}, names);
			assertEquals("a", ui(() -> find(details, Table.class).get(0).getItem(0).getText(1)));

			// A second double click is expected to dispose the first detailed view, so any shell
			// that now has that title is a different one.
			uiRun(() -> table(shell).notifyListeners(SWT.MouseDoubleClick, new Event()));
			assertTrue(ui(details::isDisposed));
			assertNotSame(details, ui(() -> shell("Detailed view")));
		});
	}

	@Test
	public void optionsAddsValidAddressesAsTargetsAndRefusesOthers() throws Throwable {
		// Created before the window opens, so its timer already polls when the refused addresses
		// raise message boxes; it is stopped in finally.
		MessageBoxes boxes = new MessageBoxes(display);
		try {
			show(shell -> {
				// Text index 2 is the address field and Button index 1 is its add button, by their
				// order in the widget tree.
				Text field = ui(() -> find(shell, Text.class).get(2));
				Target add = () -> find(shell, Button.class).get(1);
				uiRun(() -> {
					field.setText("127.0.0.5");
					select(add);
				});
				assertTrue(manager.targets().contains(InetAddress.getByName("127.0.0.5")));

				for (String invalid : new String[] {"1.2.3", "300.1.1.1"}) {
					uiRun(() -> {
						field.setText(invalid);
						select(add);
					});
					// Each refused address is expected to raise one box whose text contains "The
					// ip: ", then the address and a space; the newest recorded message is the one
					// checked.
					assertTrue(boxes.messages().get(boxes.messages().size() - 1).contains("The ip: " + invalid + " "));
				}
				// Only the two refused addresses raised a message, and the target list holds two
				// entries after one address was added.
				assertEquals(2, boxes.messages().size());
				assertEquals(2, manager.targets().size());

				uiRun(() -> {
					field.setText("127.0.0.1");
					field.setText("abc");
				});
				assertEquals("127.0.0.1", ui(field::getText));
			});
		} finally {
			boxes.stop();
		}
	}

	@Test
	public void optionsBindsSlpToAnAddressOrAutomatic() throws Throwable {
		show(shell -> {
			Combo bind = ui(() -> find(shell, Combo.class).get(1));
			InetAddress loopback = InetAddress.getByName("127.0.0.1");
			assertArrayEquals(new String[] {"Automatic", "127.0.0.1"}, ui(bind::getItems));
			uiRun(() -> {
				bind.select(0);
				select(() -> bind);
			});
			InetAddress[] automatic = manager.getBindIPs();
			// After choosing Automatic, the bind list may be null or hold other addresses; either
			// way, loopback must not be in it.
			assertTrue(null == automatic || !Arrays.asList(automatic).contains(loopback));
			uiRun(() -> {
				bind.select(1);
				select(() -> bind);
			});
			// Choosing the address binds the manager to that address alone.
			assertArrayEquals(new InetAddress[] {loopback}, manager.getBindIPs());
		});
	}
}
