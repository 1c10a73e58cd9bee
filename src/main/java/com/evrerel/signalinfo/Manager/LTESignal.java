package com.evrerel.signalinfo.Manager;

/**
 * Raw LTE readings as strings, defaulting to "N/A". LTE_SNR is the only field that
 * SignalInfoManager normalises before storing it. Integers from -10 to -7 inclusive, and any
 * unparsable value, become "N/A". The other fields are copied as they are, null included.
 */
public class LTESignal {
	/**
	 * LTE 信号强度
	 * 对有线通信而言，通信信号的强度具有持续、单调的特点，信号微弱时可以采取措施对信号进行放大
	 * 与有线通信不同，无线通信中的信号强度由于受到外界干扰，具有忽强忽弱，并在一定范围内波动的特
	 * 特点。这种没有规律的波动，导致在考察无线信号强度时一般情况下很难得到稳定的数值，也无法从某一
	 * 时刻测量得到的信号强度了解其在测量时刻前或后的信号强度情况。考虑到不同的手机其性能可能也会有差异
	 * 也难以进行比较，所以测量得到的无线信号强度值一般只作为衡量通信信道质量的一个因素，而不是一个唯一的因素
	 */
	private String LTE_SIG_STRENGTH = "N/A";
	/**
	 * LTE REFERENCE SIGNAL RECEIVE POWER   参考信号接收功率
	 * LTE 参考信号
	 * RSRQ = L(Number of RB)* RSRP /RSSI
	 * L(Number of RB)为带宽中RB数量，反应了频带的宽窄。
	 * <p/>
	 * RSRP（参考信号接收功率），量度每个资源单元的平均功率，是通过RS资源单元中所包含的信号功率来测量的指示（信号质量），能够表明UE所在区域内的信号。
	 * <p/>
	 * 和接收信号强度指示//RSSI量度多个资源单元不同，RSRP只量度包含参考信号的资源单元的功率
	 */
	private String LTE_RSRP = "N/A";
	/**
	 * LTE REFERENCE SIGNAL RECEIVE QUALITY  参考信号接收质量 作用: 选择移动台接入系统时的信号质量评估
	 * <p/>
	 * RSRQ源于LTE蜂窝，也可以以RSRQ/RSRP比值的方式用于GSM，也可以以Ec/Io的方式用于UMTS和cdma2000
	 */
	private String LTE_RSRQ = "N/A";
	/**
	 * 信号的信噪比  先判断是否可用
	 * 在HSDPA中相当于UTRA频带中的载波信号功率与所有干扰功率之和之间的比值
	 * 信噪比是衡量语音信号质量的参数，指要传输的信号电平与噪声电平的相
	 * 对比例。在设计和选择模拟话音通信无线电质量时，一个重要参数是话音信噪比，表示手机接收机和基站接收机输出端的信号和噪声的相对保真度。信噪比越高，电话的话音质量就越好。
	 */
	private String LTE_SNR = "N/A";
	/**
	 * 信道质量指示（CQI）  用于报告下行链路的信道质量  CQI范围0~15
	 */
	private String LTE_CQI = "N/A";
	/**
	 * LTE 信号强度
	 * 接收信号绝对强度-dbm
	 * 2G可以理解接收到的基站信号强度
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
	 * Stores the value unchecked. The -10 to -7 rule is applied only in
	 * SignalInfoManager.getLTESignal, so callers that set this directly bypass it.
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
