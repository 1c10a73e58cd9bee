package com.evrerel.browse.shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import com.evrerel.browse.LocalPages;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpShadowWebViewTest {

	private List<String> load(String url) throws Exception {
		final List<String> events = new ArrayList<String>();
		WebView view = new WebView(RuntimeEnvironment.getApplication());
		view.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView v, String u, android.graphics.Bitmap b) {
				events.add("started");
			}
			public void onReceivedError(WebView v, int code, String d, String u) {
				events.add("error");
			}
			public void onPageFinished(WebView v, String u) {
				events.add("finished " + v.getProgress());
			}
		});
		view.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView v, String title) {
				events.add("title " + title);
			}
		});
		view.loadUrl(url);
		long end = System.currentTimeMillis() + 10000;
		while (!events.contains("finished 100") && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return events;
	}

	@Test
	public void drivesTheClientsForALocalPageAndReportsAClosedPort() throws Exception {
		LocalPages pages = new LocalPages();
		try {
			List<String> ok = load(pages.url("a"));
			assertEquals("[started, title Page a, finished 100]", ok.toString());
			assertTrue(android.net.TrafficStats.getTotalRxBytes() > 0);
		} finally {
			pages.close();
		}
		assertEquals("[started, error, finished 100]", load(LocalPages.closedUrl()).toString());
	}
}
