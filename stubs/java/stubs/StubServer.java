/*
 * Stand-in for the survey server, which cannot be had here. It answers what the app sends, from
 * stubs/stub-data.properties, on this machine:
 *   POST /api/fetchData/CheckUser      (multipart Email, Password)   the login
 *   POST /api/fetchData/SyncData/      (multipart Email)             the reference lists
 *   POST /service/Service/CSSync       (multipart Dbfile, Username)  keeps an uploaded report
 *   POST /api/fetchData/AppVersion                                   the newest version code
 * and the same under /training for the training twins, with their own users, lists and uploads.
 * A second port plays the HTTP proxy through which the app's connectivity probe reaches
 * http://www.google.com.np: it answers every request 200.
 *
 * Run: java stubs/java/stubs/StubServer.java [port] [proxyPort]; it prints the JVM settings that
 * point the app at it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StubServer {

    private static final String[] SITES = {"primary", "training"};
    private static final byte[] SQLITE_HEADER = "SQLite format 3\0".getBytes(StandardCharsets.ISO_8859_1);

    /** The data file's settings; a caller may change them while the server runs. */
    public final Properties data = new Properties();
    /** Uploaded reports land in uploadDir/<site>/. */
    public final File uploadDir;
    private HttpServer server;
    private ServerSocket proxy;

    public StubServer(File dataFile, File uploadDir) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        this.uploadDir = uploadDir;
    }

    /** Starts both listeners on 127.0.0.1; a port of 0 takes a free one. */
    public void start(int port, int proxyPort) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String site : SITES) {
            String prefix = site.equals("primary") ? "" : "/" + site;
            server.createContext(prefix + "/api/fetchData/CheckUser", exchange -> checkUser(site, exchange));
            server.createContext(prefix + "/api/fetchData/SyncData/", exchange -> syncData(site, exchange));
            server.createContext(prefix + "/service/Service/CSSync", exchange -> upload(site, exchange));
            server.createContext(prefix + "/api/fetchData/AppVersion",
                    exchange -> answer(exchange, "{\"result\":true,\"VersionCode\":" + data.getProperty("version_code") + "}"));
        }
        server.start();
        proxy = new ServerSocket(proxyPort, 50, InetAddress.getLoopbackAddress());
        Thread proxyThread = new Thread(this::answerProbes, "stub-proxy");
        proxyThread.setDaemon(true);
        proxyThread.start();
    }

    public void stop() throws IOException {
        server.stop(0);
        proxy.close();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int proxyPort() {
        return proxy.getLocalPort();
    }

    /** The base URLs and proxy that point the app at this server, as JVM system properties. */
    public Map<String, String> settings() {
        Map<String, String> settings = new HashMap<>();
        settings.put("nwash.base_url", "http://127.0.0.1:" + port());
        settings.put("nwash.training_base_url", "http://127.0.0.1:" + port() + "/training");
        settings.put("http.proxyHost", "127.0.0.1");
        settings.put("http.proxyPort", String.valueOf(proxyPort()));
        return settings;
    }

    private void answerProbes() {
        while (!proxy.isClosed()) {
            try (Socket socket = proxy.accept()) {
                InputStream in = socket.getInputStream();
                // The request ends with its headers: read up to the empty line.
                int matched = 0;
                while (matched < 4) {
                    int b = in.read();
                    if (b < 0) {
                        break;
                    }
                    matched = (b == "\r\n\r\n".charAt(matched)) ? matched + 1 : (b == '\r' ? 1 : 0);
                }
                socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\n"
                        + "Content-Length: 2\r\nConnection: close\r\n\r\nOK").getBytes(StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                // closed by stop(), or a client that went away
            }
        }
    }

    /** [password, UserID, MunCode, InvAgency] of a user of the site, or null. */
    private String[] user(String site, String email) {
        String entry = email == null ? null : data.getProperty(site + ".user." + email);
        return entry == null ? null : entry.split("\\|", -1);
    }

    private void checkUser(String site, HttpExchange exchange) throws IOException {
        Map<String, Part> parts = parts(exchange);
        String[] user = user(site, text(parts, "Email"));
        if (user == null || !user[0].equals(text(parts, "Password"))) {
            answer(exchange, "{\"result\":false,\"message\":\"Invalid email or password\"}");
            return;
        }
        answer(exchange, "{\"result\":true,\"UserID\":" + quote(user[1]) + ",\"MunCode\":" + quote(user[2])
                + ",\"InvAgency\":" + quote(user[3]) + ",\"message\":\"Login Successful\"}");
    }

    private void syncData(String site, HttpExchange exchange) throws IOException {
        if (user(site, text(parts(exchange), "Email")) == null) {
            answer(exchange, "{\"result\":false,\"message\":\"Unknown user\"}");
            return;
        }
        StringBuilder json = new StringBuilder("{\"result\":true");
        for (String list : new String[]{"Province", "District", "Municipality", "Agency"}) {
            json.append(",\"").append(list).append("\":").append(data.getProperty(site + "." + list, "[]"));
        }
        answer(exchange, json.append('}').toString());
    }

    private void upload(String site, HttpExchange exchange) throws IOException {
        Map<String, Part> parts = parts(exchange);
        Part file = parts.get("Dbfile");
        if (user(site, text(parts, "Username")) == null) {
            answer(exchange, "{\"result\":false,\"message\":\"Unknown user\"}");
        } else if (file == null || file.filename == null || file.data.length < SQLITE_HEADER.length
                || !new String(file.data, 0, SQLITE_HEADER.length, StandardCharsets.ISO_8859_1)
                .equals(new String(SQLITE_HEADER, StandardCharsets.ISO_8859_1))) {
            answer(exchange, "{\"result\":false,\"message\":\"The file is not a SQLite database\"}");
        } else {
            File folder = new File(uploadDir, site);
            folder.mkdirs();
            Files.write(new File(folder, new File(file.filename).getName()).toPath(), file.data);
            answer(exchange, "{\"result\":true,\"message\":\"Uploaded Successfully\"}");
        }
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static final class Part {
        String filename;
        byte[] data;
    }

    private static String text(Map<String, Part> parts, String name) {
        Part part = parts.get(name);
        return part == null ? null : new String(part.data, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by name; empty for any other body. */
    private static Map<String, Part> parts(HttpExchange exchange) throws IOException {
        Map<String, Part> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        // ISO-8859-1 keeps one char per byte, so offsets in the text are offsets in the body.
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        int start = body.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length() + 2;
            int headersEnd = body.indexOf("\r\n\r\n", headersStart);
            int next = body.indexOf("\r\n" + delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = body.substring(headersStart, headersEnd);
            String name = attribute(headers, "name");
            if (name != null) {
                Part part = new Part();
                part.filename = attribute(headers, "filename");
                part.data = Arrays.copyOfRange(bytes, headersEnd + 4, next);
                parts.put(name, part);
            }
            start = next + 2;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        return at < 0 ? null : headers.substring(at + marker.length(), headers.indexOf('"', at + marker.length()));
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(new File("stubs/stub-data.properties"), new File("target/stub-uploads"));
        stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8081);
        System.out.println("stand-in server up; point the app at it with:");
        stub.settings().forEach((key, value) -> System.out.println("  -D" + key + "=" + value));
    }
}
