package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ad server, which can't be had here: answers POST /mobile/api/getAd.htm with an
 * HTML ad page built from the form it got; a request with no or an empty tag gets 400 and no ad.
 * Start by hand: java stubs/adserver/AdServerStub.java PORT
 */
public final class AdServerStub {

    /** The form of the last request, for tests. */
    public static volatile Map<String, String> lastForm;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mobile/api/getAd.htm", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            lastForm = form;
            String tag = form.get("tag");
            byte[] page;
            int status = 200;
            if (tag == null || tag.isEmpty()) {
                status = 400;
                page = "no tag".getBytes(StandardCharsets.UTF_8);
            } else {
                Matcher uid = Pattern.compile("\"uid\":\"([^\"]*)\"").matcher(form.getOrDefault("rewardInfo", ""));
                page = ("<html><body><h1>Ad for " + tag + "</h1><p>" + form.get("tagType") + "</p>"
                        + ("true".equals(form.get("incentivized")) && uid.find() ? "<p>Reward for " + uid.group(1) + "</p>" : "")
                        + "</body></html>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            }
            exchange.sendResponseHeaders(status, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Ad server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
