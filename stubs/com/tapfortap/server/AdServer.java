// Stand-in for the ad network's server (outside code): plain HTTP on 127.0.0.1 for the SDK's
// requests (check-in, ad/fill, ad/interstitial, ad/app-wall, tap/<id>, impressions) in the line
// format RequestTask reads. It knows one app by its API key and serves the ads a run puts in
// (addAd), their images and landing pages too. Point the SDK at it with TapForTap.DOMAIN and
// TapForTap.PORT.
package com.tapfortap.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class AdServer {
    /** The version of the pages below; a client that holds an older one gets them with its answer. */
    private static final int ASSET_VERSION = 1;

    private static final String INTERSTITIAL = "<html><body>\n<script>\nfunction fill(ad, w, h) {\n"
            + "  document.body.innerHTML = '<a href=\"tapfortap://web?url=' + encodeURIComponent(ad.url)"
            + " + '&impression_id=' + ad.impression_id + '\"><img src=\"' + ad.image_url + '\" width=\"' + w + '\"></a>'\n"
            + "    + '<p><a href=\"tapfortap://back\">Close</a></p>';\n"
            + "  location.href = 'tapfortap://impressions?impression_ids=' + ad.impression_id;\n}\n</script>\n</body></html>\n";
    private static final String APP_WALL = "<html><body>\n<script>\nfunction fill(wall, w, h) {\n"
            + "  var html = '<h1>More apps</h1>', ids = [];\n"
            + "  wall.apps.forEach(function (app) {\n"
            + "    html += '<p><a href=\"tapfortap://pitch?json=' + encodeURIComponent(JSON.stringify(app)) + '\">' + app.title + '</a></p>';\n"
            + "    ids.push(app.impression_id);\n  });\n"
            + "  document.body.innerHTML = html + '<p><a href=\"tapfortap://back\">Back</a></p>';\n"
            + "  location.href = 'tapfortap://impressions?impression_ids=' + ids.join(',');\n}\n</script>\n</body></html>\n";
    private static final String APP = "<html><body>\n<script>\nfunction fill(app, w, h) {\n"
            + "  document.body.innerHTML = '<h1>' + app.title + '</h1><img src=\"' + app.image_url + '\" width=\"' + w + '\">'\n"
            + "    + '<p><a href=\"tapfortap://web?url=' + encodeURIComponent(app.url) + '&impression_id=' + app.impression_id + '\">Get it</a></p>'\n"
            + "    + '<p><a href=\"tapfortap://app-wall\">More apps</a> <a href=\"tapfortap://back\">Back</a></p>';\n}\n"
            + "</script>\n</body></html>\n";

    private final HttpServer server;
    private final String apiKey;
    private final List<Ad> ads = new CopyOnWriteArrayList<Ad>();
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private final AtomicInteger lastImpression = new AtomicInteger();
    private final List<String> taps = new CopyOnWriteArrayList<String>();
    private final List<String> impressions = new CopyOnWriteArrayList<String>();

    /** Starts the server on a free port of 127.0.0.1, for the app with the given API key. */
    public AdServer(String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String host() {
        return server.getAddress().getAddress().getHostAddress();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Puts in an ad to serve: its title, the colour of its 320x50 image and its landing page's HTML.
     * Returns the landing page's URL.
     */
    public String addAd(String title, int color, String page) throws IOException {
        BufferedImage picture = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = picture.getGraphics();
        graphics.setColor(new Color(color));
        graphics.fillRect(0, 0, 320, 50);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        String path = "ad/" + (ads.size() + 1);
        ads.add(new Ad(path, title, png.toByteArray(), page));
        return base() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** The paths requested, in order: API paths such as "ad/fill", and "ad/1.png" for the first ad's image. */
    public List<String> requests() {
        return requests;
    }

    /** How many requests came for the path. */
    public int count(String path) {
        return Collections.frequency(requests, path);
    }

    /** The impression ids of the taps reported, in order. */
    public List<String> taps() {
        return taps;
    }

    /** The impression ids the pages reported shown, in order. */
    public List<String> impressions() {
        return impressions;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        path = path.startsWith("/v2/") ? path.substring(4) : path.substring(1);
        requests.add(path);
        Ad ad = served(path.replaceFirst("\\.png$", ""));
        byte[] body;
        String type = "text/plain; charset=utf-8";
        if (exchange.getRequestMethod().equals("POST")) {
            body = answer(path, decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))
                    .getBytes(StandardCharsets.UTF_8);
        } else if (ad != null && path.endsWith(".png")) {
            body = ad.image;
            type = "image/png";
        } else if (ad != null) {
            body = ad.page.getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to an API request: "ok" and its lines, or "fail" and a reason. */
    private String answer(String path, Map<String, String> params) {
        if (!apiKey.equals(params.get("api_key"))) {
            return "fail\nreason=invalid+api+key\n";
        }
        StringBuilder answer = new StringBuilder("ok\n");
        if (Integer.parseInt(params.getOrDefault("asset_version", "0")) < ASSET_VERSION) {
            Map<String, String> pages = new HashMap<String, String>();
            pages.put("interstitial", INTERSTITIAL);
            pages.put("app-wall", APP_WALL);
            pages.put("app", APP);
            answer.append("assets ").append(ASSET_VERSION).append(' ').append(encode(pages)).append('\n');
        }
        if (path.equals("check-in")) {
            return answer.toString();
        } else if (path.startsWith("ad/") && ads.isEmpty()) {
            return "fail\nreason=no+ads\n";
        } else if (path.equals("ad/fill")) {
            answer.append("refresh 60\n");
            for (Ad ad : ads) {
                answer.append(adLine(ad, 1.0 / ads.size()));
            }
            return answer.toString();
        } else if (path.equals("ad/interstitial")) {
            return answer.append(adLine(ads.get(0), 1.0)).toString();
        } else if (path.equals("ad/app-wall")) {
            List<String> apps = new ArrayList<String>();
            for (Ad ad : ads) {
                apps.add(adJson(newImpression(), ad));
            }
            return answer.append("json=").append(encode("{\"apps\":[" + String.join(",", apps) + "]}")).append('\n').toString();
        } else if (path.equals("impressions")) {
            for (String id : params.getOrDefault("impression_ids", "").split(",")) {
                if (known(id)) {
                    impressions.add(id);
                }
            }
            return answer.toString();
        } else if (path.startsWith("tap/") && known(path.substring(4))) {
            taps.add(path.substring(4));
            return answer.toString();
        }
        return "fail\nreason=" + encode("unknown request " + path) + "\n";
    }

    /** The ad under a new impression id, as an ad line taking the given part of the banner's width. */
    private String adLine(Ad ad, double width) {
        String id = newImpression();
        Map<String, String> line = new HashMap<String, String>();
        line.put("impression_id", id);
        line.put("type", "banner");
        line.put("image_url", base() + ad.path + ".png");
        line.put("url", base() + ad.path);
        line.put("width", String.valueOf(width));
        line.put("json", adJson(id, ad));
        return encode(line) + "\n";
    }

    private String adJson(String id, Ad ad) {
        return "{\"impression_id\":\"" + id + "\",\"title\":" + JSONObject.quote(ad.title) + ",\"image_url\":\"" + base()
                + ad.path + ".png\",\"url\":\"" + base() + ad.path + "\"}";
    }

    /** The ad whose landing page is at the path, "ad/<n>" for the n-th put in; null for other paths. */
    private Ad served(String path) {
        for (Ad ad : ads) {
            if (ad.path.equals(path)) {
                return ad;
            }
        }
        return null;
    }

    private String newImpression() {
        return String.valueOf(lastImpression.incrementAndGet());
    }

    private boolean known(String id) {
        return id.matches("[1-9][0-9]{0,8}") && Integer.parseInt(id) <= lastImpression.get();
    }

    private String base() {
        return "http://" + host() + ":" + port() + "/";
    }

    /** An ad a run put in: the path of its landing page, its title, image and page. */
    private static class Ad {
        final String path;
        final String title;
        final byte[] image;
        final String page;

        Ad(String path, String title, byte[] image, String page) {
            this.path = path;
            this.title = title;
            this.image = image;
            this.page = page;
        }
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String encode(Map<String, String> map) {
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            line.append(line.length() > 0 ? "&" : "").append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return line.toString();
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> map = new HashMap<String, String>();
        for (String part : form.split("&")) {
            int equals = part.indexOf('=');
            if (equals > 0) {
                map.put(URLDecoder.decode(part.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
