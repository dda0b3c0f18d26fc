// Stand-in for the TalsaVia ad server (outside code): serves on 127.0.0.1 the dialog ads a run
// puts in for a zone, as JSON, answers 204 where the zone has none, and keeps the queries it got.
package com.talsavia;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer implements HttpHandler {
	/** The queries of the requests served, as sent. */
	public final List<String> queries = new CopyOnWriteArrayList<>();

	private final Map<String, String> ads = new ConcurrentHashMap<>();
	private final HttpServer server;

	public AdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ad.php", this);
		server.start();
	}

	/** The address to set as the ad server URL. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.php";
	}

	/** Puts in the dialog ad served for the zone. */
	public void putDialogAd(String zone, String title, String text, String link) throws JSONException {
		ads.put(zone, new JSONObject().put("title", title).put("text", text).put("url", link).toString());
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		queries.add(query);
		Map<String, String> parameters = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			parameters.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String ad = "10".equals(parameters.get("adtype")) ? ads.get(String.valueOf(parameters.get("app"))) : null;
		if (ad == null) {
			exchange.sendResponseHeaders(204, -1);
		} else {
			byte[] body = ad.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
