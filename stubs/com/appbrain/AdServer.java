// Stand-in for the SDK's ad server (outside code): an HTTP server on 127.0.0.1 that serves the
// packages data file app2.data, gzipped, built with CodedOutputStream from the version and limit it
// is given, and answers 404 to anything else.
package com.appbrain;

import com.google.protobuf.CodedOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

public final class AdServer {
	/** The data file served, as PackageVector reads it. */
	public volatile byte[] packageData = packageData(3, 20);
	/** How many times app2.data was fetched. */
	public final AtomicInteger dataRequests = new AtomicInteger();
	private final HttpServer server;

	private AdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = packageData;
				if (!exchange.getRequestURI().getPath().equals("/app2.data")) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				dataRequests.incrementAndGet();
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	/** Starts a server on a free port of 127.0.0.1. */
	public static AdServer start() throws IOException {
		return new AdServer();
	}

	/** The base URL the SDK is to use. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * A data file with no tables, so that the vector holds the packages' own hashes: the given
	 * version, the maxPackages most recent packages, any installer.
	 */
	public static byte[] packageData(int version, int maxPackages) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			CodedOutputStream data = CodedOutputStream.newInstance(bytes);
			data.writeInt32NoTag(version);
			data.writeInt32NoTag(0);
			data.writeInt32NoTag(1);
			data.writeInt32NoTag(maxPackages);
			data.writeInt32NoTag(0);
			data.flush();
			return gzip(bytes.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The data gzipped, as the data file is served. */
	public static byte[] gzip(byte[] raw) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write(raw);
		gzip.close();
		return bytes.toByteArray();
	}
}
