package com.nordelia.nvm.commands;

import java.net.URL;

/**
 * Commands which can be send via Http to Comdai devices.
 */
public interface Command {

  /**
   * Executes the command via http.
   * @param url The url to send the request to
   * @return True if the request was successful, false otherwise
   * 
   */
  boolean executeCommand(final URL url);
}
