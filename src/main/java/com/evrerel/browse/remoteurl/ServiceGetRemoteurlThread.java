/*
 * Runs one HTTP GET on its own thread and calls the callback once at the end, from that same
 * thread, so a receiver that touches UI has to switch threads itself. Each call pairs a result
 * with a code: a 404 gives ("failed", "404"), a 200 whose decoded body is no http(s) address gives
 * ("failed", "200"), and a timeout gives "failed" with the exception's text.
 */
package com.evrerel.browse.remoteurl;

import com.evrerel.browse.util.OTSCTPEncryptionUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the CTP server for the real address behind a URL containing "getCtpHTTPUrl": requests
 * OTSCTPEncryptionUtil.encodeUrl(url), decodes the answer and calls back with the address and the
 * HTTP status. A failed request or an answer that is no http(s) address calls back "failed".
 */
public class ServiceGetRemoteurlThread extends Thread {

	/**
	 * In milliseconds, applied separately to the connect and to the read, so an unresponsive
	 * server can hold the thread for about 10 s in each phase.
	 */
	private static final int TIMEOUT = 10000;
	private String url;
	private ServiceGetRemoteurlInterface callback;

	public ServiceGetRemoteurlThread(String url, ServiceGetRemoteurlInterface callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		String result = "failed";
		String resposeCode = "";
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(OTSCTPEncryptionUtil.encodeUrl(url)).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			int status = connection.getResponseCode();
			resposeCode = String.valueOf(status);
			if (status == HttpURLConnection.HTTP_OK) {
				StringBuilder body = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				try {
					String line;
					// readLine drops line ends, so a multi-line body is joined without separators
					// before it is decoded.
					while ((line = reader.readLine()) != null) {
						body.append(line);
					}
				} finally {
					reader.close();
				}
				// trim removes surrounding whitespace so that it does not defeat the prefix check
				// below.
				String address = OTSCTPEncryptionUtil.decode(url, body.toString()).trim();
				if (address.startsWith("http://") || address.startsWith("https://")) {
					result = address;
				}
			}
		} catch (Exception e) {
			resposeCode = e.toString();
		} finally {
			if (connection != null) {
				// Runs on every path, including after an exception.
				connection.disconnect();
			}
		}
		callback.remoteUrlDownResult(result, resposeCode);
	}
}
