package com.nordelia.nvm.commands;

import com.nordelia.validations.Assert;
import com.nordelia.validations.Scope;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.log4j.Logger;

/**
 * Util class for the nvm commands. Extracts some common
 * concerns of commands in the nvm context.
 */
public abstract class AbstractCommandUtil implements Command {

  /** The read timeout to the comdai for a http request. */
  protected static final int HTTP_READ_TIMEOUT = 10000;

  /** The owner of the allocated/released device. */
  protected static final String DEVICE_OWNER = "EXPERT";

  /** The logger. */
  private static final Logger LOG = Logger.getLogger(AbstractCommandUtil.class);

  /**
   * No instances outside the type hierachy!.
   *
   */
  protected AbstractCommandUtil() {
    super();
  }

  /**
   * Closes any stream, if given.
   * @param stream The stream to close
   * @return An Exception returned while closing, null if nothing occurred
   */
  protected final IOException closeStream(final Closeable stream) {
    // Never throws. A close failure is logged and returned instead, and a null stream gives null.
    IOException result = null;
    if (null != stream) {
      try {
        stream.close();
      } catch (IOException e) {
        LOG.error("Could not close the stream: " + stream.toString(), e);
        result = e;
      }
    }
    return result;
  }

  /**
   * Sends a request via http to the comdai device. The parameters are send
   * in a xml format encoded via wddx.
   * @param url The url to send the request to
   * @param nvmFunction The nvm function to use
   * @return True if the given nvm function was executed correctly (returned
   * status code: 200), false otherwise (for example if the devices was
   * not available or the device is not configured for allocation)
   */
  protected final synchronized boolean sendHttpRequest(final URL url, final String nvmFunction) {
    // Only the url is checked. A null nvmFunction is not rejected here.
    Assert.notNull("The url is not allowed to be null.", Scope.INPUT, url);
    LOG.debug("Execute command '" + nvmFunction + "' at url: " + url.toString());
    boolean result = false;

    // init http client
    HttpClientParams params = new HttpClientParams();
    // In HttpClient 3 this limits the wait for a connection from the connection manager to 10000
    // ms, that is 10 seconds.
    params.setConnectionManagerTimeout(HTTP_READ_TIMEOUT);
    // A new client is built on every call, so requests share no connection state.
    HttpClient client = new HttpClient(params);
    PostMethod method = new PostMethod(url.toString());

    // getXmlFile is called twice below, so an implementation must return the same file on both
    // calls.
    try {
      // set the xml file
      Part[] parts = {
                      new StringPart("FunctionName", nvmFunction),
                      new FilePart(this.getXmlFile().getName(), this.getXmlFile())
      };
      method.setRequestEntity(new MultipartRequestEntity(parts, method.getParams()));

      // send the request
      int connectionResult = client.executeMethod(method);
      // Only status 200 counts as success. Any other code, including other 2xx codes, gives false.
      if (HttpStatus.SC_OK == connectionResult) {
        result = true;
      }
    } catch (final HttpException e) {
      LOG.error("Got unexpected HTTPException!", e);
    } catch (final IOException e) {
      LOG.error("Got unexpected IOException!", e);
    }

    return result;
  }

  /**
   * Returns the file to sent over the http connection.
   * @return The file to send via http connection
   */
  protected abstract File getXmlFile();

  /**
   * Executes this command.
   *
   * @param url The url to the target device
   * @return true if the command was executed successfully, false otherwise
   */
  public abstract boolean executeCommand(final URL url);
}
