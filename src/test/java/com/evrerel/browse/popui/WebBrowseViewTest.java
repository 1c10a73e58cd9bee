/*
 * Runs a WebTestFragment inside a ProxyActivity against two LocalPages URLs, then checks what the
 * run leaves in the static BrowseTestSettings: the event list, the summary report lines,
 * finalkpiStr and the resource file. setUp resets every static setting the run reads, because
 * these fields outlive a test and would otherwise carry over a previous test's finish flag, stop
 * flag or report lines. Each test calls start and then pumps the main looper through idleUntil
 * until an event text appears or isfinish is set. tearDown closes the local pages.
 */
package com.evrerel.browse.popui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.chinamobile.ots.capacity.ProxyActivity;
import com.evrerel.browse.LocalPages;
import com.evrerel.browse.capacity.WebTestFragment;
import com.evrerel.browse.util.BrowseTestSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WebTestFragment hands its views to WebBrowseView, which tests the URLs of BrowseTestSettings. */
@RunWith(RobolectricTestRunner.class)
public class WebBrowseViewTest {
	private LocalPages pages;
	private File dir;
	private Activity activity;
	private WebTestFragment fragment;

	@Before
	public void setUp() throws Exception {
		pages = new LocalPages();
		dir = Files.createTempDirectory("browse").toFile();
		// The whole URL list is these two pages, and the |result| event lines asserted below begin
		// with 2 in every test.
		BrowseTestSettings.upOrDownFileList = new ArrayList<String>(Arrays.asList(pages.url("a"), pages.url("b")));
		// With runTime 1 each URL is loaded once, so a full run makes exactly two loads.
		BrowseTestSettings.runTime = 1;
		BrowseTestSettings.timeout = "30000";
		BrowseTestSettings.languageCode = "en";
		// Names a file that is never created in the temporary directory.
		BrowseTestSettings.protocolPath = new File(dir, "missing.txt").getPath();
		BrowseTestSettings.taskItemLogFileName = new File(dir, "log.txt").getPath();
		// The first test reads this file back to find both URLs in it.
		BrowseTestSettings.taskItemResourceFileName = new File(dir, "res.txt").getPath();
		BrowseTestSettings.events = new CopyOnWriteArrayList<String>();
		BrowseTestSettings.isfinish = false;
		BrowseTestSettings.isMasulStopTask = false;
		BrowseTestSettings.webviewtype = "4";
		// The report lists are emptied in place, and content() and the assertions read the same
		// static lists that the run appends to.
		BrowseTestSettings.summaryReport.clear();
		BrowseTestSettings.detailReport.clear();
	}

	@After
	public void tearDown() {
		pages.close();
	}

	/**
	 * A fragment transaction commit is only scheduled, so the fragment attaches once idleUntil
	 * idles the main looper.
	 */
	private void start() {
		activity = Robolectric.buildActivity(ProxyActivity.class).setup().get();
		fragment = new WebTestFragment();
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	}

	/** Idles the main looper until the event list holds text or the test finishes. */
	private void idleUntil(String text) throws Exception {
		// A 90 s wall-clock cap makes a run that never finishes fail its assertions instead of
		// hanging the build.
		long end = System.currentTimeMillis() + 90000;
		while (!BrowseTestSettings.isfinish && System.currentTimeMillis() < end
				&& (text == null || !BrowseTestSettings.events.toString().contains(text))) {
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives the run's background threads time to post more work before the next
			// idle.
			Thread.sleep(20);
		}
	}

	/** The summary content lines as the report holds them. */
	private String content() {
		StringBuilder sb = new StringBuilder();
		for (String line : BrowseTestSettings.summaryReport) {
			// Content lines carry the "|summaryContent" suffix; the "|summaryTitle" line and any
			// others are left out.
			if (line.endsWith("|summaryContent")) {
				sb.append(line);
			}
		}
		return sb.toString();
	}

