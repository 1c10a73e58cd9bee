/*
 * Carries four raw GSM readings as strings, which SignalInfoManager.getGSMSignal fills from the
 * GSM entry of the network map before handing the object to callers or to SignalTotal. An "N/A"
 * default marks a reading the manager never set. Values stay as text, so any numeric use needs
 * parsing by the reader.
 */
package com.evrerel.signalinfo.Manager;

public class GSMSignal {
	/**
	 * 信号强度
	 */
	private String GSM_SIG_STRENGTH = "N/A";
	/**
	 * 误码率
	 * <p/>
	 * 表示通信质量，该参数直接反映信道衰落程度，与测试误块率（FER）也有着直接的联系
	 * <p/>
	 * 其描述的是无线接入链路的质量
	 */
	private String GSM_BIT_ERROR = "N/A";
	/**
	 * 接收信号绝对强度-dbm
	 * ETSI（欧洲电信标准研究所）规定RSSI 必须在-110dBm到-15dBm的范围且准确度在6dB；
	 * 这个范围覆盖了全部GSM工作的频率。RSSI的测量范围可以不受GSM其他的规范限制，因为这些规范具有区域相关（country-specific）的特点。
	 * 虽然GSM规范没有明确定义RSSI准确的范围，但由于RSSI主要的用处是当移动到一个新小区后，进行是否切换的判断，所以RSSI一般应该和SNR一起用于建立一个可靠的链接质量测试，从而决定是否要切换小区
	 */
	private String GSM_RSSI = "N/A";
	/**
	 * GSM Ec/Io
	 */
	private String GSM_ECIO = "N/A";


	public String getGSM_SIG_STRENGTH() {
		return GSM_SIG_STRENGTH;
	}

	/**
	 * No validation is done, so null or non-numeric text is stored unchanged.
	 */
	public void setGSM_SIG_STRENGTH(String gSM_SIG_STRENGTH) {
		GSM_SIG_STRENGTH = gSM_SIG_STRENGTH;
	}

	public String getGSM_BIT_ERROR() {
		return GSM_BIT_ERROR;
	}

	public void setGSM_BIT_ERROR(String gSM_BIT_ERROR) {
		GSM_BIT_ERROR = gSM_BIT_ERROR;
	}

	public String getGSM_RSSI() {
		return GSM_RSSI;
	}

	public void setGSM_RSSI(String gSM_RSSI) {
		GSM_RSSI = gSM_RSSI;
	}

	public String getGSM_ECIO() {
		return GSM_ECIO;
	}

	public void setGSM_ECIO(String gSM_ECIO) {
		GSM_ECIO = gSM_ECIO;
	}


}
