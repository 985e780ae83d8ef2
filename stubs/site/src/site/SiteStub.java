/*
 * Stand-in for the app's web site (Const.DOMAIN), which can't be had here. It is not that site: a
 * small HTTP server on the JDK alone that answers the addresses the app's Java code requests, and
 * prints one line for each request it handled.
 *
 * Start it from the project's root:  java stubs/site/src/site/SiteStub.java <port> [offered version]
 * and point the app at it with       -Dfoody.sales.domain=http://localhost:<port>/
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiteStub {

    /** One multipart write as the site received it. */
    public static class Upload {
        public final String address;
        public final Map<String, String> fields;
        /** The file part file1's name and bytes, or null without one. */
        public final String fileName;
        public final byte[] file;

        Upload(String address, Map<String, String> fields, String fileName, byte[] file) {
            this.address = address;
            this.fields = fields;
            this.fileName = fileName;
            this.file = file;
        }
    }

    private final HttpServer server;
    private final Path dataDir;
    /** The app version the site offers (versionCode). */
    public volatile int version;
    /** Push registrations by RegID. */
    public final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();
    public final List<Upload> uploads = new CopyOnWriteArrayList<>();

    public SiteStub(int port, int version, Path dataDir) throws IOException {
        this.version = version;
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/include/foody.sales.ver.asp",
                ex -> answer(ex, "", "{\"version\":\"" + this.version + "\"}"));
        server.createContext("/include/menu_member.asp", ex -> menu(ex, "menu_member.json"));
        server.createContext("/include/menu_non_member.asp", ex -> menu(ex, "menu_non_member.json"));
        server.createContext("/include/gcm_reg.asp", this::register);
        server.createContext("/community/board/board_write_ok_native.asp", ex -> write(ex, false));
        server.createContext("/carry/carry_ok.asp", ex -> write(ex, true));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The menu data file, its {site} made this site's own address. */
    private void menu(HttpExchange ex, String file) throws IOException {
        String site = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        String json = new String(Files.readAllBytes(dataDir.resolve(file)), StandardCharsets.UTF_8);
        answer(ex, "", json.replace("{site}", site));
    }

    private void register(HttpExchange ex) throws IOException {
        Map<String, String> fields = form(ex.getRequestURI().getRawQuery());
        fields.putAll(form(new String(body(ex), StandardCharsets.UTF_8)));
        String regId = fields.get("RegID");
        String result = "";
        if (regId != null && !regId.isEmpty()) {
            registrations.put(regId, fields);
            result = "{\"result\":\"success\"}";
        }
        answer(ex, fields.toString(), result);
    }

    /** A product write needs a title, a delivery write its signature file. */
    private void write(HttpExchange ex, boolean delivery) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String body = new String(body(ex), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new TreeMap<>();
        String fileName = null;
        byte[] file = null;
        for (String part : body.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue; // before the first boundary, or the closing "--"
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, part.length() - 2);
            String partFileName = attribute(head, "filename");
            if (partFileName != null) {
                fileName = partFileName;
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(attribute(head, "name"),
                        new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String address = ex.getRequestURI().getPath();
        uploads.add(new Upload(address, fields, fileName, file));
        boolean whole = delivery ? file != null && file.length > 0
                : fields.get("title") != null && !fields.get("title").isEmpty();
        String described = fields + (file == null ? "" : " file1=" + fileName + " (" + file.length + " bytes)");
        answer(ex, described, "{\"result\":\"" + (whole ? "success" : "fail") + "\"}");
    }

    private static String attribute(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new TreeMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange ex, String fields, String result) throws IOException {
        byte[] bytes = result.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        String shown = result.length() > 80 ? result.substring(0, 80) + "..." : result;
        System.out.println("site: " + ex.getRequestURI().getPath() + " " + fields + " -> " + shown.replace("\n", ""));
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        int version = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        SiteStub site = new SiteStub(port, version, Paths.get("stubs", "site"));
        System.out.println("site stand-in on http://localhost:" + site.port() + "/ offering version " + version);
    }
}
