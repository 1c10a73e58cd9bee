/*
 * Holds the same five CDMA and EVDO slots as the relative variant, but SignalInfoManager fills
 * them from getPercentSignalMap(false). "N/A" remains only when no strict map is available; a
 * missing key is stored as null.
 */
package com.evrerel.signalinfo.Manager;

public class CDMASignalPrecentStrict {
	/**
	 * 1x网络信号强度
	 */
	private String CDMA_RSSI = "N/A";
	/**
	 * 对应CPICH_ECIO
	 */
	private String CDMA_ECIO = "N/A";
	/**
	 * 接收信号绝对强度-dbm
	 */
	private String EVDO_RSSI = "N/A";
	/**
	 * Ec/Io
	 */
	private String EVDO_ECIO = "N/A";
	/**
	 * 信号的信噪比
	 */
	private String EVDO_SNR = "N/A";

	public String getCDMA_RSSI() {
		return CDMA_RSSI;
	}

	/**
	 * A plain store, with no parsing or range check.
	 */
	public void setCDMA_RSSI(String cDMA_RSSI) {
		CDMA_RSSI = cDMA_RSSI;
	}

	public String getCDMA_ECIO() {
		return CDMA_ECIO;
	}

	public void setCDMA_ECIO(String cDMA_ECIO) {
		CDMA_ECIO = cDMA_ECIO;
	}

	public String getEVDO_RSSI() {
		return EVDO_RSSI;
	}

	public void setEVDO_RSSI(String eVDO_RSSI) {
		EVDO_RSSI = eVDO_RSSI;
	}

	public String getEVDO_ECIO() {
		return EVDO_ECIO;
	}

	public void setEVDO_ECIO(String eVDO_ECIO) {
		EVDO_ECIO = eVDO_ECIO;
	}

	public String getEVDO_SNR() {
		return EVDO_SNR;
	}

	public void setEVDO_SNR(String eVDO_SNR) {
		EVDO_SNR = eVDO_SNR;
	}




}
