/*
 * The lifecycle every test task implements: start begins the work, stopThreads asks it to stop,
 * clear releases it.
 */
package com.evrerel.browse.test;

/**
 * A test task that ServiceTestFactory starts, stops and clears.
 */
public abstract class ServiceTestBaseObject {

	public abstract void start();

	public abstract void stopThreads();

	public abstract void clear();
}
