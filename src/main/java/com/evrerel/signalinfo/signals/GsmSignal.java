/*
 * Fills, once, a map from the four GSM signals of SignalModel to their texts in the filtered
 * array. GSM_RSSI is not a reading of its own but the dBm value SignalArrayWrapper derives from
 * GSM_SIG_STRENGTH.
 */
package com.evrerel.signalinfo.signals;

import com.evrerel.signalinfo.config.AppSetup;
import com.evrerel.signalinfo.enums.Signal;
import com.evrerel.signalinfo.enums.SignalModel;

import java.util.HashMap;
import java.util.Map;

/** The NetworkType.GSM signals of SignalModel with their values from the filtered array. */
public class GsmSignal implements ISignal {
  private final Map<Signal, String> signals = new HashMap<Signal, String>();

  public GsmSignal(String[] filteredArray) {
    signals.put(SignalModel.GSM_SIG_STRENGTH, filteredArray[AppSetup.GSM_SIG_STRENGTH]);
    signals.put(SignalModel.GSM_BIT_ERROR, filteredArray[AppSetup.GSM_BIT_ERROR]);
    signals.put(SignalModel.GSM_RSSI, filteredArray[AppSetup.GSM_RSSI]);
    // INVALID_TXT when the signal text stops before the GSM Ec/Io position.
    signals.put(SignalModel.GSM_ECIO, filteredArray[AppSetup.GSM_ECIO]);
  }

  @Override public Map<Signal, String> getSignals() {
    return signals;
  }
}
