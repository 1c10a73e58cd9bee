package com.evrerel.browse.test;

import static org.junit.Assert.assertEquals;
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

	@Test
	public void runTestLoadsThePageRuntimesTimesThenFinishes() throws Exception {
		LanguageManager lm = LanguageManager.getInstance();
		WebActivity.languageManager = lm; // as a fresh plug-in load has it
		final List<String> texts = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				texts.add((String) msg.obj);
			}
		};
		LocalPages pages = new LocalPages();
		try {
			WebView view = new WebView(RuntimeEnvironment.getApplication());
			ServiceTestFactory.getInstance().runTest(RuntimeEnvironment.getApplication(),
					pages.url("p"), 0, 2, handler, view);
			String finished = lm.getString("msgTestFinished");
			long end = System.currentTimeMillis() + 20000;
			while (!texts.contains(finished) && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			pages.close();
			ServiceTestFactory.getInstance().stopTest();
		}
		int starts = 0;
		int finishes = 0;
		for (String text : texts) {
			if (text.equals(lm.getString("msgStartCount", 1)) || text.equals(lm.getString("msgStartCount", 2))) {
				starts++;
			}
			if (text.equals(lm.getString("msgTestFinished"))) {
				finishes++;
			}
		}
		assertEquals(texts.toString(), 2, starts);
		assertEquals(texts.toString(), 1, finishes);
	}
}
