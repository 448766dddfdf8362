package com.nordelia.ivm.standaloneprototyp.gui;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

/**
 * This class reads a given file for icom ip addresses. If any address is found
 * then this ip is added to the icom address list in order to query icom on these adapters
 * as well.
 * The given file must meet some conditions.
 * First comment lines must start with the # character.
 * Icom configuration lines may not contain any other characters than from the
 * IPv4 address spectrum. 
 * The characters from the IPv4 address spectrum are:
 * [0..9 and .]
 * Each line holds exactly one ip of the following format:
 * IPv4 address: [0..255].[0..255].[0..255].[0..255]
 * 0.0.0.256 is not a valid ip address and 3.2.5 is not as well.
 */
public class IPAddressReader { 

  /**
   * Logger for this class
   */
  private static final Logger LOG = Logger.getLogger(IPAddressReader.class);
  
  /**
   * A line whose trimmed text starts with this is skipped entirely.
   */
  private static final String COMMENT_CHAR = "#";
  
  /**
   * Stays empty for a null path, an unreadable file or a file with no valid line; callers then get
   * an empty enumeration.
   */
  private final Collection<InetAddress> addresses = new ArrayList<InetAddress>();
  
  /**
   * This constructor reads the given file in order to parse and validate the addresses.
   * @param path The path to the file containing the icom ip addresses.
   */
  public IPAddressReader(final String path) { 
    // A null path shows an error box instead of throwing, and the object is still built.
    if (null != path) { 
      loadIPAdresses(path);
    } else { 
      // displayMessageBox relies on Display.getCurrent, so the constructor must run on the UI
      // thread.
      displayMessageBox("The path to the configuration file is invalid.", SWT.ICON_ERROR);
    }
  }
  
  /**
   * This method reads the icom ips from the file given by path and fills the collection.
   * @param path The path to the file containing icom ip configurations. 
   */
  private void loadIPAdresses(final String path) { 
   
    File file = new File(path);
    
    // This pre-check gives a specific message. A file that fails later is still handled by the
    // IOException branch.
    if (file.exists() && file.canRead()) { 
      readFileAndFillCollection(file);
    } else { 
      String message = "The icom ip configuration file: " + file.getAbsolutePath() 
      + " does not exist or is not readable.";
      displayMessageBox(message, SWT.ICON_ERROR);
    }
  } 
  
  /**
   * This method reads from the file and fills the icom addresses collection.
   * @param file The file containing the icom ips.
   */
  private void readFileAndFillCollection(final File file) { 
  
    FileReader fReader = null;
    BufferedReader bufReader = null;
    
    try { 
      fReader = new FileReader(file);
      bufReader = new BufferedReader(fReader);
    
      // Error message array for icom ips which are not valid.
      StringBuilder warnMsg = new StringBuilder("");
      
      String line;
      while (null != (line = bufReader.readLine())) {
        // Trimming first lets indented comments and trailing spaces through.
        line = line.trim();
        if (!line.startsWith(COMMENT_CHAR)) { 
          if (IpUtil.validateIpAddress(line)) { 
            
            try { 
              InetAddress back = InetAddress.getByName(line);
              
              // Duplicates are kept and file order is preserved.
              addresses.add(back);
              
            } catch (UnknownHostException e) { 
              // Such a line is only logged; it is neither added nor listed in the warning.
              LOG.error(e);
            }
            
          } else { 
            // Blank lines are ignored silently instead of being reported as invalid.
            if (!"".equals(line)) { 
              warnMsg.append(line).append("\n");
            }
          }
        }
      }
      /*
       * If there was invalid content then the warning is shown.
       */
      if (!"".equals(warnMsg.toString())) { 
        String message = "The following ips are not valid:\n";
        displayMessageBox("The following ips are not valid:\n" + warnMsg.toString(), SWT.ICON_WARNING);
      }
    } catch (IOException e) { 
      String message = "Got the exception: " + e.getMessage() + " while reading the file: "
      + file.getAbsolutePath();
      displayMessageBox(message, SWT.ICON_ERROR);
    } finally { 
      // The buffered reader is closed first. Closing the file reader as well covers the case where
      // the buffered reader was never created.
      close(bufReader);
      close(fReader);
    }
  }
  
  /**
   * This method performs the safe stream clean up.
   * @param stream The stream which should be closed.
   */
  private void close(final Closeable stream) { 
    // Close failures are swallowed, so they cannot replace the outcome of the read.
    if (null != stream) { 
      try {
        stream.close();
      } catch (IOException e) {
        // if the stream cannot be closed then we have nothing to do about this problem but wait
      }
    }
  }
  
  /**
   * This method shows a message box with the message and the defined icon flag.
   * @param message The message which should be dislayed in a message box.
   * @param icon The icon flag of the messagebox ex: SWT.ICON_WARNING
   */
  private void displayMessageBox(final String message, final int icon) { 
    MessageBox mBox
    = new MessageBox(Display.getCurrent().getActiveShell(), SWT.OK | icon);
    mBox.setMessage(message);
    mBox.open();
  }
  
  /**
   * This method provides the icom addresses read from the configuration file.
   * @return the collection of inet addresses.
   */
  public final Enumeration<InetAddress> getIcomAddresses() { 
    // Enumerates the live list; the collection itself is not handed out.
    return Collections.enumeration(this.addresses);
  }
  
  
  
}
