/*
 * Drives WebFragment the way a host does: onGetContext, onGetLayout with layout and WebView ids,
 * then a support fragment transaction. The targets are local pages, closed or silent sockets, and
 * an HttpServer that answers slowly. Tests read the fragment's event lines through checkStatus2
 * and its reports through obtainDetailReportInfo, obtainSectionKPI and obtainFinalKPI. start
 * resets the static BrowseTestSettings lists and points TestSettings' report paths into the
 * temporary folder. idleUntil pumps the main looper and records the longest single idle, which the
 * timeout test uses. Several tests stop the task at a chosen moment, then keep idling to check
 * that no extra load or second final KPI follows.
 */
package com.evrerel.browse.unpopui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.evrerel.browse.LocalPages;
import com.evrerel.browse.util.BrowseTestSettings;
import com.evrerel.browse.util.OTSCTPEncryptionUtil;
import com.evrerel.browse.util.ReflexResource;
import com.evrerel.browse.util.TestSettings;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private WebFragment fragment;
	private long longestIdle; // the longest one idle of the main looper took

	/** The host's part: settings, context, the project's layout and WebView ids, the fragment added. */
	private void start(int runTime, String... urls) {
		BrowseTestSettings.isfinish = false;
		BrowseTestSettings.languageCode = "en";
		BrowseTestSettings.runTime = runTime;
		// Each URL is loaded runTime times, so two URLs with runTime 2 make four loads.
		BrowseTestSettings.upOrDownFileList = new ArrayList<String>(Arrays.asList(urls));
		// Fresh report lists keep lines left by another test out of this test's counts.
		BrowseTestSettings.detailReport = new CopyOnWriteArrayList<String>();
		BrowseTestSettings.summaryReport = new CopyOnWriteArrayList<String>();
		BrowseTestSettings.tempDetailReport = new ArrayList<String>();
		BrowseTestSettings.tempSummaryReport = new ArrayList<String>();
		// model.DetailReportInfo writes its files at TestSettings' paths
		TestSettings.setReportDir(new File(tmp.getRoot(), "summary.csv").getPath());
		TestSettings.setDetailReportDir(new File(tmp.getRoot(), "detail.csv").getPath());

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = new WebFragment();
		// The fragment gets its context and its resource ids before the transaction adds it, in
		// the order a host supplies them.
		fragment.onGetContext(activity);
		Map<String, Integer> map = new HashMap<String, Integer>();
		// getIdByName resolves resource names at run time and gives 0 for an unknown name, as
		// UtilitiesTest checks.
		map.put("layout", ReflexResource.getIdByName(activity, "layout", "web_fragment"));
		map.put("id", ReflexResource.getIdByName(activity, "id", "web_view"));
		fragment.onGetLayout(map);
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).commit();
		// Runs the committed transaction, so the fragment is attached when start returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until an event line contains text (or, for null, the test ends). */
	private void idleUntil(String text) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end
				&& (text == null ? !fragment.isTestFinish() : count(text) == 0)) {
			long start = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idle();
			// Times each idle call separately, so a single blocking task on the main looper shows
			// up even if the whole wait is long.
			longestIdle = Math.max(longestIdle, System.currentTimeMillis() - start);
			Thread.sleep(50);
		}
	}

	/**
	 * Idles for a fixed time whatever the test's state, so work posted late, such as a next run or
	 * a second KPI, has time to appear.
	 */
	private static void idleFor(long ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private int count(String text) {
		int n = 0;
		// Counts over a copy of the list, so the count works on a fixed list while the run may
		// still be adding lines.
		for (String line : new ArrayList<String>(fragment.checkStatus2())) {
			n += line.contains(text) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void runsTwoUrlsTwiceEachAndReportsThem() throws Exception {
		LocalPages pages = new LocalPages();
		String closed = LocalPages.closedUrl().replace("http:", "https:"); // a secure address keeps its scheme
		try {
			// The closed https address fails both times, so 2 of the 4 loads succeed: "4$50".
			start(2, pages.url("a"), closed);
			idleUntil(null);
			// the finished test's |result| line counts the 4 loads, 2 of them successful
			assertEquals(1, count("|result|4$50(%)$"));
			assertEquals(2, count("Loaded: " + pages.url("a")));
			assertEquals(2, count("Loaded: " + closed));

			int details = 0;
			// The first call returns the two successful detail lines; the assertion after it shows
			// that a second call returns nothing.
			for (String line : fragment.obtainDetailReportInfo()) {
				details += line.contains(",Success,") ? 1 : 0;
			}
			assertEquals(2, details);
			assertTrue(fragment.obtainDetailReportInfo().isEmpty());
			// The final KPI repeats the 4 loads and the 50% rate.
			assertTrue(fragment.obtainFinalKPI(), fragment.obtainFinalKPI().startsWith("4$50%$"));
			fragment.teardown4test();
		} finally {
			pages.close();
			// teardown4test drops the shared report lists; the next plug-in load has fresh ones
			BrowseTestSettings.detailReport = new CopyOnWriteArrayList<String>();
			BrowseTestSettings.summaryReport = new CopyOnWriteArrayList<String>();
			BrowseTestSettings.tempDetailReport = new ArrayList<String>();
			BrowseTestSettings.tempSummaryReport = new ArrayList<String>();
		}
	}

	@Test
	public void stopTaskDuringALoadEndsTheTest() throws Exception {
		// a page that never answers: the load stays in progress until stopTask
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		try {
			start(1, "http://127.0.0.1:" + silent.getLocalPort() + "/");
			idleUntil("Loading: ");
			// While a load is in progress the section KPI is empty.
			assertEquals("", fragment.obtainSectionKPI()); // a host polls it during the load
			fragment.stopTask();
			idleUntil(null);
			assertTrue(fragment.isTestFinish());
			// After the stop, the section KPI holds the stopped URL between '$' separators.
			assertTrue(fragment.obtainSectionKPI().contains("$http://127.0.0.1:" + silent.getLocalPort() + "/$"));
		} finally {
			silent.close();
		}
	}

	@Test
	public void timedOutLoadsLeaveTheMainLooperFree() throws Exception {
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// A 300 ms timeout makes each of the two loads time out quickly; finally sets the setting
		// to "120000".
		BrowseTestSettings.timeout = "300";
		try {
			start(2, "http://127.0.0.1:" + silent.getLocalPort() + "/");
			idleUntil(null);
			assertEquals(2, count("Load timed out"));
			assertTrue(longestIdle + " ms", longestIdle < 2000); // the pause between runs is 3 s
		} finally {
			silent.close();
			BrowseTestSettings.timeout = "120000";
		}
	}

	@Test
	public void stopTaskBetweenTwoRunsEndsTheTestWithOneFinalKpi() throws Exception {
		LocalPages pages = new LocalPages();
		try {
			start(2, pages.url("a"));
			// Stops inside the 3 s pause, after the first run has printed its time and before a
			// second "Loading: " line.
			idleUntil("Time used:"); // the first run has ended; the next starts after a 3 s pause
			fragment.stopTask();
			idleUntil(null);
			// Idling 4 s, longer than the pause, would let a second run start if the stop had not
			// ended the rounds.
			idleFor(4000);
			assertEquals(fragment.checkStatus2().toString(), 1, count("Loading: "));
			String kpi = fragment.obtainFinalKPI();
			// "kbps" occurring once and at the end means exactly one final KPI was built.
			assertTrue(kpi, kpi.endsWith("kbps") && kpi.indexOf("kbps") == kpi.lastIndexOf("kbps"));
		} finally {
			pages.close();
		}
	}

	@Test
	public void stopTaskWhileTheRemoteAddressIsFetchedLoadsNothing() throws Exception {
		final LocalPages pages = new LocalPages();
		final CountDownLatch asked = new CountDownLatch(1);
		HttpServer ctp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ctp.createContext("/", new HttpHandler() { // answers the address after 1.5 s
			public void handle(HttpExchange ex) throws java.io.IOException {
				// The body is page a's URL encoded with OTSCTPEncryptionUtil. The latch is
				// released before the 1.5 s sleep, so the test can stop while the answer is still
				// pending.
				byte[] body = OTSCTPEncryptionUtil.encode(pages.url("a")).getBytes("UTF-8");
				asked.countDown();
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		ctp.start();
		try {
			start(1, "http://127.0.0.1:" + ctp.getAddress().getPort() + "/ctp/getCtpHTTPUrl.do?type=web");
			// Waits up to 200 × 50 ms = 10 s for the request to arrive, idling the looper between
			// checks.
			for (int i = 0; i < 200 && !asked.await(50, TimeUnit.MILLISECONDS); i++) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			fragment.stopTask();
			idleUntil(null);
			idleFor(3000);
			// No "Test URL:" line means the address that arrived after the stop was never loaded.
			assertEquals(fragment.checkStatus2().toString(), 0, count("Test URL:"));
		} finally {
			ctp.stop(0);
			pages.close();
		}
	}

	@Test
	public void stopTaskJustAfterALoadEndsGivesOneFinalKpi() throws Exception {
		LocalPages pages = new LocalPages();
		try {
			start(1, pages.url("a"));
			idleUntil("Loaded: "); // the load has ended; its testFinish thread has not been counted yet
			fragment.stopTask();
			// First waits for the test to finish, then for the run's own "Run finished" line, then
			// idles 1.5 s more so any late KPI would be added.
			idleUntil(null);
			idleUntil("Run finished");
			idleFor(1500);
			String kpi = fragment.obtainFinalKPI();
			assertTrue(kpi, kpi.endsWith("kbps") && kpi.indexOf("kbps") == kpi.lastIndexOf("kbps"));
		} finally {
			pages.close();
		}
	}
}
