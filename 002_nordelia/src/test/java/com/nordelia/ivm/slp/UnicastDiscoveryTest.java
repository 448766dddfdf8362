/*
 * Checks that the monitor finds the StandInDevice when its target list holds nothing but the
 * loopback address, after the targets it started with are cleared. Only the input reader runs
 * here, and the finally block stops the reader, the manager and the device even when the wait
 * fails.
 */
package com.nordelia.ivm.slp;

import static org.junit.Assert.assertTrue;

import com.nordelia.ivm.standaloneprototyp.InputQueueReader;
import com.nordelia.ivm.standaloneprototyp.Session;
import com.nordelia.stubs.StandInDevice;

import java.net.InetAddress;

import org.junit.Test;

/** The monitor finds the stand-in device through a unicast target alone. */
public class UnicastDiscoveryTest {

	@Test
	public void standInIsFoundThroughAUnicastTarget() throws Exception {
		StandInDevice device = new StandInDevice("127.0.0.1");
		SLPMonitorManager manager = new SLPMonitorManager(null);
		manager.getTargetAddress().clear();
		manager.addTargetAddress(InetAddress.getByName("127.0.0.1"));
		InputQueueReader reader = new InputQueueReader(Session.getInstance().getInputQueue());
		try {
			device.start();
			manager.start();
			new Thread(reader).start();
			assertTrue(DiscoveryTest.within(8000, () -> !Session.getInstance().getDevices(null).isEmpty()));
		} finally {
			reader.shutdown();
			manager.stop();
			device.stop();
		}
	}
}
