/*
 * Keeps one lazily created instance that owns the running web test and some status flags set by
 * callers. runTest builds a ServiceTestWebObject and starts it, and stopTest asks it to stop its
 * threads. clear empties and drops the shared lists and the test, then drops the instance so the
 * next getInstance returns a fresh one. sendLog is static: it prefixes an optional timestamp, adds
 * WebActivity's message end on request, appends the line to events and writes it to the debug log.
 */
package com.evrerel.browse.test;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.evrerel.browse.WebActivity;
import com.evrerel.browse.util.OTSLog;
import com.evrerel.monitorlibrary.util.UtilsMethod;

import java.util.ArrayList;

/**
 * 创建不同类型的测试任务
 * 
 */
public class ServiceTestFactory {
	/**
	 * Shared by all instances. clear() sets it to null, and sendLog makes a new one.
	 */
	public static ArrayList<String> events = new ArrayList<String>();
	
	private boolean isFinish = false;

	private boolean isStart = false;

	private static ServiceTestFactory _instance = null;

	private long pingTime;
	/**
	 * Holds only the most recent runTest result; stopTest and clear act on it.
	 */
	private ServiceTestBaseObject test = null;

	private ArrayList<String> upOrDownFileList;
	
	public static ServiceTestFactory getInstance() {
		if (_instance == null) {
			_instance = new ServiceTestFactory();
		}
		return _instance;
	}

	public void runTest(Context context, String url, int angleId, int runtimes,
			Handler handler,WebView mWebView) {
		test = new ServiceTestWebObject(context, url, angleId, runtimes, handler, mWebView);

		if (test != null) {
			test.start();
		}
	}
	
	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}

	public boolean isStart() {
		return isStart;
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

	public long getPingTime() {
		return pingTime;
	}

	public void setPingTime(long pingTime) {
		this.pingTime = pingTime;
	}

	public void stopTest() {
		if (test != null) {
			test.stopThreads();
		}
	}

	public ArrayList<String> getUpOrDownFileList() {
		return upOrDownFileList;
	}

	public void setUpOrDownFileList(ArrayList<String> upOrDownFileList) {
		this.upOrDownFileList = upOrDownFileList;
	}

	/**
	 * 
	 * 发布log
	 * 
	 * @param msg
	 * @param isShowEnd
	 * @param isShowHoleTime
	 *            0:不显示时间 1:显示时分 2：显示日期时分
	 */
	public static void sendLog(String msg, boolean isShowEnd,
			int isShowHoleTime) {
		String preString = "";
		// Values other than 1 and 2 give no prefix; both prefixes end with two spaces.
		if (isShowHoleTime == 2) {
			preString = UtilsMethod.getSimpleDateFormat1(System
					.currentTimeMillis()) + "  ";
		} else if (isShowHoleTime == 1) {
			preString = UtilsMethod.getSimpleDateFormat3(System
					.currentTimeMillis()) + "  ";
		}
		String data;
		if (isShowEnd) {
			String end = WebActivity.getMessageEnd();
			data = preString + msg + end;
		} else {
			data = preString + msg;
		}

		if (events == null) { // cleared by clear() or a teardown4test
			events = new ArrayList<String>();
		}
		events.add(data);
		OTSLog.e("WEBCAPACITY", data);
	}

	public void clear() {
		if (events != null) {
			// The list is emptied in place before the reference is dropped, so any code still
			// holding it sees it empty too.
			events.clear();
			events = null;
		}
		if (upOrDownFileList != null) {
			upOrDownFileList.clear();
			upOrDownFileList = null;
		}
		if (test != null) {
			test.clear();
			test = null;
		}
		// Only the static reference is reset; the object clear ran on keeps existing, but its test
		// and list fields are now null.
		_instance = null;
	}
}
