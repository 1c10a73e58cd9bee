package com.evrerel.browse.remoteurl;

/** Receives the address the CTP server gives for a "getCtpHTTPUrl" URL. */
public interface ServiceGetRemoteurlInterface {

	/**
	 * url is the address to test, or "failed"; resposeCode is the HTTP status as text, or the
	 * error's text when the request did not complete.
	 */
	void remoteUrlDownResult(String url, String resposeCode);
}
