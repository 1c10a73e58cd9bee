/*
 * Fills, once, a map from six LTE signals of SignalModel to their texts in the filtered array;
 * SignalMapWrapper later turns these into percents.
 */
package com.evrerel.signalinfo.signals;

import com.evrerel.signalinfo.config.AppSetup;
import com.evrerel.signalinfo.enums.Signal;
import com.evrerel.signalinfo.enums.SignalModel;

import java.util.HashMap;
import java.util.Map;

/** The NetworkType.LTE signals of SignalModel with their values from the filtered array. */
public class LteSignal implements ISignal {
  private final Map<Signal, String> signals = new HashMap<Signal, String>();

  public LteSignal(String[] filteredArray) {
    // An asu count; an unknown 99 has already been turned into INVALID_TXT.
    signals.put(SignalModel.LTE_SIG_STRENGTH, filteredArray[AppSetup.LTE_SIG_STRENGTH]);
    signals.put(SignalModel.LTE_RSRP, filteredArray[AppSetup.LTE_RSRP]);
    signals.put(SignalModel.LTE_RSRQ, filteredArray[AppSetup.LTE_RSRQ]);
    signals.put(SignalModel.LTE_SNR, filteredArray[AppSetup.LTE_SNR]);
    signals.put(SignalModel.LTE_CQI, filteredArray[AppSetup.LTE_CQI]);
    // Derived, not read: -113 + 2 * asu from LTE_SIG_STRENGTH, so asu 12 gives -89.
    signals.put(SignalModel.LTE_RSSI, filteredArray[AppSetup.LTE_RSSI]);
  }

  @Override public Map<Signal, String> getSignals() {
    return signals;
  }
}
