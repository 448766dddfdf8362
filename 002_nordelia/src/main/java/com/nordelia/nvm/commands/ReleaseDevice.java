package com.nordelia.nvm.commands;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * This class provides the functionality for an expert device
 * releasing. Do not confuse with the comdai release devices concept.
 */
public class ReleaseDevice extends AbstractCommandUtil {

  /** The logger. */
  private static final Logger LOG = Logger.getLogger(ReleaseDevice.class);
  
  /** The target file to write the xml for releasing the device.*/
  private static final String RELEASE_FILE = "com.nordelia.nvm.commands.Release";
  
  /** The function to call for nvm. */
  private static final String NVM_FUNCTION = "nvmReleaseDevice";

  /** The xml file to upload. */
  private File xmlUpload = null;
  
  /** {@inheritDoc} */
  @Override
  public final boolean executeCommand(final URL url) {
    return this.sendHttpRequest(url, NVM_FUNCTION);
  }

  /**
   * Returns the file to state to release the device.
   * {@inheritDoc}
   */
  @Override
  protected final File getXmlFile() {
    // The file is resolved once per instance and cached. Later calls return it without checking
    // that it still exists.
    if (null == this.xmlUpload) {
      // A relative path, so the file lives in the process working directory and is shared by every
      // instance using this name.
      this.xmlUpload = new File(RELEASE_FILE);
      // An existing file is reused as it is and never rewritten.
      if (!this.xmlUpload.exists()) {
        LOG.debug("Create the xml file for releasing the device.");
        try {
          // create the file
          if (!this.xmlUpload.createNewFile()) {
            // createNewFile returns false if the file already exists. Writing is then skipped, but
            // the file object is still returned.
            throw new IOException("Couldn't create the xml file.");
          }
          // A WDDX packet whose struct holds only DeviceOwner, set to "EXPERT".
          StringBuffer xml = new StringBuffer("<?xml version='1.0'?>");
          xml.append("<!DOCTYPE wddxPacket SYSTEM ");
          xml.append("'http://www.openwddx.org/downloads/dtd/wddx_dtd_10.txt'>");
          xml.append("<wddxPacket version='1.0'>");
          xml.append("<header/>");
          xml.append("<data>");
          xml.append("<struct>");
          xml.append("<var name='DeviceOwner'><string>");
          xml.append(DEVICE_OWNER);
          xml.append("</string></var>");
          xml.append("</struct>");
          xml.append("</data>");
          xml.append("</wddxPacket>");
          // write the xml
          FileWriter fw = new FileWriter(this.xmlUpload);
          fw.write(xml.toString());
          fw.flush();
          this.closeStream(fw);
        } catch (IOException e) {
          LOG.error("Could not write the xml file.", e);
        }
      }
    } else {
      // Taken on every call after the first, when the cached file is returned.
      LOG.debug("Found the xml file for device allocation.");
    }
    return this.xmlUpload;
  }
}
