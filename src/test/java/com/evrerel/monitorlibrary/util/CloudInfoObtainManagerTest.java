/*
 * Exercises the CloudInfoObtainManager singleton against a CtpStandInServer and against a closed
 * address. It covers fetching the server list, updating all lists, parsing JSON into
 * ServerObjects, and keeping cached lists when an update fails. Blocking calls made with false go
 * through onWorker, on a thread that is not the main one. release frees the manager's resources
 * after every test, because the same instance is shared.
 */
package com.evrerel.monitorlibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrerel.browse.LocalPages;
import com.evrerel.browse.ctp.CtpStandInServer;

import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudInfoObtainManagerTest {
	private final CloudInfoObtainManager manager = CloudInfoObtainManager.getInstance(RuntimeEnvironment.getApplication());

	@After
	public void release() {
		manager.releaseResource();
	}

	@Test
	public void fetchesCachesAndParsesFromCtpServer() throws Exception {
		CtpStandInServer ctp = new CtpStandInServer();
		String ctpList;
		try {
			manager.updateCTPServer(ctp.host(), ctp.port());
			// true fetches the list from the server; it is kept to compare with the cached copy
			// read after the server is closed.
			ctpList = manager.getCloudServerJsonStr(true);
			assertEquals(Boolean.TRUE, onWorker(new Job() {
				public Object run() {
					return manager.updateAll("robolectric", false);
				}
			}));
			assertTrue(manager.getDeviceListJsonStr("robolectric").contains("\"value\":\"LTE\""));
			// "weblist_en" is the key whose array is parsed; entry 1 is the second one in it.
			List<CloudInfoObtainManager.ServerObject> web = manager.getServerObjects(manager.getWebJsonStr("en"), "weblist_en");
			assertEquals("Example org", web.get(1).name);
		} finally {
			ctp.close();
		}
		// false returns the cached list, which still matches although the server is closed by now.
		assertEquals(ctpList, manager.getCloudServerJsonStr(false));
		CloudInfoObtainManager.ServerObject server = manager.getServerObjects(ctpList, CloudInfoObtainManager.CTPSERVER).get(0);
		assertEquals("1 CTP服务器一 127.0.0.1:18080", server.id + " " + server.name + " " + server.value);
	}

	@Test
	public void unreachableServerGivesEmptyAndFalse() throws Exception {
		URL closed = new URL(LocalPages.closedUrl());
		// Points the manager at an address where nothing listens, so every fetch fails.
		manager.updateCTPServer(closed.getHost(), String.valueOf(closed.getPort()));
		// A failed fetch gives an empty string, not null.
		assertEquals("", onWorker(new Job() {
			public Object run() {
				return manager.updateTestServerJsonStr(CloudInfoObtainManager.SPEEDTESTSERVER);
			}
		}));
		assertFalse((Boolean) onWorker(new Job() {
			public Object run() {
				return manager.updateAll("robolectric", false);
			}
		}));
		// On its own thread too, the answer waits for the thread's end.
		assertFalse(manager.updateAll("robolectric", true));
	}

	@Test
	public void failedUpdateKeepsTheCachedLists() throws Exception {
		CtpStandInServer ctp = new CtpStandInServer();
		try {
			manager.updateCTPServer(ctp.host(), ctp.port());
			assertTrue(manager.updateAll("robolectric", true));
			ctp.data().remove("devices"); // the device list now answers 500
			assertFalse(manager.updateAll("robolectric", true));
			// After the failed update the device and speed-test lists from the first update are
			// still there.
			assertTrue(manager.getDeviceListJsonStr("robolectric").contains("\"value\":\"LTE\""));
			assertTrue(manager.getTestServerJsonStr(CloudInfoObtainManager.SPEEDTESTSERVER, false).contains("18081"));
		} finally {
			ctp.close();
		}
	}

	interface Job {
		Object run();
	}

	/** Runs job on a worker thread, as a host calls these blocking methods. */
	private static Object onWorker(final Job job) throws Exception {
		// The one-element array carries the result out of the anonymous thread; join makes the
		// write visible before it is read.
		final Object[] result = new Object[1];
		Thread thread = new Thread() {
			public void run() {
				result[0] = job.run();
			}
		};
		thread.start();
		thread.join();
		return result[0];
	}
}
