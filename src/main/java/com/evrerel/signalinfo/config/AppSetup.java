/*
 * Constants shared across the app: a sentinel for missing readings with its display text, string
 * keys, and integer ids for each kind of signal reading.
 */
package com.evrerel.signalinfo.config;

import android.annotation.TargetApi;

public final class AppSetup {
  // 2147483647, equivalent to Integer.MAX_VALUE
  public static final int INVALID = -1 & 0x7fffffff;
  public static final String INVALID_TXT = "N/A";

  public static final String FILTERED_SIGNAL_ARRAY_KEY = "signalArrayKey";
  public static final String FILTERED_SIGNAL_ARRAY_SIZE_KEY = "signalArraySize";
  public static final String OLD_FUCKING_DEVICE = "hasNoLteApiSettings";
  public static final String PROMPT_SETTING = "promptWarningDialog";

  /**
   * Ids run from 1 to 16 but not in group order: IS_GSM takes 13, between LTE_CQI and LTE_RSSI, so
   * code must not assume that each network's ids are contiguous.
   */
  public static final int GSM_SIG_STRENGTH = 1;
  public static final int GSM_BIT_ERROR = 2;
  // CDMA, EVDO
  public static final int CDMA_RSSI = 3;
  public static final int CDMA_ECIO = 4;
  public static final int EVDO_RSSI = 5;
  public static final int EVDO_ECIO = 6;
  public static final int EVDO_SNR = 7;

  // LTE
  public static final int LTE_SIG_STRENGTH = 8;
  public static final int LTE_RSRP = 9;
  public static final int LTE_RSRQ = 10;
  public static final int LTE_SNR = 11;
  public static final int LTE_CQI = 12;
  public static final int LTE_RSSI = 14;

  public static final int IS_GSM = 13;
  public static final int GSM_RSSI = 15;
  public static final int GSM_ECIO = 16;
  /**
   * GSM_ASU reuses GSM_ECIO's value of 16, so the two cannot be told apart by id.
   */
  public static final int GSM_ASU = GSM_ECIO;

  @TargetApi(9)
  private AppSetup() {}
}
