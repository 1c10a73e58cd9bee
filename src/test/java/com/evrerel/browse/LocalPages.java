/*
 * Starts a JDK HttpServer on the loopback address, on a port the system picks, with one handler
 * for every path, so tests can load real pages without a network. The title and body repeat the
 * path, which lets a test tell which URL was actually loaded. url builds addresses with the bound
 * port, and close stops the server at once.
 */
package com.evrerel.browse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/** Test helper: serves "<title>Page NAME</title>" for /NAME on 127.0.0.1 (a free port). */
public class LocalPages implements AutoCloseable {
	private final HttpServer server;

	public LocalPages() throws Exception {
		// Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Drops the leading slash: /one gives the name one, and / gives an empty name.
				String name = ex.getRequestURI().getPath().substring(1);
				byte[] body = ("<html><head><title>Page " + name + "</title></head><body>" + name
						+ "</body></html>").getBytes("UTF-8");
				// The exact body length is sent so the client knows where the page ends.
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	/** A URL on a port of 127.0.0.1 where nothing listens. */
	public static String closedUrl() throws Exception {
		// The port is released again by close, so it is very likely unused when a test connects,
		// and the connection is refused.
		ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = s.getLocalPort();
		s.close();
		return "http://127.0.0.1:" + port + "/";
	}

	public void close() {
		// A delay of 0 stops the server without waiting for exchanges in progress.
		server.stop(0);
	}
}
