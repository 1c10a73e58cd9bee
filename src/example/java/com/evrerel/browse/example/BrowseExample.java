/*
 * Plays the host test app for the browse plug-in under Robolectric. run fills the Bundle with the
 * parameter, report and language settings and calls setup4test. Unless that answers "fail",
 * executeTest runs on a separate thread while this thread polls isTestFinish and checkStatus2
 * every 100 ms, printing only the new events. teardown4test comes after the finish, and only then
 * are the two CSV reports read back from a fresh temporary directory.
 */
package com.evrerel.browse.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.evrerel.browse.WebActivity;
import com.evrerel.browse.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the browse plug-in the way a host test app does: setup4test, executeTest on a worker
 * thread, polling checkStatus2 / isTestFinish, teardown4test; then prints the reports.
 * Param file: -Dparam=FILE (default: browse-param.json beside this file).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseExample {

	@Test
	public void run() throws Exception {
		String param = System.getProperty("param",
				"src/example/java/com/evrerel/browse/example/browse-param.json");
		File out = Files.createTempDirectory("browse-example").toFile();
		Bundle bundle = new Bundle();
		bundle.putString("taskItemParamPath", new File(param).getAbsolutePath());
		bundle.putString("taskItemOutputPath", out + "/summary.csv");
		bundle.putString("taskItemOutputDetailReportPath", out + "/detail.csv");
		bundle.putString("OTSLanguageCode", System.getProperty("lang", "en"));
		bundle.putString("taskItemChildFileName", "browse example");

		final WebActivity plugin = Robolectric.buildActivity(WebActivity.class).get();
		String setup = plugin.setup4test(RuntimeEnvironment.getApplication(), bundle);
		System.out.println("setup4test: " + setup);
		if ("fail".equals(setup)) { // as a host does: the fail KPI, and no test is run
			plugin.isTestFinish();
			System.out.println(plugin.checkStatus2());
			return;
		}
		Thread worker = new Thread(new Runnable() {
			public void run() {
				plugin.executeTest();
			}
		});
		worker.start();
		int printed = 0;
		boolean finished = false;
		while (!finished) {
			// Runs the tasks queued on the main looper so far; the test thread is busy in this
			// loop, so work the plug-in posts to the main thread runs only here.
			shadowOf(Looper.getMainLooper()).idle();
			// isTestFinish is read before the events are fetched, so events added up to the finish
			// are still printed in the last pass.
			finished = plugin.isTestFinish();
			List<String> events = new ArrayList<String>(plugin.checkStatus2());
			// printed carries over between passes: with 3 already shown and 5 in the copy, only
			// indices 3 and 4 are printed; this relies on the list only growing.
			for (; printed < events.size(); printed++) {
				System.out.println(events.get(printed));
			}
			Thread.sleep(100);
		}
		plugin.teardown4test();
		System.out.println("== summary report\n" + FileUtil.ReadFile(new File(out, "summary.csv")));
		System.out.println("== detail report\n" + FileUtil.ReadFile(new File(out, "detail.csv")));
	}
}
