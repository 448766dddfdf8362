/*
 * Runs the standalone monitor from one session and its display: it starts an SLP monitor manager,
 * loads shared images and builds the device view, then, once that constructor returns, stops SLP,
 * frees the display, colors and images, and exits.
 */
package com.nordelia.ivm.standaloneprototyp.main;

import com.nordelia.ivm.slp.SLPManager;
import com.nordelia.ivm.slp.SLPMonitorManager;
import com.nordelia.ivm.standaloneprototyp.DeviceStatus;
import com.nordelia.ivm.standaloneprototyp.Session;
import com.nordelia.ivm.standaloneprototyp.SharedImages;
import com.nordelia.ivm.standaloneprototyp.gui.DeviceView;

import org.eclipse.swt.widgets.Display;

/**
 * Alternative entry point for the standalone.
 *
 */
public class ServiceMonitorAlternate {

	/**
	 * Null until main assigns it, so getSLPManager returns null before startup.
	 */
	private static SLPManager slp;
	
	public static SLPManager getSLPManager() {
		return slp;
	}
	

	public static void main(String[] args) {
		// create the session
		Session session = new Session();
		Display display = session.getDisplay();

		slp = new SLPMonitorManager(null);
		slp.start();

		//Images
		SharedImages.loadImages();

		//init main view
		new DeviceView(display);
		
		slp.stop();

		session.disposeDisplay();
		DeviceStatus.disposeColors();
		SharedImages.disposeImages();
		// Ends the JVM with status 0 even if other non-daemon threads are still running.
		System.exit(0);
	}

}
