// Stand-in for the ad network's server (outside): on 127.0.0.1 it answers the SDK's full-screen
// ad request (/fullscreen) with the creatives a run has added, as the JSON list
// {"creatives":[{"adnetwork","fallback","html"}]}, or 503 when it has none, and serves a small
// MRAID boot loader. start() points the SDK (Mobclix.adServer) at it.
package com.mobclix.android.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MobclixAdServer {
	private static final String BOOT_LOADER = "mraid.getState=function(){return 'default';};"
			+ "(mraid.tmpListeners.ready||[]).forEach(function(f){f();});";

	private final HttpServer server;
	private final List<JSONObject> creatives = new CopyOnWriteArrayList<JSONObject>();
	/** The path and query of each request it got, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	private MobclixAdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				requests.add(exchange.getRequestURI().toString());
				String path = exchange.getRequestURI().getPath();
				if (path.equals("/fullscreen") && !creatives.isEmpty()) {
					respond(exchange, 200, "application/json",
							"{\"creatives\":" + new JSONArray(creatives) + "}");
				} else if (path.equals("/fullscreen")) {
					respond(exchange, 503, "text/plain", "no ad");
				} else if (path.equals("/mraid/bootloader.js")) {
					respond(exchange, 200, "text/javascript", BOOT_LOADER);
				} else {
					respond(exchange, 404, "text/plain", "not found");
				}
			}
		});
		server.start();
	}

	/** Starts a server on 127.0.0.1 and points the SDK at it. */
	public static MobclixAdServer start() throws IOException {
		MobclixAdServer server = new MobclixAdServer();
		Mobclix.adServer = server.url();
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Adds a creative of the ad network to the list it serves. */
	public void addCreative(String adNetwork, boolean fallback, String html) throws JSONException {
		creatives.add(new JSONObject().put("adnetwork", adNetwork).put("fallback", fallback).put("html", html));
	}

	public void stop() {
		server.stop(0);
	}

	private static void respond(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
