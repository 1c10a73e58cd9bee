/*
 * Drives SignalInfoManager through Robolectric's TelephonyManager shadow. Each test registers a
 * manager whose callback keeps the latest SignalTotal, then feeds it a phone report. It checks raw
 * readings, percentage readings and "N/A" for absent values, both in the callback's total and in
 * the manager's own getters. All readings are compared as strings.
 */
package com.evrerel.signalinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.evrerel.signalinfo.Manager.SignalChangedCallback;
import com.evrerel.signalinfo.Manager.SignalInfoManager;
import com.evrerel.signalinfo.Manager.SignalTotal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignalInfoManagerTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private final TelephonyManager tm =
      (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
  /**
   * A one-slot array lets the anonymous callback store the latest total; it stays null until the
   * first callback arrives.
   */
  private final SignalTotal[] last = new SignalTotal[1];

  private SignalInfoManager register() {
    SignalInfoManager manager = new SignalInfoManager(app);
    manager.register();
    // The listener is set after register(), and the assertions read last[0] right after report().
    // They therefore rely on the callback arriving before setSignalStrength returns.
    manager.setSignalChandedListener(new SignalChangedCallback() {
      @Override public void onSignalChanged(SignalTotal total) {
        last[0] = total;
      }
    });
    return manager;
  }

  /** The phone's report in the positional text form of older Android versions. */
  private void report(final String text) {
    // Only toString is overridden, so the expected readings below are what the manager derives
    // from this text.
    shadowOf(tm).setSignalStrength(new SignalStrength() {
      @Override public String toString() {
        return text;
      }
    });
  }

  @Test
  public void readsReportsUntilUnregistered() {
    SignalInfoManager manager = register();
    // The fields are in the older positional order: GSM strength, bit error rate, CDMA dBm, CDMA
    // Ec/Io, EVDO dBm, EVDO Ec/Io, EVDO SNR, LTE strength, RSRP, RSRQ, RSSNR and CQI. The expected
    // -63 and -73 equal -113 + 2 × 25 and -113 + 2 × 20.
    report("SignalStrength: 20 0 2147483647 -90 -80 -100 8 25 -95 -9 120 12 gsm|lte");
    assertEquals("-95", last[0].getLTESignal().getLTE_RSRP());
    assertEquals("120", last[0].getLTESignal().getLTE_SNR());
    assertEquals("-63", last[0].getLTESignal().getLTE_RSSI());
    assertEquals("20", last[0].getGSMSignal().getGSM_SIG_STRENGTH());
    assertEquals("-73", last[0].getGSMSignal().getGSM_RSSI());
    assertEquals("N/A", last[0].getGSMSignal().getGSM_ECIO());
    assertEquals("N/A", last[0].getCDMASignal().getCDMA_RSSI());
    assertEquals("32", last[0].getLTESignalPrecentStrict().getLTE_RSRP());
    assertEquals("64", last[0].getGSMSignalPrecentRelativel().getGSM_RSSI());
    assertEquals("64", last[0].getLTESignalPrecentRelative().getLTE_SNR());
    assertEquals("64", last[0].getLTESignalPrecentStrict().getLTE_SNR());
    assertEquals("64", last[0].getLTESignalPrecentRelative().getLTE_RSRQ());
    assertEquals("43", last[0].getCDMASignalPrecentRelative().getCDMA_ECIO());
    assertEquals("N/A", last[0].getCDMASignalPrecentRelative().getCDMA_RSSI());

    // GSM strength 99 and CDMA dBm -75 replace 20 and 2147483647. The GSM readings are now
    // expected as N/A, while the CDMA reading comes through, here read from the manager's getters.
    report("SignalStrength: 99 0 -75 -90 -80 -100 8 25 -95 -9 -8 12 gsm|lte");
    assertEquals("N/A", last[0].getLTESignal().getLTE_SNR());
    assertEquals("N/A", last[0].getGSMSignal().getGSM_RSSI());
    assertEquals("N/A", manager.getGSMSignalPrecentStrict().getGSM_SIG_STRENGTH());
    assertEquals("-75", manager.getCDMASignal().getCDMA_RSSI());

    // After unregister the getters are expected to give N/A again, not the last report's values.
    manager.unregister();
    assertEquals("N/A", manager.getLTESignal().getLTE_RSRP());
    assertEquals("N/A", manager.getGSMSignal().getGSM_RSSI());
  }

  @Test
  public void unreadableReportGivesNoReadings() {
    SignalInfoManager manager = register();
    // A real SignalStrength of this Android version prints "SignalStrength:{mCdma=...}".
    shadowOf(tm).setSignalStrength(new SignalStrength());
    assertEquals("N/A", last[0].getLTESignal().getLTE_RSRP());
    assertEquals("N/A", last[0].getGSMSignal().getGSM_RSSI());
    assertEquals("N/A", last[0].getLTESignalPrecentStrict().getLTE_RSRP());
    assertEquals("N/A", manager.getCDMASignal().getCDMA_RSSI());
  }
}
