package com.nordelia.nvm.commands;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Reserves a comdai device until the device is released again
 * (by using <code>ReleaseDevice</code>).
 */
public class ReserveDevice extends AbstractCommandUtil {

  /** The logger. */
  private static final Logger LOG = Logger.getLogger(ReserveDevice.class);

  /** The target file to write the xml for allocating the device. */
  private static final String ALLOCATE_FILE = "com.nordelia.nvm.commands.Allocate";

  /** The function to call for nvm. */
  private static final String NVM_FUNCTION = "nvmAllocateDevice";

  /** The xml file to upload. */
  private File xmlUpload = null;

  /** {@inheritDoc} */
  @Override
  public final synchronized boolean executeCommand(final URL url) {
    // Locks this instance's monitor, the same one sendHttpRequest takes, so calls on one instance
    // run one at a time.
    return this.sendHttpRequest(url, NVM_FUNCTION);
  }

  /**
   * Returns the file to have the device allocated.
   * {@inheritDoc}
   */
  @Override
  protected final File getXmlFile() {
    // The file is resolved once per instance and cached. Later calls return it without checking
    // that it still exists.
    if (null == this.xmlUpload) {
      // A relative path in the working directory, shared by all instances. An existing file is
      // reused unchanged.
      this.xmlUpload = new File(ALLOCATE_FILE);
      if (!this.xmlUpload.exists()) {
        LOG.debug("Create the xml file for allocating the device.");
        try {
          // create the file
          if (!this.xmlUpload.createNewFile()) {
            // createNewFile returns false when the file already exists. Writing is skipped, yet
            // the file object is still returned.
            throw new IOException("Couldn't create the xml file.");
          }
          // Besides DeviceOwner, the packet sends ANY_HOST as the client address and IP_PORT_ANY
          // as the client ports.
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
          xml.append("<var name='IfhClientIpAddr'><string>");
          xml.append("ANY_HOST");
          xml.append("</string></var>");
          xml.append("<var name='IfhClientTcpPorts'><string>");
          xml.append("IP_PORT_ANY");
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
          // Only logged. An empty or partly written file is still handed back for upload.
          LOG.error("Could not write the xml file.", e);
        }
      }
    } else {
      LOG.debug("Found the xml file for device allocation.");
    }
    return this.xmlUpload;
  }
}