	@Test
	public void testsBothUrlsAndReports() throws Exception {
		start();
		idleUntil(null);
		assertTrue(BrowseTestSettings.isfinish);
		// The finished run also finishes the hosting activity.
		assertTrue(activity.isFinishing());
		String events = BrowseTestSettings.events.toString();
		assertTrue(events, events.contains("Page a|title") && events.contains("Page b|title"));
		// The result event holds: 2 loads, a 100.00(%) success rate, two ms timings, a result word
		// and a Kbps rate, joined by '$'.
		assertTrue(events, events.matches("(?s).*\\|result\\|2\\$100.00\\(%\\)\\$\\d+\\(ms\\)\\$\\d+\\(ms\\)\\$sucess\\$[0-9.]+\\(Kbps\\)\\$.*"));
		assertTrue(BrowseTestSettings.summaryReport.get(0).endsWith("|summaryTitle"));
		// Test IP, final URL, ping success rate, average time and loss, page title.
		String line = ",\"127.0.0.1\",\"%s\",[^\r]*,\"100%%\",\"[0-9.]+\",\"0%%\",\"Page %s\"\r\n\\|summaryContent";
		// "%%" in the format gives a literal "%" and [^\r]* skips the columns in between; the
		// pattern requires page a's line and then page b's line, in that order.
		assertTrue(content(), content().matches("(?s).*" + String.format(line, pages.url("a"), "a") + ".*"
				+ String.format(line, pages.url("b"), "b")));
		assertTrue(BrowseTestSettings.finalkpiStr,
				BrowseTestSettings.finalkpiStr.matches("2\\$100.00%\\$\\d+\\(ms\\)\\$\\d+\\(ms\\)\\$[0-9.]+kbps\\$.*"));
		// The resource file is decoded as GB2312, the charset this test expects it to be written
		// in.
		String resources = new String(Files.readAllBytes(new File(BrowseTestSettings.taskItemResourceFileName).toPath()), "GB2312");
		assertTrue(resources, resources.contains(pages.url("a")) && resources.contains(pages.url("b")));
	}

	@Test
	public void closedDuringALoadEndsTheTestWithTheLoadFailed() throws Exception {
		start();
		// The page is in but not yet taken as finished (that check comes 5 s after it).
		idleUntil("Page a|title");
		// The close arrives while page a is loaded but not yet counted as finished, so that load
		// ends as failed.
		fragment.closed();
		idleUntil(null);
		assertTrue(BrowseTestSettings.isfinish);
		// Example: one URL attempted and none succeeded gives "1$0.00%$" at the head of the KPI
		// string.
		assertTrue(BrowseTestSettings.finalkpiStr, BrowseTestSettings.finalkpiStr.startsWith("1$0.00%$"));
		assertTrue(BrowseTestSettings.events.toString().contains("|result|2$0.00(%)$"));
		// One content line, URL a with 0 successes, 1 failure and the stop's work flow code.
		assertTrue(content(), content().matches("(?s).*," + Pattern.quote(pages.url("a")) + ",1,\\d+,\\d+,0.00,0,1,0.00%,.*,1171,.*"));
		// Splitting on the marker yields a single piece, so exactly one content line was written,
		// and page b never ran.
		assertEquals(1, content().split("\\|summaryContent").length);
	}

	@Test
	public void closedBeforeTheFirstUrlRecordsNoRun() throws Exception {
		// Seen by the first state check, while the task thread still waits before the first URL.
		BrowseTestSettings.isMasulStopTask = true;
		start();
		idleUntil(null);
		// With no URL run, no content line is added.
		assertEquals("", content());
		// All counts, times and the rate are zero when nothing ran.
		assertTrue(BrowseTestSettings.finalkpiStr, BrowseTestSettings.finalkpiStr.startsWith("0$0.00%$0(ms)$0(ms)$0.00kbps$"));
		assertTrue(BrowseTestSettings.events.toString().contains("|result|2$0.00(%)$0(ms)$0(ms)$fail$0(Kbps)$"));
	}
}
