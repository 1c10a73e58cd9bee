/*
 * Holds the CDMA 1x and EVDO readings that SignalInfoManager.getCDMASignalPrecentRelative takes
 * from getPercentSignalMap(true), looking each one up by the model constant's name(). The fields
 * keep their "N/A" defaults only when the manager has no snapshot or the percent map is null.
 */
package com.evrerel.signalinfo.Manager;

public class CDMASignalPrecentRelative {
	/**
	 * 1x网络信号强度
	 * 接收信号绝对强度-dbm
	 */
	private String CDMA_RSSI = "N/A";
	/**
	 * 对应CPICH_ECIO
	 * 表征导频比特能量与功率谱密度之比（信道T范围内的Ec/Io）
	 */
	private String CDMA_ECIO = "N/A";
	/**
	 * 接收信号绝对强度-dbm
	 * 是“接收信号强度指示（Received Signal Strength Indication）”，接收信号强度指示即RSSI，是一个可选的功能，所有无线射频芯片厂商并不要求必须提供该功能
	 * ETSI（欧洲电信标准研究所）规定RSSI 必须在-110dBm到-15dBm的范围且准确度在6dB；这个范围覆盖了全部GSM工作的频率。
	 * RSSI的测量范围可以不受GSM其他的规范限制，因为这些规范具有区域相关（country-specific）的特点。虽然GSM规范没有明确定义
	 * RSSI准确的范围，但由于RSSI主要的用处是当移动到一个新小区后，进行是否切换的判断，所以RSSI一般应该和SNR
	 * 一起用于建立一个可靠的链接质量测试，从而决定是否要切换小区
	 */
	private String EVDO_RSSI = "N/A";
	/**
	 * Ec: 每个PN码的能量，用RMS表示
     * Io: 总的天线接收电平(无功耗),包括所有干扰以及噪声
    * Ec/Io:可解释为接收信号的导频部分的波形参数
	 */
	private String EVDO_ECIO = "N/A";
	/**
	 * 信号的信噪比
	 * 在HSDPA中相当于UTRA频带中的载波信号功率与所有干扰功率之和之间的比值
	 * 信噪比是衡量语音信号质量的参数，指要传输的信号电平与噪声电平的相
	 * 对比例。在设计和选择模拟话音通信无线电质量时，一个重要参数是话音信噪比，表示手机接收机和基站接收机输出端的信号和噪声的相对保真度。信噪比越高，电话的话音质量就越好。
	 */
	private String EVDO_SNR = "N/A";

	public String getCDMA_RSSI() {
		return CDMA_RSSI;
	}

	/**
	 * Stores the argument as given, so a key absent from the percent map arrives here as null and
	 * replaces the "N/A" default.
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
