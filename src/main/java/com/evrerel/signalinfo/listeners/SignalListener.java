/*
 * Turns platform signal-strength callbacks into text and hands it to one SignalArrayWrapper, which
 * reports to the UpdateSignal given at construction.
 */
package com.evrerel.signalinfo.listeners;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.evrerel.signalinfo.util.SignalArrayWrapper;

public class SignalListener extends PhoneStateListener {
  /** Receives the filtered signal data. */
  public interface UpdateSignal {
    public void setData(SignalArrayWrapper signalArrayWrapper);
  }

  private static SignalListener instance = null;

  private final String TAG = getClass().getSimpleName();
  private SignalArrayWrapper signalWrapper = null;
  private UpdateSignal listener;

  public SignalListener(final UpdateSignal l) {
    super();
    this.listener = l;
  }

  @SuppressWarnings("deprecation")
  @Override public void onSignalStrengthsChanged(final SignalStrength signalStrength) {
    super.onSignalStrengthsChanged(signalStrength);

    // A null reading is dropped. The first non-null reading creates the wrapper and passes its
    // text into the constructor, and later readings reuse that wrapper through filterSignals.
    if (signalStrength == null) {
      // Nothing to filter, ignore the update.
      return;
    } else if (signalWrapper == null) {
      signalWrapper = new SignalArrayWrapper(signalStrength.toString(), this.listener);
    } else {
      signalWrapper.filterSignals(signalStrength.toString());
    }
  }
}
