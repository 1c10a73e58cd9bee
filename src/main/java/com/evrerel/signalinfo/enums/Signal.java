/*
 * Immutable value holder whose fields are set once in the constructor and read through the
 * SignalEnumMethods accessors. SignalMapWrapper.getPercentSignalMap uses best, worst and fudged to
 * turn a reading into a percent, and uses name as that map's key.
 */
package com.evrerel.signalinfo.enums;

/**
 * One signal definition of SignalModel. value is its position in SignalModel.values, type its
 * NetworkType; best, worst, fudged and norm describe its range for the percent maps.
 */
public class Signal implements SignalEnumMethods {
  private final int value;
  private final int type;
  private final int best;
  private final int worst;
  private final int fudged;
  private final int norm;
  /**
   * SignalMapWrapper also tests the name, for the _ECIO suffix and for LTE_SNR, so renaming a
   * signal changes how its reading is scaled.
   */
  private final String name;

  public Signal(int value, int type, int best, int worst, int fudged, int norm, String name) {
    this.value = value;
    this.type = type;
    this.best = best;
    this.worst = worst;
    this.fudged = fudged;
    this.norm = norm;
    this.name = name;
  }

  @Override public int value() {
    return value;
  }

  @Override public int type() {
    return type;
  }

  @Override public int best() {
    return best;
  }

  @Override public int worst() {
    return worst;
  }

  @Override public int fudged() {
    return fudged;
  }

  @Override public int norm() {
    return norm;
  }

  public String name() {
    return name;
  }
}
