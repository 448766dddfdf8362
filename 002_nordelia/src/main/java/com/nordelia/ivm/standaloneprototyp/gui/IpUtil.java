package com.nordelia.ivm.standaloneprototyp.gui;

import java.util.StringTokenizer;

/**
 * This class provides some utility methods for dealing with ip address related problems.
 */
public final class IpUtil { 

  /**
   * The calls prevents instantiation.
   */
  private IpUtil() { 

  }

  /**
   * This method validates a given strings as ip address of the following form:
   * x.y.z.t
   * wereas x,y,z and t are integers 0..255
   * @param address The string representing the ip address of the above scheme.
   * @return True if the address is valid, otherwise false.
   */
  public static boolean validateIpAddress(final String address) { 

    boolean result = true;

    if (null != address) {

      // StringTokenizer skips empty tokens, so "1..2.3.4" also counts as four parts.
      StringTokenizer tok = new StringTokenizer(address, ".");
      int tokenCount = 4, maxIP = 256;

      if (tokenCount == tok.countTokens()) {

        while (tok.hasMoreTokens()) {

          try {
            // parseInt accepts a leading sign: "-1" is parsed but fails the range check. Letters
            // or inner spaces throw and make the address invalid.
            Integer curVal = Integer.parseInt(tok.nextToken());
            if (!((-1 < curVal) && (maxIP > curVal))) {
              result = false;
              break;
            }
          } catch (NumberFormatException ex) {
            result = false;
            break;
          }
        }
      } else {
        result = false;
      }
    } else {
      result = false;
    }
    return result;
  }

}
