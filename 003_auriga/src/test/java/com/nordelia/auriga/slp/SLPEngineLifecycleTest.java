/*
 * Drives one engine through switching on and off, unbinding, task deletion, a refused rebind and
 * packet inspection. A bound task counts its runs in a shared counter, and each check measures
 * runs over a slept window, so the thresholds leave slack.
 */
package com.nordelia.auriga.slp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nordelia.auriga.slp.processor.ServiceTypeRequestBuilder;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Switching the engine on and off, its bound tasks, socket binding and inspectors. */
public class SLPEngineLifecycleTest {

	private final AtomicInteger runs = new AtomicInteger();

	private final Runnable task = runs::incrementAndGet;

	/** The runs of the task in the given time. */
	private int runsWithin(final long millis) throws InterruptedException {
		int before = runs.get();
		Thread.sleep(millis);
		return runs.get() - before;
	}

	@Test
	public void boundTasksRunOnlyWhileTheEngineIsOn() throws Exception {
		int port = SLPRequests.freePort();
		SLPEngine engine = SLPEngine.createInstance(new String[0], port);
		// Binding before switchOn only records the task, so no run may happen yet.
		engine.bindRunnableToEngineLifecycle(task, 20, TimeUnit.MILLISECONDS, true);
		assertEquals(0, runsWithin(200));
		engine.switchOn();
		// At a 20 ms period, a 300 ms window allows about 15 runs; requiring more than 3 leaves
		// room for delays.
		assertTrue(runsWithin(300) > 3);
		engine.switchOff();
		// The 50 ms wait lets a run already under way finish before the zero-run window starts.
		Thread.sleep(50);
		assertEquals(0, runsWithin(200));
		engine.switchOn();
		assertTrue(runsWithin(300) > 3);
		engine.unbindRunnableFromEngineLifecycle(task);
		Thread.sleep(50);
		assertEquals(0, runsWithin(200));

		// The engine is still on here, so binding starts the task at once.
		engine.bindRunnableToEngineLifecycle(task, 20, TimeUnit.MILLISECONDS, true);
		assertTrue(runsWithin(300) > 3);
		engine.deleteAllRegisteredTasks();
		Thread.sleep(50);
		assertEquals(0, runsWithin(200));
		engine.switchOff();
		// With every task deleted, switching off and on again starts nothing.
		engine.switchOn();
		assertEquals(0, runsWithin(200));

		try {
			// Rebinding is refused while the engine is on, and the refusal leaves it on.
			engine.changeSocketBinding(false, InetAddress.getLoopbackAddress());
			fail("rebound while on");
		} catch (IllegalStateException e) {
			assertTrue(engine.isSwitchedOn());
		}

		List<DatagramPacket> seen = new CopyOnWriteArrayList<DatagramPacket>();
		engine.addInspector(seen::add);
		XID xid = XID.generateNewXID();
		SLPRequests.ask(new ServiceTypeRequestBuilder().getPacket(xid), port);
		// By the time ask has the reply, the inspector has seen exactly the one request.
		assertEquals(1, seen.size());
		assertEquals(xid, XID.valueOf(seen.get(0)));
		engine.switchOff();
	}
}
