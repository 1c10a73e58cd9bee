/*
 * One call through which the hosted view asks its container to close.
 */
package com.evrerel.browse.popui;

/**
 * A pop-up container that hosts WebBrowseView; it is asked to close when the test ends or can't
 * start.
 */
public interface BrowseViewInterface {
	void finishContainer();
}
