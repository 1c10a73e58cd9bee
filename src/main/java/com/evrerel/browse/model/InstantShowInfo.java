/*
 * Holds one progress snapshot of a repeated page test as display strings, each "--" until it is
 * set. getTestTime and getProgressPercent rebuild their strings from the counters nowTime,
 * repeatTime, urlNum and thisTimePercent on every call and overwrite the stored field, so a value
 * given to setTestTime lasts only until the next read. toString joins all values, with their
 * units, into one "$"-separated record framed by "|" and "|progress".
 */
package com.evrerel.browse.model;

import com.evrerel.monitorlibrary.util.UtilsMethod;

public class InstantShowInfo {

	private String testTime = "--";

	private String successRate = "--";

	private String delay = "--";

	private String delayEighty = "--";

	private String avgSpeed = "--";

	private String url = "--";

	private String progressPercent = "--";

	private static final String DOLLAR = "$";

	private int repeatTime = 1;

	private int urlNum = 1;

	/**
	 * One-based index of the current run among repeatTime * urlNum runs.
	 */
	private int nowTime = 1;
	private double thisTimePercent = 0.0d;

	public double getThisTimePercent() {
		return thisTimePercent;
	}

	public void setThisTimePercent(double thisTimePercent) {
		this.thisTimePercent = thisTimePercent;
	}

	public int getRepeatTime() {
		return repeatTime;
	}

	public void setRepeatTime(int repeatTime) {
		this.repeatTime = repeatTime;
	}

	public int getUrlNum() {
		return urlNum;
	}

	public void setUrlNum(int urlNum) {
		this.urlNum = urlNum;
	}

	public int getNowTime() {
		return nowTime;
	}

	public void setNowTime(int nowTime) {
		this.nowTime = nowTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTestTime() {

		// Multiplication binds before concatenation: nowTime 2, repeatTime 3 and urlNum 2 give
		// "2/6".
		testTime = nowTime + "/" + repeatTime * urlNum;
		return testTime;
	}

	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}

	public String getSuccessRate() {
		return successRate;
	}

	public void setSuccessRate(String successRate) {
		this.successRate = successRate;
	}

	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}

	public String getDelayEighty() {
		return delayEighty;
	}

	public void setDelayEighty(String delayEighty) {
		this.delayEighty = delayEighty;
	}

	public String getAvgSpeed() {
		return avgSpeed;
	}

	public void setAvgSpeed(String avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public String getProgressPercent() {
		double runTotalTimes = repeatTime * urlNum;
		// With a zero product the last progressPercent, initially "--", is returned unchanged.
		if (runTotalTimes != 0) {
			double signleFinishedPercent = 1d / runTotalTimes;
			// Finished runs count fully and the current one by its share: with 4 runs, nowTime 3
			// and thisTimePercent 50, this is 0.25*100*2 + 50*0.25 = 62.5.
			double globalTestPercentNum = signleFinishedPercent * 100 * (nowTime - 1) + thisTimePercent
					* signleFinishedPercent;// 多次抓取的情况
			// Exactly 100 passes through; only larger values are clamped to 99.99.
			if (globalTestPercentNum > 100) {
				globalTestPercentNum = 99.99d;
			}
			progressPercent = UtilsMethod.decFormat.format(globalTestPercentNum);
		}

		return progressPercent;
	}

	@Override
	public String toString() {
		return "|" + getTestTime() + DOLLAR + getSuccessRate() + "(%)" + DOLLAR + getDelay() + "(ms)" + DOLLAR
				+ getDelayEighty() + "(ms)" + DOLLAR + getAvgSpeed() + "(Kbps)" + DOLLAR + getUrl() + DOLLAR
				+ getProgressPercent() + "(%)" + DOLLAR + getThisTimePercent() + "(%)" + "|progress";
	}

}
