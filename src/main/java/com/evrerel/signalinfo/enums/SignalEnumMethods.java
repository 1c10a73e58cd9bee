/*
 * Six int accessors that a signal entry exposes: value, type, best, worst, fudged and norm.
 */
package com.evrerel.signalinfo.enums;

public interface SignalEnumMethods {
  public int value();
  public int type();
  public int best();
  public int worst();
  public int fudged();
  public int norm();
}
