/*
 * Serves several public services from one handler, choosing by the Host header; each answers from
 * places.txt, the query and Forecast, never from a real lookup.
 */
package webstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the web services the app calls, which can't be reached here. One small server on
 * this machine answers each request from what it asks, with no canned bodies:
 * - http://weatherapi.example/api.php?param=P, the weather proxy: P is the URL-encoded
 *   "version=1&type=T&app_id=...&request=URL" (WeatherFormatter.encodeParam). T=1 issues an
 *   ipfind key, T=2 and 5 compute a forecast of the Dark Sky form for the latitude, longitude and
 *   time in URL, T=4 geocodes (address= forward, latlng= reverse) over places.txt;
 * - https://ipfind.co/me?auth=KEY: the location of the caller (this machine: the first place);
 * - http://gsp1.apple.com/pep/gcc: the caller's country code;
 * - https://play.google.com/store/apps/developer?id=X: the more-apps answer {"moreapp":...}.
 * start() points those host names at this machine through the JVM hosts file named by
 * -Djdk.net.hosts.file, and trusts the server's own certificate, made at run time with keytool.
 * It listens on 127.0.0.1, or on the loopback address in WEBSTUB_ADDRESS (one per concurrent run).
 */
public final class WebServices {
    static final String[] HOSTS = {"weatherapi.example", "gsp1.apple.com", "ipfind.co", "play.google.com"};
    static final List<String[]> PLACES = new ArrayList<>();
    static final String ADDRESS = System.getenv().getOrDefault("WEBSTUB_ADDRESS", "127.0.0.1");

    private WebServices() {
    }

