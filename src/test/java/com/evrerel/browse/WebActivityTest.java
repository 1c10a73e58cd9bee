/*
 * Drives the WebActivity browse plug-in the way its host does: setup4test with a Bundle of file
 * paths, executeTest on a worker thread, polling of isTestFinish and checkStatus2, then
 * teardown4test. Meanwhile the test thread idles the Robolectric main looper so that the plug-in's
 * main-thread work can run. Local sockets act as the web: real pages, a closed port, a body
 * trickled a byte at a time, and a server that never answers. The tests check events, the result
 * line, the CSV reports and the report database, and check that teardown returns after a stop at
 * each stage.
 */
package com.evrerel.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.evrerel.browse.test.ServiceTestFactory;
import com.evrerel.browse.util.FileUtil;
import com.evrerel.browse.util.LanguageManager;
import com.evrerel.browse.util.TestSettings;
import com.evrerel.report.map.db.bean.TSurfing;
import com.evrerel.report.map.db.util.ReportMapCRUDUtil;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	/**
	 * A new folder for each test holds param.json, urls.txt and the report files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;

	@Before
	public void freshPlugin() {
		// the host loads the plug-in anew for each task
		app = RuntimeEnvironment.getApplication();
		// languageManager is a static field, so it is reset before each test's plug-in is built.
		WebActivity.languageManager = LanguageManager.getInstance();
		// Replaced with a new list so each test starts from an empty one.
		ServiceTestFactory.events = new ArrayList<String>();
	}

	/**
	 * paramJson is written to param.json. urls, when given, go to urls.txt beside it, and the
	 * linkname in the JSON names that file.
	 */
	private Bundle bundle(String paramJson, String urls) throws Exception {
		File param = tmp.newFile("param.json");
		Files.write(param.toPath(), paramJson.getBytes("UTF-8"));
		if (urls != null) {
			Files.write(new File(tmp.getRoot(), "urls.txt").toPath(), urls.getBytes("UTF-8"));
		}
		Bundle bundle = new Bundle();
		bundle.putString("taskItemParamPath", param.getAbsolutePath());
		// The summary and detail folders do not exist yet; the reports read at the end show that
		// the plug-in creates them.
		bundle.putString("taskItemOutputPath", tmp.getRoot() + "/summary/report.csv");
		bundle.putString("taskItemOutputDetailReportPath", tmp.getRoot() + "/detail/report.csv");
		// English makes the event texts, such as Loaded: and No network available, match the
		// assertions.
		bundle.putString("OTSLanguageCode", "en");
		return bundle;
	}

	/** Does the host's part: setup, executeTest on a worker thread, polls, teardown. */
	private List<String> runAsHost(Bundle bundle) throws Exception {
		WebActivity plugin = start(bundle);
		// Allows up to 60 s for the whole run; each round idles the main looper so posted work
		// runs, then checks whether the test has finished.
		long end = System.currentTimeMillis() + 60000;
		boolean finished = false;
		while (!finished && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			finished = plugin.isTestFinish();
			Thread.sleep(50);
		}
		assertTrue("finished", finished);
		// Copied so that later changes by the plug-in do not affect the list returned.
		List<String> events = new ArrayList<String>(plugin.checkStatus2());
		assertTeardownReturns(plugin);
		return events;
	}

	/** setup4test, then executeTest on a worker thread. */
	private WebActivity start(Bundle bundle) throws Exception {
		// get() builds the activity without running its lifecycle; setup4test is given the
		// application instead.
		final WebActivity plugin = Robolectric.buildActivity(WebActivity.class).get();
		assertEquals("success", plugin.setup4test(app, bundle));
		// executeTest runs off the test thread because it waits for work that only the idled main
		// looper performs.
		new Thread(new Runnable() {
			public void run() {
				plugin.executeTest();
			}
		}).start();
		return plugin;
	}

	/** teardown4test on another thread must return within 20 s; the main looper runs meanwhile. */
	private static void assertTeardownReturns(final WebActivity plugin) throws Exception {
		Thread teardown = new Thread(new Runnable() {
			public void run() {
				plugin.teardown4test();
			}
		});
		// A daemon thread, so a teardown that never returns does not keep the JVM alive after the
		// failed assertion.
		teardown.setDaemon(true);
		teardown.start();
		// Keeps idling the looper because teardown may wait on main-thread work; join(50) paces
		// the loop.
		for (long end = System.currentTimeMillis() + 20000; teardown.isAlive() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			teardown.join(50);
		}
		assertFalse("teardown4test returned", teardown.isAlive());
	}

	private static String resultLine(List<String> events) {
		for (String event : events) {
			// The result line is the event that starts with |result|, with its fields separated by
			// $.
			if (event.startsWith("|result|")) {
				return event;
			}
		}
		// With no result line the callers' assertions fail on null.
		return null;
	}

	@Test
	public void browsesEveryUrlOfTheUrlFileAndWritesReports() throws Exception {
		LocalPages pages = new LocalPages();
		// A last known GPS fix gives the run a location; the single TSurfing row is checked at the
		// end.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9042);
		fix.setLongitude(116.4074);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Installs a package whose data folder is inside tmp, so any files of it that the plug-in
		// opens stay in the test folder.
		PackageInfo street = new PackageInfo();
		street.packageName = "com.evrerel.autotest.speedtest";
		street.applicationInfo = new ApplicationInfo();
		street.applicationInfo.packageName = street.packageName;
		street.applicationInfo.dataDir = tmp.newFolder("street").getAbsolutePath();
		street.applicationInfo.targetSdkVersion = 23; // world-readable prefs need a pre-N app
		shadowOf(app.getPackageManager()).installPackage(street);
		List<String> events;
		try {
			// addrtype 1 names a URL file and runtime 2 goes through it twice: two URLs times two
			// rounds give the 4 in the result line.
			events = runAsHost(bundle("{\"taskitemname\":\"browse\",\"taskitemid\":\"02001\","
					+ "\"taskitempara\":{\"linkname\":\"urls.txt\",\"addrtype\":1,\"runtime\":2,\"timeout\":30000}}",
					pages.url("one") + "\n" + pages.url("two") + "\n"));
		} finally {
			// The server is closed even if the run fails; the assertions after this only read
			// recorded events and files.
			pages.close();
		}
		String all = events.toString();
		assertTrue(all, all.contains("Loaded: " + pages.url("one")));
		assertTrue(all, all.contains("Loaded: " + pages.url("two")));
		// Four loads at 100.00 % success.
		assertTrue(all, resultLine(events).startsWith("|result|4$100.00(%)$"));
		assertTrue(resultLine(events).contains("$success$"));
		String summary = FileUtil.ReadFile(new File(tmp.getRoot(), "summary/report.csv"));
		String detail = FileUtil.ReadFile(new File(tmp.getRoot(), "detail/report.csv"));
		// Each URL appears as a comma-separated field in both CSV reports.
		assertTrue(summary, summary.contains("," + pages.url("one") + ",") && summary.contains("," + pages.url("two") + ","));
		assertTrue(detail, detail.contains("," + pages.url("one") + ",") && detail.contains("," + pages.url("two") + ","));
		// An all-null TSurfing matches every row, and exactly one row is expected for the whole
		// run.
		ReportMapCRUDUtil reportMap = ReportMapCRUDUtil.getInstance(app, TestSettings.OTSDetailReportDir);
		assertEquals(1, reportMap.queryAll(new TSurfing(), null).size());
		// Deletes the database so that later tests start without rows.
		reportMap.deleteDBFile();
	}

	@Test
	public void aClosedPortCountsAFailure() throws Exception {
		// addrtype 0 takes linkname as the single address. The closed port refuses it, giving 1
		// load at 0.00 % and fail.
		List<String> events = runAsHost(bundle("{\"taskitemname\":\"browse\",\"taskitemid\":\"02001\","
				+ "\"taskitempara\":{\"linkname\":\"" + LocalPages.closedUrl()
				+ "\",\"addrtype\":0,\"runtime\":1,\"timeout\":30000}}", null));
		String result = resultLine(events);
		assertTrue(events.toString(), result.startsWith("|result|1$0.00(%)$"));
		assertTrue(result, result.contains("$fail$"));
	}

	@Test
	public void withoutANetworkTheTestFailsAndTeardownReturns() throws Exception {
		// With no active network the plug-in must report that, and then finish.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		List<String> events = runAsHost(bundle("{\"taskitemname\":\"browse\",\"taskitemid\":\"02001\","
				+ "\"taskitempara\":{\"linkname\":\"" + LocalPages.closedUrl() + "\",\"addrtype\":0,\"runtime\":1}}", null));
		assertTrue(events.toString(), events.toString().contains("No network available"));
		// The times are 0 ms because nothing was loaded.
		assertTrue(resultLine(events), resultLine(events).startsWith("|result|1$0.00(%)$0(ms)$0(ms)$fail$"));
	}

	@Test
	public void aStopBeforeTheTestStartsLetsTeardownReturn() throws Exception {
		// The looper is not idled here, so executeTest is still blocked when stopTask is called.
		WebActivity plugin = start(bundle("{\"taskitemname\":\"browse\",\"taskitemid\":\"02001\","
				+ "\"taskitempara\":{\"linkname\":\"" + LocalPages.closedUrl() + "\",\"addrtype\":0,\"runtime\":1}}", null));
		plugin.stopTask(); // the host cancels while executeTest waits for the main looper's GPS set-up
		assertTeardownReturns(plugin);
	}

	@Test
	public void aStopDuringALoadThatNeverEndsLetsTeardownReturn() throws Exception {
		// A free loopback port with a backlog of 1; the thread below answers only one connection.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread trickle = new Thread(new Runnable() { // answers, then sends the body a byte a second
			public void run() {
				try {
					Socket s = server.accept();
					OutputStream out = s.getOutputStream();
					// A Content-Length of 100000 sent at one byte a second keeps the page loading
					// long past the 2000 ms timeout.
					out.write("HTTP/1.0 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes("UTF-8"));
					// Sixty bytes over about a minute. A write after the client has gone throws,
					// and the empty catch ends the thread.
					for (int i = 0; i < 60; i++, Thread.sleep(1000)) {
						out.write(' ');
						out.flush();
					}
					s.close();
				} catch (Exception e) {
				}
			}
		});
		trickle.setDaemon(true);
		trickle.start();
		WebActivity plugin = start(bundle("{\"taskitemname\":\"browse\",\"taskitemid\":\"02001\",\"taskitempara\":{\"linkname\":"
				+ "\"http://127.0.0.1:" + server.getLocalPort() + "/\",\"addrtype\":0,\"runtime\":1,\"timeout\":2000}}", null));
		// Waits up to 10 s for the Loading: event, idling the looper so that the load can start.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& !new ArrayList<String>(plugin.checkStatus2()).toString().contains("Loading:"); Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The stop comes while the load is still in progress.
		plugin.stopTask();
		assertTeardownReturns(plugin);
		server.close();
	}

	@Test
	public void aStopWhileTheRemoteAddressIsFetchedLoadsNothing() throws Exception {
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")); // takes the request, never answers
		// The linkname is a CTP address URL, so the plug-in first asks this silent server for the
		// real web address.
		WebActivity plugin = start(bundle("{\"taskitemname\":\"browse\",\"taskitemid\":\"02001\",\"taskitempara\":{\"linkname\":"
				+ "\"http://127.0.0.1:" + silent.getLocalPort() + "/ctp/getCtpHTTPUrl.do?type=web\",\"addrtype\":0,\"runtime\":1}}", null));
		boolean stopped = false;
		// 3 s in all, with the stop about 1.5 s in.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!stopped && end - System.currentTimeMillis() < 1500) {
				plugin.stopTask(); // half way, while the address is still fetched
				stopped = true;
			}
		}
		List<String> events = new ArrayList<String>(plugin.checkStatus2());
		assertTeardownReturns(plugin);
		silent.close();
		// With no Test URL: event, no page load began after the stop.
		assertFalse(events.toString(), events.toString().contains("Test URL:"));
	}

	@Test
	public void aParamFileThatIsNotJsonFailsTheSetup() throws Exception {
		WebActivity plugin = Robolectric.buildActivity(WebActivity.class).get();
		// Text that is not JSON in param.json must make setup4test return fail instead of
		// throwing.
		assertEquals("fail", plugin.setup4test(app, bundle("not json", null)));
	}
}
