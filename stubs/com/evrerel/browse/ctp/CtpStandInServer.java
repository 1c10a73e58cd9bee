// Stand-in for the CTP (test-cloud) server (test scope): an HTTP server on 127.0.0.1 (a free
// port) answering the requests of CloudInfoObtainManager and ServiceGetRemoteurlThread from
// ctp-data.json beside this file. Lists come back as {"status":0,"message":"成功","detail":
// {key:[{"id","name","value"}]}}, key being the request's parameter; an unknown key gives
// {"status":1,"message":...}. Any other path is a remote-address request made by
// OTSCTPEncryptionUtil.encodeUrl: it is decoded with OTSCTPEncryptionUtil, the address for its
// "type" is looked up in "remoteUrls" and answered encoded the same way.
package com.evrerel.browse.ctp;

import com.evrerel.browse.util.OTSCTPEncryptionUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CtpStandInServer implements AutoCloseable {
	private final HttpServer server;
	private final JSONObject data;

	public CtpStandInServer() throws Exception {
		InputStream in = CtpStandInServer.class.getResourceAsStream("ctp-data.json");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		data = new JSONObject(bytes.toString("UTF-8"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				int status = 200;
				String body;
				try {
					body = answer(ex.getRequestURI().getRawPath(), params(ex.getRequestURI().getQuery()));
				} catch (Exception e) {
					status = 500;
					body = e.toString();
				}
				if (body == null) {
					status = 404;
					body = "not found";
				}
				byte[] out = body.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
				ex.sendResponseHeaders(status, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
	}

	/** The loaded data file; a test may add entries (e.g. a remote address on its own page server). */
	public JSONObject data() {
		return data;
	}

	public String host() {
		return "127.0.0.1";
	}

	public String port() {
		return String.valueOf(server.getAddress().getPort());
	}

	/** http://127.0.0.1:port/ followed by path. */
	public String url(String path) {
		return "http://" + host() + ":" + port() + "/" + path;
	}

	public void close() {
		server.stop(0);
	}

	private String answer(String path, Map<String, String> query) throws JSONException {
		if (path.equals("/ctp/getServerInfo.do")) {
			String type = query.get("type");
			JSONObject servers = data.getJSONObject("servers");
			if ("all".equals(type)) {
				return ok(servers);
			}
			return list(servers, type);
		} else if (path.equals("/ctp/device/findDeviceInfor.do")) {
			return list(data.getJSONObject("devices"), query.get("deviceModel"));
		} else if (path.equals("/ctp/orginfo/v3/query/getRootOrgs.do")) {
			return list(data.getJSONObject("orgs"), query.get("cmp"));
		} else if (path.equals("/ctp/sagav3/resource/getGlobalRes.do")) {
			return list(data.getJSONObject("resources"), query.get("type"));
		}
		// A remote-address request: the path is the encoded request URL.
		String request = OTSCTPEncryptionUtil.decode(path.substring(1));
		if (!request.contains("getCtpHTTPUrl")) {
			return null;
		}
		String type = params(request.substring(request.indexOf('?') + 1)).get("type");
		JSONObject remoteUrls = data.getJSONObject("remoteUrls");
		if (type == null || !remoteUrls.has(type)) {
			return error("unknown type " + type);
		}
		return OTSCTPEncryptionUtil.encode(remoteUrls.getString(type));
	}

	private static String list(JSONObject lists, String key) throws JSONException {
		if (key == null || !lists.has(key)) {
			return error("unknown " + key);
		}
		return ok(new JSONObject().put(key, lists.getJSONArray(key)));
	}

	private static String ok(JSONObject detail) throws JSONException {
		return new JSONObject().put("status", 0).put("message", "成功").put("detail", detail).toString();
	}

	private static String error(String message) throws JSONException {
		return new JSONObject().put("status", 1).put("message", message).toString();
	}

	private static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return map;
	}
}
