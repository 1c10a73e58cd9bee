/*
 * Receives each SignalTotal that SignalInfoManager.setData builds after a signal update.
 */
package com.evrerel.signalinfo.Manager;

public interface SignalChangedCallback {
    void onSignalChanged(SignalTotal total);
}
