/*
 * A host calls setup4test, runs executeTest on a worker thread while it polls checkStatus2 and
 * isTestFinish, then calls teardown4test.
 */
package com.evrerel.browse;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * The calls a host test app makes on a test plug-in.
 */
public interface MonitorInterface {

	String setup4test(Context context, Bundle paramBundle);

	void executeTest();

	void stopTask();

	List<String> checkStatus2();

	boolean isTestFinish();

	void teardown4test();
}
