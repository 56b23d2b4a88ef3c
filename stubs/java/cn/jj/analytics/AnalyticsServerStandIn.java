// Stand-in for the analytics server: a loopback HTTP server that answers the controller request and accepts uploads.
package cn.jj.analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET /controller answers {"bUpload","sessionID","uploadURL","clientIP"} (all strings) with the
 * bUpload given to start, or 503 with no body when that is null (a server that does not answer).
 * POST /upload splits the body on the splitter, keeps each record (the header first) and answers
 * 200. A run points the meta-data cn.jj.sdk.analytics_url at controllerUrl().
 */
public final class AnalyticsServerStandIn {
	private static final String SPLITTER = "__cn_jj_sdk_analytics_splitter__";

	private final HttpServer server;
	private final String bUpload;
	private final String sessionId = UUID.randomUUID().toString();
	private final List<String> controllerQueries = new ArrayList<String>();
	private final List<String> uploadQueries = new ArrayList<String>();
	private final List<JSONObject> records = new ArrayList<JSONObject>();

	private AnalyticsServerStandIn(String bUpload, int port) throws IOException {
		this.bUpload = bUpload;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/controller", this::controller);
		server.createContext("/upload", this::upload);
		server.start();
	}

	/** Starts on the loopback address; port 0 takes any free port. */
	public static AnalyticsServerStandIn start(String bUpload, int port) throws IOException {
		return new AnalyticsServerStandIn(bUpload, port);
	}

	public String controllerUrl() {
		return base() + "/controller";
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String sessionId() {
		return sessionId;
	}

	public synchronized List<String> controllerQueries() {
		return new ArrayList<String>(controllerQueries);
	}

	public synchronized List<String> uploadQueries() {
		return new ArrayList<String>(uploadQueries);
	}

	/** Every record received so far, each upload's header first. */
	public synchronized List<JSONObject> records() {
		return new ArrayList<JSONObject>(records);
	}

	public void stop() {
		server.stop(0);
	}

	private void controller(HttpExchange ex) throws IOException {
		synchronized (this) {
			controllerQueries.add(ex.getRequestURI().getRawQuery());
		}
		if (bUpload == null) {
			reply(ex, 503, "");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("bUpload", bUpload);
			json.put("sessionID", sessionId);
			json.put("uploadURL", base() + "/upload");
			json.put("clientIP", ex.getRemoteAddress().getAddress().getHostAddress());
		} catch (JSONException e) {
			throw new IOException(e);
		}
		reply(ex, 200, json.toString());
	}

	private void upload(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			reply(ex, 405, "");
			return;
		}
		String body = read(ex.getRequestBody());
		List<JSONObject> got = new ArrayList<JSONObject>();
		try {
			for (String part : body.split(SPLITTER)) {
				got.add(new JSONObject(part));
			}
		} catch (JSONException e) {
			reply(ex, 400, "");
			return;
		}
		synchronized (this) {
			uploadQueries.add(ex.getRequestURI().getRawQuery());
			records.addAll(got);
		}
		System.out.println("analytics stand-in: upload of " + got.size() + " records: " + body.replace(SPLITTER, " | "));
		reply(ex, 200, "{}");
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1; ) {
			bos.write(buf, 0, n);
		}
		return new String(bos.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
