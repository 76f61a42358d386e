/*
 * Stand-in for the car-shopping site's server, which can't be had here. It answers the two
 * requests that the app makes in code, over HTTPS on 127.0.0.1, with the self-signed certificate
 * for localhost in localhost.p12 (password changeit; the same file is the app's trust store):
 *   /api/mobile/configuration/versioninfo/?os=..&device=..  the entry for os.device in versioninfo.properties
 *   /zipcode/getzipinfobylatlong/?latitude=..&longitude=..  the nearest ZIP code in zipcodes.csv
 * Nothing else is served. Run it from the project's root: java stubs/SiteServer.java [port]
 * (443 by default).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SiteServer {

    static final Path DIR = Path.of("stubs");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(DIR.resolve("localhost.p12").toFile())) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        Properties versions = new Properties();
        try (FileInputStream in = new FileInputStream(DIR.resolve("versioninfo.properties").toFile())) {
            versions.load(in);
        }
        List<String[]> zips = Files.readAllLines(DIR.resolve("zipcodes.csv")).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("#"))
                .map(line -> line.split(",")).toList();

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/mobile/configuration/versioninfo/", exchange -> {
            Map<String, String> query = query(exchange);
            String entry = versions.getProperty(query.get("os") + "." + query.get("device"));
            if (entry == null) {
                answer(exchange, 404, "{\"error\":\"unknown device\"}");
                return;
            }
            String[] v = entry.split(",", 3);
            answer(exchange, 200, String.format(
                    "{\"versionInfo\":{\"versionNumber\":\"%s\",\"mandatoryUpgrade\":%s,\"storeUrl\":\"%s\"}}",
                    v[0].trim(), Boolean.parseBoolean(v[1].trim()), v[2].trim()));
        });
        server.createContext("/zipcode/getzipinfobylatlong/", exchange -> {
            Map<String, String> query = query(exchange);
            double latitude, longitude;
            try {
                latitude = Double.parseDouble(query.get("latitude"));
                longitude = Double.parseDouble(query.get("longitude"));
            } catch (NullPointerException | NumberFormatException e) {
                answer(exchange, 400, "{\"error\":\"latitude and longitude required\"}");
                return;
            }
            String[] nearest = null;
            double best = Double.MAX_VALUE;
            for (String[] zip : zips) {
                double dLat = Double.parseDouble(zip[1]) - latitude;
                double dLon = (Double.parseDouble(zip[2]) - longitude) * Math.cos(Math.toRadians(latitude));
                double distance = dLat * dLat + dLon * dLon;
                if (distance < best) {
                    best = distance;
                    nearest = zip;
                }
            }
            answer(exchange, 200, String.format("{\"zipCode\":\"%s\",\"latitude\":\"%s\",\"longitude\":\"%s\"}",
                    nearest[0], nearest[1], nearest[2]));
        });
        server.createContext("/", exchange -> answer(exchange, 404, "{\"error\":\"not served\"}"));
        server.start();
        System.out.println("Site stand-in on https://localhost:" + port);
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    static void answer(HttpExchange exchange, int status, String body) throws java.io.IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
