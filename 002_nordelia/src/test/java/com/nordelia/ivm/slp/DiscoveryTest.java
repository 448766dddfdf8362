/*
 * Runs a full discovery round over the loopback address. A StandInDevice announces itself and the
 * SLPMonitorManager finds it. The two reader threads then carry the results from the session's
 * input queue into its device list. The test reserves and releases the device through HTTP
 * commands, checks that each change of state shows up in the list, and checks that the device
 * leaves the list once stopped. stop shuts all four parts down after each test, whether the test
 * passed or failed.
 */
package com.nordelia.ivm.slp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordelia.ivm.standaloneprototyp.DeviceStatus;
import com.nordelia.ivm.standaloneprototyp.DeviceTyp;
import com.nordelia.ivm.standaloneprototyp.InputQueueReader;
import com.nordelia.ivm.standaloneprototyp.SLPDevice;
import com.nordelia.ivm.standaloneprototyp.Session;
import com.nordelia.ivm.standaloneprototyp.TableContentReader;
import com.nordelia.nvm.commands.ReleaseDevice;
import com.nordelia.nvm.commands.ReserveDevice;
import com.nordelia.stubs.StandInDevice;

import java.net.URL;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;

/** The monitor finds the stand-in device by multicast, reserves and releases it. */
public class DiscoveryTest {

	private final StandInDevice device = new StandInDevice("127.0.0.1");

	private final SLPManager manager = new SLPMonitorManager(null);

	private final Session session = Session.getInstance();

	private final InputQueueReader inputReader = new InputQueueReader(session.getInputQueue());

	private final TableContentReader tableReader = new TableContentReader(session.getDevices());

	@After
	public void stop() {
		device.stop();
		manager.stop();
		inputReader.shutdown();
		tableReader.shutdown();
	}

	/**
	 * Polls the condition every 100 ms until it holds or the time is up, then asks once more, so a
	 * condition met right at the deadline still counts; 8000 ms allows about 80 sleeps.
	 * UnicastDiscoveryTest reuses this method.
	 */
	static boolean within(final long millis, final Supplier<Boolean> condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.get() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		return condition.get();
	}

	private List<SLPDevice> devices(final DeviceStatus status) {
		return session.getDevices(status);
	}

	@Test
	public void standInIsListedReservedReleasedAndDroppedWhenGone() throws Exception {
		device.start();
		manager.start();
		new Thread(inputReader).start();
		new Thread(tableReader).start();

		// Discovery runs on other threads, so each change of state is awaited instead of checked
		// at once.
		assertTrue(within(8000, () -> !devices(DeviceStatus.FREE).isEmpty()));
		SLPDevice found = devices(DeviceStatus.FREE).get(0);
		assertEquals("127.0.0.1", found.getIP());
		assertEquals(DeviceTyp.CARINTERFACE, found.getDeviceTyp());
		assertEquals("bmw-vci@" + StandInDevice.DEVICE_TYPE, found.getDeviceTypByName());
		assertEquals("FirmwareRev=" + StandInDevice.FIRMWARE, found.getProperty());

		URL url = new URL("http://127.0.0.1:5302/nVm");
		assertTrue(new ReserveDevice().executeCommand(url));
		assertTrue(within(8000, () -> !devices(DeviceStatus.RESERVED).isEmpty()));
		// A second reservation of a device that is already reserved is expected to be refused with
		// false.
		assertFalse(new ReserveDevice().executeCommand(url));
		assertTrue(new ReleaseDevice().executeCommand(url));
		assertTrue(within(8000, () -> !devices(DeviceStatus.FREE).isEmpty()));

		device.stop();
		// After the device stops announcing itself, the list for a null status is expected to
		// become empty within 8 s.
		assertTrue(within(8000, () -> devices(null).isEmpty()));
	}
}
