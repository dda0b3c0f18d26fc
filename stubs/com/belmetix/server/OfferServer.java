// Stand-in for the ad network's offer server and CPI stats server (outside servers), on
// 127.0.0.1: it picks offers from its inventory for each offer request, serves the files
// published on it (a newer web client), and keeps the stats events and offer clicks it receives.
// start() points the SDK's stats URLs at it; a run points AppInfo's pflexadsUrl at url().
package com.belmetix.server;

import com.belmetix.mobile.webview.cpi.PflexCPIManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferServer {
	private static OfferServer running;

	private final HttpServer server;
	private final String url;
	private final List<JSONObject> inventory = new ArrayList<JSONObject>();
	/** The published files by path. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** The stats events received, in order: each decoded path, with its query when it has one. */
	public final List<String> events = new CopyOnWriteArrayList<String>();
	/** The offer requests received (path and query), in order. */
	public final List<String> offerRequests = new CopyOnWriteArrayList<String>();
	/** The ids of the offers clicked, in order. */
	public final List<String> clicks = new CopyOnWriteArrayList<String>();
	private volatile JSONObject client;

	private OfferServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		String[] apps = {"Puzzle Farm", "Word Trip", "Star Racer", "Cook Town", "Tiny Zoo", "Sky Golf"};
		for (int i = 0; i < apps.length; i++) {
			addOffer(String.valueOf(101 + i), apps[i], "com.example." + apps[i].replace(" ", "").toLowerCase());
		}
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Starts the server once, or begins a new run on it with nothing received or published, and
	 * points the SDK's stats URLs at it.
	 */
	public static synchronized OfferServer start() {
		if (running == null) {
			try {
				running = new OfferServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		running.files.clear();
		running.events.clear();
		running.offerRequests.clear();
		running.clicks.clear();
		running.client = null;
		String stats = running.url + "/stats";
		PflexCPIManager.DevelopmentCPIStatsUrlString = stats;
		PflexCPIManager.BuildtestCPIStatsUrlString = stats;
		PflexCPIManager.StagingCPIStatsUrlString = stats;
		PflexCPIManager.PreproductionCPIStatsUrlString = stats;
		PflexCPIManager.ProductionCPIStatsUrlString = stats;
		return running;
	}

	public String url() {
		return url;
	}

	private void addOffer(String oid, String title, String appId) {
		try {
			inventory.add(new JSONObject().put("oid", oid).put("title", title)
					.put("description", "Install " + title + " and play it for free.").put("cta", "Get it")
					.put("clickUrl", url + "/click/" + oid).put("appurl", "market://details?id=" + appId));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Publishes a newer web client: offer answers name its version, URL and MD5 from now on. */
	public void publishClient(String versionCode, byte[] zip) throws Exception {
		String path = "/res/js-client-" + versionCode + ".zip";
		files.put(path, zip);
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(zip)) {
			md5.append(String.format("%02x", b));
		}
		client = new JSONObject().put("versionCode", versionCode).put("url", url + path).put("md5", md5);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
		String query = exchange.getRequestURI().getRawQuery();
		int status = 200;
		byte[] body = new byte[0];
		try {
			if (path.startsWith("/stats/")) {
				events.add(path.substring("/stats".length()) + (query == null ? "" : "?" + query));
				body = "ok".getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/ads/json/")) {
				offerRequests.add(path + "?" + query);
				body = offers(parameters(query)).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/click/")) {
				String oid = path.substring("/click/".length());
				clicks.add(oid);
				status = 404;
				for (JSONObject offer : inventory) {
					if (offer.getString("oid").equals(oid)) {
						exchange.getResponseHeaders().add("Location", offer.getString("appurl"));
						status = 302;
					}
				}
			} else if (files.containsKey(path)) {
				body = files.get(path);
			} else {
				status = 404;
			}
		} catch (JSONException | RuntimeException e) {
			status = 400;
		}
		exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** numOffers offers, those the device has not seen first, and the newer client if any. */
	private JSONObject offers(Map<String, String> request) throws JSONException {
		int count = Integer.parseInt(request.get("numOffers"));
		List<String> seen = Arrays.asList(request.getOrDefault("seen", "").split(","));
		List<JSONObject> picked = new ArrayList<JSONObject>();
		for (JSONObject offer : inventory) {
			if (!seen.contains(offer.getString("oid"))) {
				picked.add(offer);
			}
		}
		for (JSONObject offer : inventory) {
			if (seen.contains(offer.getString("oid"))) {
				picked.add(offer);
			}
		}
		JSONObject answer = new JSONObject().put("offers", new JSONArray(picked.subList(0, Math.min(count, picked.size()))));
		if (client != null && !client.getString("versionCode").equals(request.get("client"))) {
			answer.put("jsclient", client);
		}
		return answer;
	}

	private static Map<String, String> parameters(String query) throws IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		for (String pair : (query == null ? "" : query).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return parameters;
	}
}
