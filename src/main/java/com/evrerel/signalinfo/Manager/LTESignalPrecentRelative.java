/*
 * Holds six LTE readings that SignalInfoManager.getLTESignalPrecentRelative takes from the
 * relative percent map. Unlike LTESignal, the SNR here gets no screening: the percent map's value
 * is stored as it is.
 */
package com.evrerel.signalinfo.Manager;

public class LTESignalPrecentRelative {
	/**
	 * LTE 信号强度
	 */
	private String LTE_SIG_STRENGTH = "N/A";
	/**
	 * 参考信号接收功率
	 */
	private String LTE_RSRP = "N/A";
	/**
	 * 参考信号接收质量
	 */
	private String LTE_RSRQ = "N/A";
	/**
	 * 信号的信噪比
	 */
	private String LTE_SNR = "N/A";
	/**
	 * 信道质量指示
	 */
	private String LTE_CQI = "N/A";
	/**
	 * 接收信号绝对强度-dbm
	 */
	private String LTE_RSSI = "N/A";

	public String getLTE_SIG_STRENGTH() {
		return LTE_SIG_STRENGTH;
	}

	public void setLTE_SIG_STRENGTH(String lTE_SIG_STRENGTH) {
		LTE_SIG_STRENGTH = lTE_SIG_STRENGTH;
	}

	public String getLTE_RSRP() {
		return LTE_RSRP;
	}

	public void setLTE_RSRP(String lTE_RSRP) {
		LTE_RSRP = lTE_RSRP;
	}

	public String getLTE_RSRQ() {
		return LTE_RSRQ;
	}

	public void setLTE_RSRQ(String lTE_RSRQ) {
		LTE_RSRQ = lTE_RSRQ;
	}

	public String getLTE_SNR() {
		return LTE_SNR;
	}

	/**
	 * Receives the relative percent map's LTE_SNR entry directly, because the -10 to -7 exclusion
	 * in getLTESignal does not run on this path.
	 */
	public void setLTE_SNR(String lTE_SNR) {
		LTE_SNR = lTE_SNR;
	}

	public String getLTE_CQI() {
		return LTE_CQI;
	}

	public void setLTE_CQI(String lTE_CQI) {
		LTE_CQI = lTE_CQI;
	}

	public String getLTE_RSSI() {
		return LTE_RSSI;
	}

	public void setLTE_RSSI(String lTE_RSSI) {
		LTE_RSSI = lTE_RSSI;
	}


}
