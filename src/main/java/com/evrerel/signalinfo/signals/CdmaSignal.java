/*
 * Takes five readings out of the filtered array at their AppSetup indexes and keys them by the
 * matching SignalModel signals, so that SignalMapWrapper can treat every network alike. The map is
 * filled once, and getSignals returns that same map rather than a copy.
 */
package com.evrerel.signalinfo.signals;

import com.evrerel.signalinfo.config.AppSetup;
import com.evrerel.signalinfo.enums.Signal;
import com.evrerel.signalinfo.enums.SignalModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The NetworkType.CDMA signals of SignalModel (1x and EV-DO) with their values from the filtered
 * array.
 */
public class CdmaSignal implements ISignal {
  private final Map<Signal, String> signals = new HashMap<Signal, String>();

  public CdmaSignal(String[] filteredArray) {
    // SignalArrayWrapper sizes the array to GSM_ECIO + 1, so every index used here must fall
    // inside it. A value may be INVALID_TXT rather than a number.
    signals.put(SignalModel.CDMA_RSSI, filteredArray[AppSetup.CDMA_RSSI]);
    signals.put(SignalModel.CDMA_ECIO, filteredArray[AppSetup.CDMA_ECIO]);
    signals.put(SignalModel.EVDO_RSSI, filteredArray[AppSetup.EVDO_RSSI]);
    signals.put(SignalModel.EVDO_ECIO, filteredArray[AppSetup.EVDO_ECIO]);
    signals.put(SignalModel.EVDO_SNR, filteredArray[AppSetup.EVDO_SNR]);
  }

  @Override public Map<Signal, String> getSignals() {
    return signals;
  }
}
