/*
 * Base for test threads: stopThread only sets isStop, so a subclass's run has to check the flag
 * before it actually ends.
 */
package com.evrerel.browse.test;

/**
 * A test thread that keeps the task it belongs to and its stop flag.
 */
public abstract class ServiceTestBaseThread extends Thread {

	protected ServiceTestBaseObject parent;

	protected boolean isStop = false;

	public ServiceTestBaseThread(ServiceTestBaseObject parent) {
		this.parent = parent;
	}

	public abstract String getPack();

	public void stopThread() {
		isStop = true;
	}
}
