/*
 * Checks that HandlerWorkingManager.work, called off the main thread, runs its OnHandlerWorking
 * callback on a HandlerWorkThread and returns the callback's value. When the callback outlasts the
 * wait time, work returns null instead.
 */
package com.evrerel.monitorlibrary.util.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlerWorkingManagerTest {

	/** Calls work from a thread that is not the main one, as a test module does. */
	private static Object workOffMain(final long waitTime, final long sleep) throws Exception {
		final HandlerWorkingManager manager = new HandlerWorkingManager(new OnHandlerWorking() {
			public Object handlerWorking(Object[] param_objects) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
				}
				// The text records whether the callback ran on a HandlerWorkThread, giving "job on
				// true" when it did.
				return param_objects[0] + " on " + (Thread.currentThread() instanceof HandlerWorkThread);
			}
		});
		// A single-thread executor makes the call from a thread other than the main one; get
		// blocks until work returns.
		return Executors.newSingleThreadExecutor().submit(new Callable<Object>() {
			public Object call() {
				return manager.work(waitTime, new Object[]{"job"});
			}
		}).get();
	}

	@Test
	public void workReturnsResultFromWorkerThread() throws Exception {
		assertEquals("job on true", workOffMain(2000, 0));
	}

	@Test
	public void workReturnsNullWhenCallbackOutlastsWait() throws Exception {
		// The 1000 ms callback outlasts the 100 ms wait, so work gives null.
		assertNull(workOffMain(100, 1000));
	}
}
