/*
 * Turns the one-line SignalStrength text into a fixed-size array of reading texts and hands each
 * new array to the listener. The constructor and every later filterSignals call build the array
 * from scratch, so nothing carries over between texts. The listener is called on the same thread,
 * with this wrapper, after the field has been replaced. Every slot holds either a decimal integer
 * text or AppSetup.INVALID_TXT, which the signal classes and SignalMapWrapper rely on.
 */
package com.evrerel.signalinfo.util;

import com.evrerel.signalinfo.config.AppSetup;
import com.evrerel.signalinfo.listeners.SignalListener;

import java.util.Arrays;

/**
 * Reads the positional text of SignalStrength.toString(), e.g.
 * "SignalStrength: 20 0 -75 -90 -80 -100 8 25 -95 -9 120 12 gsm|lte". Split on spaces, position N
 * holds the reading whose AppSetup code is N; the filtered array uses the same indexes and adds
 * LTE_RSSI and GSM_RSSI in dBm from the asu readings. Readings that are missing, not numbers,
 * AppSetup.INVALID or an unknown asu (99) become AppSetup.INVALID_TXT, so a text in any other form
 * gives INVALID_TXT throughout.
 */
public class SignalArrayWrapper {
  /**
   * Checked before the dBm conversion, which would otherwise turn 99 into the real-looking -113 +
   * 198 = 85.
   */
  private static final int UNKNOWN_ASU = 99;

  private final SignalListener.UpdateSignal listener;
  private String[] filteredArray = null;

  /** Filters the first text at once and hands the result to the listener. */
  public SignalArrayWrapper(String signalStrengthText, SignalListener.UpdateSignal listener) {
    // Stored before filtering because filterSignals calls the listener, which then gets this
    // object while the constructor is still running.
    this.listener = listener;
    filterSignals(signalStrengthText);
  }

  /** Replaces the filtered array with the readings of this text and hands it to the listener. */
  public void filterSignals(String signalStrengthText) {
    // Splitting on single spaces puts the label at index 0, which no code reads; two spaces in a
    // row would shift every later position by one.
    String[] parts = signalStrengthText.split(" ");
    // Sized to the highest code plus one. Prefilling with INVALID_TXT covers every slot the loops
    // below do not write.
    String[] filtered = new String[AppSetup.GSM_ECIO + 1];
    Arrays.fill(filtered, AppSetup.INVALID_TXT);

    // Each position is parsed on its own, so one bad token spoils only its own slot.
    for (int code = AppSetup.GSM_SIG_STRENGTH; code <= AppSetup.LTE_CQI; code++) {
      filtered[code] = reading(parts, code);
    }
    // Only some texts go on to position 16 with a GSM Ec/Io.
    filtered[AppSetup.GSM_ECIO] = reading(parts, AppSetup.GSM_ECIO);
    // Only the two asu strengths are checked for 99; the same number in any other slot stays a
    // valid reading.
    filtered[AppSetup.GSM_SIG_STRENGTH] = asu(filtered[AppSetup.GSM_SIG_STRENGTH]);
    filtered[AppSetup.LTE_SIG_STRENGTH] = asu(filtered[AppSetup.LTE_SIG_STRENGTH]);
    // Built from the already filtered strength, so an invalid or unknown asu gives an invalid RSSI
    // too; asu 20 gives -113 + 40 = -73.
    filtered[AppSetup.GSM_RSSI] = dbm(filtered[AppSetup.GSM_SIG_STRENGTH]);
    filtered[AppSetup.LTE_RSSI] = dbm(filtered[AppSetup.LTE_SIG_STRENGTH]);

    // The reference is replaced rather than the old array being written into, so an array handed
    // out earlier keeps its old readings.
    filteredArray = filtered;
    listener.setData(this);
  }

  /** Indexed by the AppSetup codes; index 0 and IS_GSM stay INVALID_TXT. */
  public String[] getFilteredArray() {
    return filteredArray;
  }

  private static String reading(String[] parts, int position) {
    // A short text, such as one without the GSM Ec/Io position, gives INVALID_TXT instead of an
    // index error.
    if (position >= parts.length) {
      return AppSetup.INVALID_TXT;
    }
    try {
      int value = Integer.parseInt(parts[position]);
      // Writing the parsed number back out with String.valueOf turns a form such as +5 into 5.
      return value == AppSetup.INVALID ? AppSetup.INVALID_TXT : String.valueOf(value);
    } catch (NumberFormatException e) {
      return AppSetup.INVALID_TXT;
    }
  }

  private static String asu(String reading) {
    return String.valueOf(UNKNOWN_ASU).equals(reading) ? AppSetup.INVALID_TXT : reading;
  }

  /** dBm = -113 + 2 * asu. */
  private static String dbm(String asu) {
    if (AppSetup.INVALID_TXT.equals(asu)) {
      return AppSetup.INVALID_TXT;
    }
    // parseInt cannot fail here, because the input came through reading, which keeps only integer
    // texts.
    return String.valueOf(-113 + 2 * Integer.parseInt(asu));
  }
}
