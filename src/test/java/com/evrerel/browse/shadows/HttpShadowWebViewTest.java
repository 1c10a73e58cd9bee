package com.evrerel.browse.shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import com.evrerel.browse.LocalPages;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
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
			public void onLoadResource(WebView v, String u) {
				events.add("resource " + u);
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
			assertEquals("[started, title Page a, resource " + pages.url("a") + ", finished 100]", ok.toString());
			assertTrue(android.net.TrafficStats.getTotalRxBytes() > 0);
		} finally {
			pages.close();
		}
		assertEquals("[started, error, finished 100]", load(LocalPages.closedUrl()).toString());
	}

	@Test
	public void anHttpErrorIsAPageWithItsResources() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] body = "<title>Gone</title><script src=\"s.js\"></script><link href='/c.css'>".getBytes("UTF-8");
				ex.sendResponseHeaders(404, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		String host = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("[started, title Gone, resource " + host + "/d/p, resource " + host + "/d/s.js, resource "
					+ host + "/c.css, finished 100]", load(host + "/d/p").toString());
		} finally {
			server.stop(0);
		}
	}
}
