package stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the stats server that sanalyze posts to (the maker's own, not to be had), on
 * loopback. It answers each POST to /data/app_customize/open, /app_min and /custom with 200, keeps
 * the JSON of its Base64 body for whoever started it, and answers each open with a fresh key.
 * Point sanalyze at it with the system property sanalyze.server set to url().
 */
public class StatsServer {
	private final HttpServer server;
	private final List<JSONObject> received = new ArrayList<JSONObject>();
	public volatile String lastKey;

	public StatsServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		for (String path : new String[] { "open", "app_min", "custom" }) {
			server.createContext("/data/app_customize/" + path, this::handle);
		}
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer = "";
		try {
			byte[] body = Base64.getMimeDecoder().decode(exchange.getRequestBody().readAllBytes());
			JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
			if (exchange.getRequestURI().getPath().endsWith("/open")) {
				answer = lastKey = UUID.randomUUID().toString();
			}
			synchronized (this) {
				received.add(json);
				notifyAll();
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Takes the first post of that type received, waiting up to ten seconds; null if none came. */
	public synchronized JSONObject await(String type) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			for (JSONObject json : received) {
				if (type.equals(json.optString("type"))) {
					received.remove(json);
					return json;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
	}
}
