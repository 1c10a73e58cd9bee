/*
 * Builds a shared table of fifteen Signal entries, held both in named static fields and in the
 * values array. init() must run before any entry is read, since all of them start null. clear()
 * sets every field and the array back to null, and a later init() builds fresh objects. Each entry
 * gets an index, a NetworkType code, four ints and its own name as text.
 */
package com.evrerel.signalinfo.enums;

public class SignalModel {
  /**
   * These fields are public and not final, so references copied out before clear() or a repeated
   * init() keep pointing at the old objects.
   */
  public static Signal GSM_SIG_STRENGTH = null, GSM_BIT_ERROR = null,
      CDMA_RSSI = null, CDMA_ECIO = null, EVDO_RSSI = null, EVDO_ECIO = null, EVDO_SNR = null,
      LTE_SIG_STRENGTH = null, LTE_RSRP = null, LTE_RSRQ = null, LTE_SNR = null, LTE_CQI = null,
      LTE_RSSI = null, GSM_RSSI = null, GSM_ECIO = null;

  /** Null until init() has been called. */
  public static Signal[] values = null;

  public static void init() {
    // GSM network support:
    SignalModel.GSM_SIG_STRENGTH = new Signal(0,
        NetworkType.GSM, 31, 0, 0, 0, "GSM_SIG_STRENGTH");
    SignalModel.GSM_BIT_ERROR = new Signal(1,
        NetworkType.GSM, 0, 7, 0, 0, "GSM_BIT_ERROR");

    // CDMA network support:
    SignalModel.CDMA_RSSI = new Signal(2,
        NetworkType.CDMA, 0, 80, -40, 1, "CDMA_RSSI");
    SignalModel.CDMA_ECIO = new Signal(3,
        NetworkType.CDMA, 0, 16, 0, 1, "CDMA_ECIO");

    // EVDO network support:
    SignalModel.EVDO_RSSI = new Signal(4,
        NetworkType.CDMA, 0, 80, -40, 1, "EVDO_RSSI");
    SignalModel.EVDO_ECIO = new Signal(5,
        NetworkType.CDMA, 0, 16, 0, 1, "EVDO_ECIO");
    SignalModel.EVDO_SNR = new Signal(6,
        NetworkType.CDMA, 8, 0, 0, 0, "EVDO_SNR");

    // LTE network support:
    SignalModel.LTE_SIG_STRENGTH = new Signal(7,
        NetworkType.LTE, 31, 0, 0, 0, "LTE_SIG_STRENGTH");
    SignalModel.LTE_RSRP = new Signal(8,
        NetworkType.LTE, 0, 76, -44, 1, "LTE_RSRP");
    SignalModel.LTE_RSRQ = new Signal(9,
        NetworkType.LTE, 0, 17, -3, 0, "LTE_RSRQ");
    SignalModel.LTE_SNR = new Signal(10,
        NetworkType.LTE, 50, 0, 20, 0, "LTE_SNR");

    SignalModel.LTE_CQI = new Signal(11,
        NetworkType.LTE, 15, 0, 0, 0, "LTE_CQI");
    SignalModel.LTE_RSSI = new Signal(12,
        NetworkType.LTE, 0, 80, -40, 0, "LTE_RSSI");

    // Additional GSM values:
    SignalModel.GSM_RSSI = new Signal(13,
        NetworkType.GSM, 0, 62, -51, 1, "GSM_RSSI");
    SignalModel.GSM_ECIO = new Signal(14,
        NetworkType.GSM, 0, 16, 0, 1, "GSM_ECIO");

    // The array order matches each entry's first constructor argument, so values[n] is the entry
    // built with n; for example, values[12] is LTE_RSSI.
    SignalModel.values = new Signal[] {
      // GSM network support:
      SignalModel.GSM_SIG_STRENGTH, SignalModel.GSM_BIT_ERROR,
      // CDMA network support:
      SignalModel.CDMA_RSSI, SignalModel.CDMA_ECIO,
      // EVDO network support:
      SignalModel.EVDO_RSSI, SignalModel.EVDO_ECIO, SignalModel.EVDO_SNR,
      // LTE network support:
      SignalModel.LTE_SIG_STRENGTH, SignalModel.LTE_RSRP, SignalModel.LTE_RSRQ,
      SignalModel.LTE_SNR, SignalModel.LTE_CQI, SignalModel.LTE_RSSI,
      // Additional GSM values:
      SignalModel.GSM_RSSI, SignalModel.GSM_ECIO
    };
  }

  public static void clear() {
    // GSM network support:
    SignalModel.GSM_SIG_STRENGTH = null;
    SignalModel.GSM_BIT_ERROR = null;

    // CDMA network support:
    SignalModel.CDMA_RSSI = null;
    SignalModel.CDMA_ECIO = null;

    // EVDO network support:
    SignalModel.EVDO_RSSI = null;
    SignalModel.EVDO_ECIO = null;
    SignalModel.EVDO_SNR = null;

    // LTE network support:
    SignalModel.LTE_SIG_STRENGTH = null;
    SignalModel.LTE_RSRP = null;
    SignalModel.LTE_RSRQ = null;
    SignalModel.LTE_SNR = null;
    SignalModel.LTE_CQI = null;
    SignalModel.LTE_RSSI = null;

    // Additional GSM values:
    SignalModel.GSM_RSSI = null;
    SignalModel.GSM_ECIO = null;

    SignalModel.values = new Signal[0];
    SignalModel.values = null;
  }
}
