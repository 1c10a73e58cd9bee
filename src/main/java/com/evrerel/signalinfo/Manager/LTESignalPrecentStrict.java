/*
 * Holds six LTE readings from the strict percent map, getPercentSignalMap(false).
 * SignalInfoManager.getLTESignalPrecentStrict fills them, and the object goes out inside
 * SignalTotal on each signal update. Every field defaults to "N/A" and is overwritten, possibly
 * with null, once a strict map exists.
 */
package com.evrerel.signalinfo.Manager;

public class LTESignalPrecentStrict {
	/**
	 * Signal Strength
	 */
	private String LTE_SIG_STRENGTH = "N/A";
	/**
	 * Reference Signal Receive Power，就是所在小区RS（reference signal）的平均功率(单位为dBm) ，
	 * 在整个带宽内（不仅仅是一个RB内）的RE（Resource element）资源上接收的信号的功率
	 */
	private String LTE_RSRP = "N/A";
	/**
	 * RSRQ源于LTE蜂窝，也可以以RSRQ/RSRP比值的方式用于GSM，也可以以Ec/Io的方式用于UMTS和cdma2000
	 */
	private String LTE_RSRQ = "N/A";
	/**
	 * 信号的信噪比   先判断是否可用
	 * 在HSDPA中相当于UTRA频带中的载波信号功率与所有干扰功率之和之间的比值
	 * 信噪比是衡量语音信号质量的参数，指要传输的信号电平与噪声电平的相
	 * 对比例。在设计和选择模拟话音通信无线电质量时，一个重要参数是话音信噪比，表示手机接收机和基站接收机输出端的信号和噪声的相对保真度。信噪比越高，电话的话音质量就越好。
	 */
	private String LTE_SNR = "N/A";
	/**
	 * 信道质量指示（CQI）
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
	 * The manager passes the strict map's LTE_SNR value here unchanged. Only getLTESignal screens
	 * SNR, so readers of this field must judge its validity themselves.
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
