/*
 * Runs the ServiceTestFactory singleton's web test on a local page and hands it a main-looper
 * Handler that collects each message's text, then counts those texts by prefix. runTest loads the
 * LanguageManager first, because the finish text it waits for comes from lm.getString. It idles
 * the main looper until that text arrives or a deadline passes. In finally it always stops the
 * test and closes the pages, so the singleton is idle for the next test.
 */
package com.evrerel.browse.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.evrerel.browse.LocalPages;
import com.evrerel.browse.WebActivity;
import com.evrerel.browse.util.LanguageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceTestFactoryTest {
	private final LanguageManager lm = LanguageManager.getInstance();

	/** Runs the web test on a local page, stopped at once when stop is set; returns the handler's texts. */
	private List<String> runTest(int runtimes, boolean stop) throws Exception {
		WebActivity.languageManager = lm; // as a fresh plug-in load has it
		lm.init(WebActivity.class, "en"); // as setup4test does for OTSLanguageCode "en"
		final List<String> texts = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Every message the factory sends is taken to carry its text in obj.
				texts.add((String) msg.obj);
			}
		};
		LocalPages pages = new LocalPages();
		try {
			WebView view = new WebView(RuntimeEnvironment.getApplication());
			ServiceTestFactory.getInstance().runTest(RuntimeEnvironment.getApplication(),
					pages.url("p"), 0, runtimes, handler, view);
			if (stop) {
				ServiceTestFactory.getInstance().stopTest();
			}
			String finished = lm.getString("msgTestFinished");
			// A stopped test is never expected to send the finish text, so it only gets a short 3
			// s wait; a full run gets 20 s.
			long end = System.currentTimeMillis() + (stop ? 3000 : 20000);
			while (!texts.contains(finished) && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			Thread.sleep(300);
			// The extra pause and idle pick up messages posted just after the finish text, so a
			// late extra run or a second finish would show in the counts.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			pages.close();
			ServiceTestFactory.getInstance().stopTest();
		}
		return texts;
	}

	/**
	 * Counts the texts that start with prefix, so the same message sent twice counts twice.
	 */
	private static int count(List<String> texts, String prefix) {
		int n = 0;
		for (String text : texts) {
			n += text.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void runTestLoadsThePageRuntimesTimesThenFinishes() throws Exception {
		List<String> texts = runTest(2, false);
		// runtimes 2 must give exactly two "Starting run " texts and a single finish.
		assertEquals(texts.toString(), 2, count(texts, "Starting run "));
		assertEquals(texts.toString(), 1, count(texts, lm.getString("msgTestFinished")));
	}

	@Test
	public void stopTestEndsTheRounds() throws Exception {
		List<String> texts = runTest(4, true);
		// stopTest right after runTest lets only the first load report, and the finish text never
		// comes.
		assertEquals(texts.toString(), 1, count(texts, "Loaded: "));
		assertFalse(texts.toString(), texts.contains(lm.getString("msgTestFinished")));
	}

	@Test
	public void sendLogAfterClearKeepsTheText() {
		ServiceTestFactory.getInstance().clear(); // as teardown4test does
		// A log sent after clear() is still recorded, so events holds just "next".
		ServiceTestFactory.sendLog("next", false, 0);
		assertEquals("[next]", ServiceTestFactory.events.toString());
		// events is static, so it is emptied here to keep other tests from seeing this entry.
		ServiceTestFactory.events.clear();
	}
}
