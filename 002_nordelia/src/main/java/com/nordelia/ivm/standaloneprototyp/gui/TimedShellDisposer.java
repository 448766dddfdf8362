package com.nordelia.ivm.standaloneprototyp.gui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Disposes a given {@link Shell} after a timeout is reached.
 * Note: the shell ist disposed only if it was not disposed before for another
 * reason (i-e by closing with the close button).
 */
public class TimedShellDisposer implements Runnable {
  
  private final Shell shell;
  
  private long timeout = 0;
  
  /**
   * Costructor.
   * @param parent {@link Shell} to dispose
   * @param delay timeout for disposing the parent
   */
  public TimedShellDisposer(final Shell parent, final long delay) {
    super();
    this.shell = parent;
    this.timeout = delay;
  }
  
  /**
   * Disposes the parent.
   * @see java.lang.Runnable#run()
   */
  public final void run() {
    try {
      // Blocks the calling thread for the whole timeout, so run this on a separate thread;
      // sleeping on the UI thread would stall its event loop.
      Thread.sleep(this.timeout);
      // the shell may already have been closed, its display is not reachable then
      if (this.shell.isDisposed()) {
        return;
      }
      Display display = this.shell.getDisplay();
      // syncExec runs the block on the UI thread, where the shell has to be disposed. The shell is
      // checked again there because it may close between the first check and this call.
      display.syncExec(new Runnable() {
        
        public void run() {
          if (!shell.isDisposed()) {
            shell.getDisplay().wake();
            shell.dispose();
          }
        }
      });
    } catch (InterruptedException e) {
      // should never happen
    }
  }
}
