/*
 * Wraps one WebTest, created with this object as its parent, and passes start and stop on to it.
 */
package com.evrerel.browse.test;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

/**
 * The web test task: runs one WebTest on the given WebView.
 */
public class ServiceTestWebObject extends ServiceTestBaseObject {

	private WebTest webTest;

	public ServiceTestWebObject(Context context, String url, int angleId, int runtimes,
			Handler handler, WebView webView) {
		webTest = new WebTest(context, url, runtimes, handler, this, webView);
	}

	@Override
	public void start() {
		webTest.start();
	}

	@Override
	public void stopThreads() {
		if (webTest != null) {
			webTest.stopThread();
		}
	}

	@Override
	public void clear() {
		// Stops first, then drops the test; the null check in stopThreads makes a repeated stop or
		// clear do nothing.
		stopThreads();
		webTest = null;
	}
}
