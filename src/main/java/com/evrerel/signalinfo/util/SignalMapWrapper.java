/*
 * Wraps one filtered array in one signal object per network and works out a percent for each
 * signal from its Signal range. The network objects are built in the constructor and never
 * rebuilt, so a new filtered array needs a new wrapper. getPercentSignalMap goes through every
 * network on each call and returns a new map; because signal names are its keys, they must be
 * unique across all networks.
 */
package com.evrerel.signalinfo.util;

import android.telephony.TelephonyManager;

import com.evrerel.signalinfo.config.AppSetup;
import com.evrerel.signalinfo.enums.NetworkType;
import com.evrerel.signalinfo.enums.Signal;
import com.evrerel.signalinfo.signals.CdmaSignal;
import com.evrerel.signalinfo.signals.GsmSignal;
import com.evrerel.signalinfo.signals.ISignal;
import com.evrerel.signalinfo.signals.LteSignal;

import java.util.HashMap;
import java.util.Map;

/**
 * One snapshot of a filtered array (see SignalArrayWrapper): the readings per network and as
 * percents. SignalModel.init() must have run before it is built.
 */
public class SignalMapWrapper {
  /**
   * Keyed by the NetworkType constants. HashMap order means the networks come in no fixed order,
   * which does not matter because each signal is handled on its own.
   */
  private final Map<Integer, ISignal> networkMap = new HashMap<Integer, ISignal>();

  /** The TelephonyManager is not read; the readings all come from the filtered array. */
  public SignalMapWrapper(String[] filteredArray, TelephonyManager tm) {
    networkMap.put(NetworkType.GSM, new GsmSignal(filteredArray));
    networkMap.put(NetworkType.CDMA, new CdmaSignal(filteredArray));
    networkMap.put(NetworkType.LTE, new LteSignal(filteredArray));
  }

  /** Holds NetworkType.GSM, CDMA and LTE. */
  public Map<Integer, ISignal> getNetworkMap() {
    return networkMap;
  }

  /**
   * Every signal's reading as a percent of its range, keyed by Signal.name(), INVALID_TXT where
   * there is no reading. Ec/Io and LTE_SNR come in tenths of a dB and are divided by 10 first.
   * Where worst is above best, the range is of magnitudes of negative readings, so the reading's
   * magnitude is taken (norm is not read: LTE_RSRQ and LTE_RSSI have norm 0 though their ranges
   * are magnitudes like LTE_RSRP's). fudged is then added and the value placed between worst (0)
   * and best (100): RSRP -104 gives 104 - 44 = 60 in 76..0, 21; LTE SNR 120 gives 12 + 20 = 32 in
   * 0..50, 64. relative keeps values beyond the range, otherwise they are clamped to 0..100.
   */
  public Map<String, String> getPercentSignalMap(boolean relative) {
    Map<String, String> percents = new HashMap<String, String>();
    for (ISignal network : networkMap.values()) {
      for (Map.Entry<Signal, String> entry : network.getSignals().entrySet()) {
        Signal signal = entry.getKey();
        // An invalid reading is passed on as text rather than parsed, so the result has an entry
        // for every signal.
        if (AppSetup.INVALID_TXT.equals(entry.getValue())) {
          percents.put(signal.name(), AppSetup.INVALID_TXT);
          continue;
        }
        // Every other value is an integer text, as SignalArrayWrapper produces.
        int value = Integer.parseInt(entry.getValue());
        if (signal.name().endsWith("_ECIO") || signal.name().equals("LTE_SNR")) {
          // Integer division truncates toward zero, so an Ec/Io of -95 tenths becomes -9, not -10.
          value /= 10;
        }
        if (signal.worst() > signal.best()) {
          value = Math.abs(value);
        }
        value += signal.fudged();
        // Multiplying before dividing keeps precision in integer arithmetic, though the result
        // still truncates toward zero. best must differ from worst, or the division throws
        // ArithmeticException.
        int percent = (value - signal.worst()) * 100 / (signal.best() - signal.worst());
        if (!relative) {
          // Without relative, 120 becomes 100 and -15 becomes 0.
          percent = Math.max(0, Math.min(100, percent));
        }
        percents.put(signal.name(), String.valueOf(percent));
      }
    }
    return percents;
  }
}
