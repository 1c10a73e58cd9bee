// Stand-in for the WebView renderer (test scope): Robolectric's WebView loads nothing, so this
// shadow fetches the page over HTTP and drives the WebViewClient / WebChromeClient callbacks the
// way a WebView does. Registered for every test in robolectric.properties.
package com.evrerel.browse.shadows;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class HttpShadowWebView extends ShadowWebView {
	private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern RESOURCE = Pattern.compile("\\b(?:src|href)\\s*=\\s*([\"'])(.*?)\\1",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	@RealObject
	private WebView realView;
	private volatile int progress;
	/** Bumped by each HTTP loadUrl and by stopLoading: callbacks of an older load are dropped. */
	private volatile int load;

	@Implementation
	@Override
	protected void loadUrl(final String url) {
		super.loadUrl(url);
		// A WebView runs javascript: URLs and loads other schemes; here they only pass to
		// super.loadUrl.
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			return; // javascript: and other schemes do nothing here
		}
		final int id = ++load;
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			public void run() {
				if (id != load) {
					return;
				}
				WebViewClient client = getWebViewClient();
				if (client != null) {
					client.onPageStarted(realView, url, null);
				}
				// Progress only ever takes 10, 50 and 100, unlike a WebView, which reports many
				// intermediate values.
				setProgress(10);
			}
		});
		Thread loader = new Thread(new Runnable() {
			public void run() {
				String error = null;
				String body = "";
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(5000);
					c.setReadTimeout(5000);
					int status = c.getResponseCode();
					// 50 once the headers are in; the body is read after the client has seen it
					final CountDownLatch headers = new CountDownLatch(1);
					main.post(new Runnable() {
						public void run() {
							if (id == load) {
								setProgress(50);
							}
							headers.countDown();
						}
					});
					headers.await(5, TimeUnit.SECONDS);
					Thread.sleep(1); // the clients' KPIs divide by the time from 50 to 100: never 0 ms
					// an HTTP error status is a page like any other; only network failures are errors
					InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
					body = read(in);
					c.disconnect();
				} catch (Exception e) {
					error = e.toString();
				}
				final String err = error;
				final String page = body;
				main.post(new Runnable() {
					public void run() {
						if (id != load) {
							return;
						}
						setProgress(100);
						WebViewClient client = getWebViewClient();
						if (err != null) {
							if (client != null) {
								// Every failure is reported as ERROR_CONNECT, where a WebView
								// picks a code such as ERROR_HOST_LOOKUP or ERROR_TIMEOUT.
								client.onReceivedError(realView, WebViewClient.ERROR_CONNECT, err, url);
							}
						} else {
							Matcher m = TITLE.matcher(page);
							WebChromeClient chrome = getWebChromeClient();
							if (m.find() && chrome != null) {
								chrome.onReceivedTitle(realView, m.group(1).trim());
							}
							// the page and its src= / href= resources, reported but not fetched
							if (client != null) {
								client.onLoadResource(realView, url);
								for (Matcher r = RESOURCE.matcher(page); r.find();) {
									try {
										client.onLoadResource(realView, new URL(new URL(url), r.group(2)).toString());
									} catch (MalformedURLException e) {
										// a scheme a WebView would not load as a resource
									}
								}
							}
						}
						if (client != null) {
							client.onPageFinished(realView, url);
						}
					}
				});
			}
		}, "HttpShadowWebView-loader");
		loader.setDaemon(true);
		loader.start();
	}

	private void setProgress(int value) {
		progress = value;
		WebChromeClient chrome = getWebChromeClient();
		if (chrome != null) {
			chrome.onProgressChanged(realView, value);
		}
	}

	/** Reads the whole body and adds its bytes to TrafficStats' received total. */
	private static String read(InputStream in) throws Exception {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		synchronized (HttpShadowWebView.class) {
			long total = Math.max(0, TrafficStats.getTotalRxBytes());
			ShadowTrafficStats.setTotalRxBytes((int) (total + out.size()));
		}
		return out.toString("UTF-8");
	}

	@Implementation
	protected void stopLoading() {
		// Unlike a WebView, which cancels the load, this leaves the loader thread fetching and
		// only drops its callbacks.
		load++;
	}

	@Implementation
	protected int getProgress() {
		return progress;
	}
}
