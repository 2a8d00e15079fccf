// Stand-in for the app's servers, which can't be had here: albums.example, ebooks.example and
// videos.example over https, live.example over http, and the files their answers link to (any
// host, path /files/NAME). It answers from a catalogue folder read on every request:
//   books.json, albums.json, audios.json (each with its album_id), categories.json, videos.json
//   (category text "#N#..."), youtube.json, and files/.
// The https key is made at the first start with the JDK's keytool, in the state folder, beside a
// PKCS12 trust store (password "stand-in") that the app's JVM is pointed at.
// Run: java stubs/server/Server.java CATALOGUE STATE   (ports 80 and 443 on 127.0.0.1)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {
    static final String PASSWORD = "stand-in";
    static final String HOSTS = "albums.example,ebooks.example,videos.example,live.example";
    static File catalogue;

    public static void main(String[] args) throws Exception {
        catalogue = new File(args[0]);
        File state = new File(args[1]);
        state.mkdirs();
        File key = new File(state, "key.p12");
        if (!key.exists()) makeKey(state, key);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(key)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", Server::handle);
            server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
            server.start();
        }
        System.out.println("stand-in serving " + catalogue + " on 127.0.0.1:80 and :443");
    }

    static void makeKey(File state, File key) throws Exception {
        StringBuilder san = new StringBuilder();
        for (String host : HOSTS.split(",")) san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        File cert = new File(state, "key.cer");
        run("keytool", "-genkeypair", "-keystore", key.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stand-in", "-ext", san.toString());
        run("keytool", "-exportcert", "-keystore", key.getPath(), "-storepass", PASSWORD, "-alias", "stand-in",
                "-file", cert.getPath());
        File trust = new File(state, "trust.p12");
        trust.delete();
        run("keytool", "-importcert", "-noprompt", "-keystore", trust.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-alias", "stand-in", "-file", cert.getPath());
    }

    static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException(String.join(" ", command) + " failed");
    }

    static void handle(HttpExchange exchange) {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Matcher id;
            if (path.startsWith("/files/")) {
                sendFile(exchange, new File(catalogue, "files/" + path.substring("/files/".length())));
            } else if (host.equals("ebooks.example") && path.equals("/ebookshop/oauth/api")) {
                boolean given = !query.getOrDefault("token", "").isEmpty() && !query.getOrDefault("token_secret", "").isEmpty();
                if (!given || !"get_books".equals(query.get("method"))) send(exchange, 400, "{\"error\":\"token, token_secret and method get_books are needed\"}");
                else send(exchange, 200, read("books.json"));
            } else if (host.equals("albums.example") && path.equals("/api/category")) {
                send(exchange, 200, read("albums.json"));
            } else if (host.equals("albums.example") && (id = Pattern.compile("/api/category/(\\d+)").matcher(path)).matches()) {
                if (!objects(read("albums.json"), "\"id\"\\s*:\\s*" + id.group(1) + "\\b")) send(exchange, 404, "{\"error\":\"no such album\"}");
                else send(exchange, 200, filter(read("audios.json"), "\"album_id\"\\s*:\\s*" + id.group(1) + "\\b"));
            } else if (host.equals("videos.example") && path.equals("/api/category_all")) {
                send(exchange, 200, read("categories.json"));
            } else if (host.equals("videos.example") && (id = Pattern.compile("/api/video_gzip/(\\d+|all)").matcher(path)).matches()) {
                if (id.group(1).equals("all")) send(exchange, 200, read("videos.json"));
                else if (!objects(read("categories.json"), "\"category_id\"\\s*:\\s*" + id.group(1) + "\\b")) send(exchange, 404, "{\"error\":\"no such category\"}");
                else send(exchange, 200, filter(read("videos.json"), "\"category\"\\s*:\\s*\"[^\"]*#" + id.group(1) + "#"));
            } else if (host.equals("live.example") && path.equals("/youtube")) {
                send(exchange, 200, read("youtube.json"));
            } else {
                send(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (Exception e) {
            try {
                send(exchange, 500, "{\"error\":\"" + e + "\"}");
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(catalogue, name).toPath()), StandardCharsets.UTF_8);
    }

    // The objects of a flat JSON array, written one object per {...} without nested braces.
    static java.util.List<String> split(String array) {
        java.util.List<String> objects = new java.util.ArrayList<>();
        Matcher matcher = Pattern.compile("\\{[^{}]*\\}").matcher(array);
        while (matcher.find()) objects.add(matcher.group());
        return objects;
    }

    static boolean objects(String array, String field) {
        return split(array).stream().anyMatch(o -> Pattern.compile(field).matcher(o).find());
    }

    static String filter(String array, String field) {
        return "[" + String.join(",", split(array).stream().filter(o -> Pattern.compile(field).matcher(o).find()).toArray(String[]::new)) + "]";
    }

    static void send(HttpExchange exchange, int status, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Sends a file with its length, or the rest of it from a "Range: bytes=N-" offset.
    static void sendFile(HttpExchange exchange, File file) throws Exception {
        if (!file.isFile()) {
            send(exchange, 404, "{\"error\":\"no such file\"}");
            return;
        }
        long offset = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) offset = Long.parseLong(range.replaceAll("\\D", ""));
        if (offset >= file.length()) offset = 0;
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (offset > 0) exchange.getResponseHeaders().set("Content-Range", "bytes " + offset + "-" + (file.length() - 1) + "/" + file.length());
        exchange.sendResponseHeaders(offset > 0 ? 206 : 200, file.length() - offset);
        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
            in.skip(offset);
            in.transferTo(out);
        }
    }
}
