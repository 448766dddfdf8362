package com.nordelia.ivm.standaloneprototyp.gui;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Shell;

/**
 * This class shows the splash image for a given time.
 */
public class SplashViewer { 

  /**
   * The classpath resource path to the splash screen.
   */
  private static final String SPLASHSCREEN_PATH = "/splash.bmp";

  private Image screen = null;

  /**
   * parent is the splash shell built in showImage; parentGui is the owner shell passed in.
   */
  private Shell parent = null;

  private Canvas  drawboard = null;

  private Shell parentGui = null;

  /**
   * Holds the display duration given to TimedShellDisposer, not a point in time.
   */
  private long timestamp = 0;

  /**
   * This is the constructor for the splash viewer.
   * @param parentIn The parent of the splash window.
   * @param displaytime The display time of the image handed to the shell disposer.
   */
  public SplashViewer(final Shell parentIn, final long displaytime) { 

    parentGui = parentIn;
    this.timestamp = displaytime;

    // A missing resource leaves screen null, and the splash then draws its text fallback.
    InputStream stream = this.getClass().getResourceAsStream(SPLASHSCREEN_PATH);

    if (null != stream) { 
      try { 
        screen = new Image(parentIn.getDisplay(), stream);
      } catch (SWTException  e) { 
        screen = null;
      }
    }
  }

  /**
   * This method disposes the parent shell of this instance.
   */
  public final void dispose() { 

    if (null != parent) { 
      parent.dispose();
    }
    // Clearing the owner makes any later showImage call do nothing.
    parentGui = null;
  }

  /**
   * This method shows the image.
   */
  public final void showImage() { 

    if (null != parentGui) { 
      parent = new Shell(parentGui, SWT.NONE);
      parent.setLayout(new FillLayout());
      drawboard = new Canvas(parent, SWT.NONE);
      drawboard.addPaintListener(new PaintListener() { 

        /**
         * {@inheritDoc}
         * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
         */
        public void paintControl(final PaintEvent e) { 
          if (null != screen) { 
            e.gc.drawImage(screen, 0, 0);
          } else { 
            e.gc.drawText("ITool Radar", 10, 0);
          }
        } 
      }); 

      if (null != screen) { 
        // The shell matches the image size; without an image, 400x100 is used for the fallback
        // text.
        parent.setSize(screen.getBounds().width, screen.getBounds().height);
      } else { 
        parent.setSize(400, 100);
      }

      parent.layout();
      
      int height = parent.getDisplay().getBounds().height;
      int width = parent.getDisplay().getBounds().width;
      
      // Centers on the whole display; a 1920x1080 display and a 400x100 shell give location (760,
      // 490).
      parent.setLocation((width - parent.getSize().x) / 2 , (height - parent.getSize().y) / 2);
      
      parent.open();

      // The disposer gets its own thread, because the loop below occupies the UI thread.
      Thread disposer = new Thread(new TimedShellDisposer(parent, timestamp));

      disposer.start();

      // Blocks the caller and dispatches events until the splash shell is disposed, so showImage
      // must run on the UI thread.
      while (!parent.isDisposed()) { 
        if (!parent.getDisplay().readAndDispatch()) { 
          parent.getDisplay().sleep();
        }
      } 
    }
  }
}