    /** Starts the servers once per JVM; later calls only make sure the client trusts them. */
    public static synchronized void start() throws Exception {
        File dir = new File("target");
        File keystore = new File(dir, "webstub.p12");
        if (System.getProperty("webstub.running") == null) {
            dir.mkdirs();
            writeHosts();
            loadPlaces();
            makeCertificate(keystore);
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ADDRESS), 80), 16);
            http.createContext("/", WebServices::handle);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(ADDRESS), 443), 16);
            https.setHttpsConfigurator(new HttpsConfigurator(context(keystore)));
            https.createContext("/", WebServices::handle);
            https.start();
            System.setProperty("webstub.running", "true");
        }
        if (PLACES.isEmpty()) {
            loadPlaces();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(context(keystore).getSocketFactory());
    }

    private static void writeHosts() throws Exception {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) {
            throw new IllegalStateException("run with -Djdk.net.hosts.file=<file> to point the services here");
        }
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            out.println("127.0.0.1 localhost");
            out.println(ADDRESS + " " + String.join(" ", HOSTS));
        }
    }

    private static void loadPlaces() throws Exception {
        InputStream in = WebServices.class.getResourceAsStream("places.txt");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    PLACES.add(line.split("\\|"));
                }
            }
        }
    }

    private static void makeCertificate(File keystore) throws Exception {
        keystore.delete();
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            san.append(san.length() > 4 ? ",dns:" : "dns:").append(host);
        }
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "webstub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=webstub", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", "webstub", "-keypass", "webstub")
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
    }

    private static SSLContext context(File keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, "webstub".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "webstub".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    private static void handle(HttpExchange exchange) {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            int status = 200;
            String body;
            if (host.equals("weatherapi.example") && path.equals("/api.php")) {
                body = proxy(URLDecoder.decode(query.getOrDefault("param", ""), "UTF-8"));
            } else if (host.equals("ipfind.co") && path.equals("/me")) {
                boolean known = ipfindKey().equals(query.get("auth"));
                status = known ? 200 : 401;
                body = known ? ipfind() : "{\"error\":\"invalid auth key\"}";
            } else if (host.equals("gsp1.apple.com") && path.equals("/pep/gcc")) {
                body = home()[3];
            } else if (host.equals("play.google.com") && path.startsWith("/store/apps/developer")) {
                // The Play Store answers this path with an HTML page; here it is a small JSON
                // object that echoes the id.
                body = "{\"moreapp\":\"developer?id=" + query.getOrDefault("id", "") + "\"}";
            } else {
                status = 404;
                body = "not found";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    static Map<String, String> parseQuery(String raw) throws Exception {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    /** Answers the decoded proxy parameter "version=1&type=T&app_id=A&request=URL". */
    static String proxy(String param) throws Exception {
        int at = param.indexOf("&request=");
        Map<String, String> head = parseQuery(at < 0 ? param : param.substring(0, at));
        String request = at < 0 ? "" : param.substring(at + "&request=".length());
        String type = head.getOrDefault("type", "");
        if (type.equals("1")) {
            return ipfindKey();
        }
        if (type.equals("2") || type.equals("5")) {
            String[] parts = request.substring(request.lastIndexOf('/') + 1).split(",");
            double lat = Double.parseDouble(parts[0]);
            double lng = Double.parseDouble(parts[1]);
            Long time = parts.length > 2 ? Long.valueOf(parts[2]) : null;
            return Forecast.json(lat, lng, time == null ? System.currentTimeMillis() / 1000 : time, time != null);
        }
        if (type.equals("4")) {
            Map<String, String> query = parseQuery(request.substring(request.indexOf('?') + 1));
            if (query.containsKey("latlng")) {
                String[] ll = query.get("latlng").split(",");
                return geocode(nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
            }
            return geocode(search(query.getOrDefault("address", "")));
        }
        return "";
    }

    /** The key the proxy issues: fixed for this server, so ipfind can check what it is sent. */
    static String ipfindKey() {
        return Integer.toHexString(String.join(",", HOSTS).hashCode());
    }

    /** The caller is this machine; the stand-in places it at the first place of the list. */
    static String[] home() {
        return PLACES.get(0);
    }

    static String ipfind() {
        String[] p = home();
        return "{\"ip_address\":\"127.0.0.1\",\"city\":\"" + p[0] + "\",\"region\":\"" + p[1]
                + "\",\"country\":\"" + p[2] + "\",\"country_code\":\"" + p[3] + "\",\"latitude\":" + p[4]
                + ",\"longitude\":" + p[5] + "}";
    }

    /**
     * Google's reverse geocoding may return several results of different kinds; this gives exactly
     * one, the nearest listed place by flat distance with longitude scaled by cos(lat).
     */
    static List<String[]> nearest(double lat, double lng) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] p : PLACES) {
            double dLat = lat - Double.parseDouble(p[4]);
            double dLng = (lng - Double.parseDouble(p[5])) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = p;
            }
        }
        List<String[]> result = new ArrayList<>();
        result.add(best);
        return result;
    }

    /**
     * Google geocodes any address worldwide; this only finds listed places whose "city, region,
     * country" contains the part before the first comma, case-insensitively.
     */
    static List<String[]> search(String address) {
        String wanted = address.toLowerCase(Locale.US).split(",")[0].trim();
        List<String[]> result = new ArrayList<>();
        for (String[] p : PLACES) {
            if (!wanted.isEmpty() && (p[0] + ", " + p[1] + ", " + p[2]).toLowerCase(Locale.US).contains(wanted)) {
                result.add(p);
            }
        }
        return result;
    }

    static String geocode(List<String[]> places) {
        StringBuilder json = new StringBuilder("{\"results\":[");
        for (int i = 0; i < places.size(); i++) {
            String[] p = places.get(i);
            json.append(i > 0 ? "," : "").append("{\"formatted_address\":\"").append(p[0]).append(", ")
                    .append(p[1]).append(", ").append(p[2]).append("\",\"address_components\":[")
                    .append(component(p[0], p[0], "locality")).append(',')
                    .append(component(p[1], p[1], "administrative_area_level_1")).append(',')
                    .append(component(p[2], p[3], "country"))
                    .append("],\"geometry\":{\"location\":{\"lat\":").append(p[4]).append(",\"lng\":")
                    .append(p[5]).append("}},\"types\":[\"locality\",\"political\"]}");
        }
        return json.append("],\"status\":\"").append(places.isEmpty() ? "ZERO_RESULTS" : "OK").append("\"}").toString();
    }

    private static String component(String longName, String shortName, String type) {
        return "{\"long_name\":\"" + longName + "\",\"short_name\":\"" + shortName + "\",\"types\":[\"" + type
                + "\",\"political\"]}";
    }
}
