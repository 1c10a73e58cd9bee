/*
 * Integer codes for network kinds, with 0 meaning unknown; the fields are static but not final, so
 * they can be reassigned.
 */
package com.evrerel.signalinfo.enums;

public class NetworkType {
  public static int GSM = 1, CDMA = 2, LTE = 3, UNKNOWN = 0;
}
