/*
 * Common view that lets SignalMapWrapper go through every network's readings in one loop.
 */
package com.evrerel.signalinfo.signals;

import com.evrerel.signalinfo.enums.Signal;

import java.util.Map;

/** The readings of one network, keyed by SignalModel signal. */
public interface ISignal {
  public Map<Signal, String> getSignals();
}
