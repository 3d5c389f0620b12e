// Stand-in for the game's servers: the login check, prepay, the report/dump upload and the
// download folder (the update server: -Ddownload.dir, else server/download), on the address and
// port of assets/ok_config.cfg's login_url. /download/<version>/<abi>/lib<name>.so.zp is a zip of
// the engine stand-in's library of that name, as the build made it, whatever the ABI.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

public class GameServer {
    static final File DIR = new File("stubs/host/server");
    // The key that the client's MD5 login sign is made with.
    static final String SIGN_KEY = System.getProperty("sign.key", "YOUR_SIGN_KEY");
    private static GameServer running;
    private static final AtomicInteger seq = new AtomicInteger();

    /** Request lines ("POST /login") in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Where uploads are kept, under the name they were sent with. */
    public final File uploadDir;
    final File downloadDir = new File(System.getProperty("download.dir", DIR + "/download"));
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private GameServer(URI uri) throws IOException {
        uploadDir = Files.createTempDirectory("gameserver-upload").toFile();
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("GameServer: listening on " + uri.getHost() + ":" + uri.getPort() + ", uploads in " + uploadDir);
    }

    /** Starts the server on the settings' address and port, or gives the one already running. */
    public static synchronized GameServer start() {
        if (running != null)
            return running;
        try {
            Properties cfg = new Properties();
            try (FileInputStream in = new FileInputStream("src/main/assets/ok_config.cfg")) {
                cfg.load(in);
            }
            running = new GameServer(new URI(cfg.getProperty("login_url")));
            return running;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.pool.shutdown();
            for (File f : running.uploadDir.listFiles())
                f.delete();
            running.uploadDir.delete();
            running = null;
        }
    }

    public static void main(String[] args) {
        start();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        requests.add(line);
        System.out.println("GameServer: " + line);
        byte[] body = ex.getRequestBody().readAllBytes();
        File so = new File("target/native", new File(path).getName().replace(".zp", ""));
        try {
            if (path.equals("/login")) {
                reply(ex, 200, login(form(body)));
            } else if (path.equals("/prepay")) {
                reply(ex, 200, prepay(form(body)));
            } else if (path.equals("/upload")) {
                TreeMap<String, String> q = form((ex.getRequestURI().getRawQuery() + "").getBytes(StandardCharsets.UTF_8));
                String name = new File(q.getOrDefault("name", "upload-" + seq.incrementAndGet())).getName();
                Files.write(new File(uploadDir, name).toPath(), body);
                System.out.println("GameServer: upload " + name + " " + body.length + " bytes");
                reply(ex, 200, "OK");
            } else if (path.matches("/download/[^/]+/[^/]+/lib\\w+\\.so\\.zp") && so.isFile()) {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    out.putNextEntry(new ZipEntry(so.getName()));
                    out.write(Files.readAllBytes(so.toPath()));
                }
                send(ex, 200, zip.toByteArray());
            } else if (path.startsWith("/download/") && !path.contains("..")
                    && new File(downloadDir, path.substring(10)).isFile()) {
                send(ex, 200, Files.readAllBytes(new File(downloadDir, path.substring(10)).toPath()));
            } else {
                reply(ex, 404, "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, e.toString());
        }
    }

    static String login(TreeMap<String, String> f) throws Exception {
        String sign = f.remove("sign");
        f.put("key", SIGN_KEY);
        StringBuilder sb = new StringBuilder();
        for (String k : f.keySet())
            sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(f.get(k));
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8)))
            md5.append(String.format("%02x", b));
        if (!md5.toString().equals(sign))
            return "{\"ret_status\":0}";
        Matcher m = Pattern.compile("\"token\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(f.getOrDefault("data", ""));
        return "{\"ret_status\":1,\"data\":{\"token\":\"" + (m.find() ? m.group(1) : "")
                + "\",\"userId\":" + quote(f.get("userId")) + "}}";
    }

    static String prepay(TreeMap<String, String> f) throws Exception {
        byte[] der = Base64.getMimeDecoder().decode(Files.readAllBytes(new File(DIR, "prepay_private.key").toPath()));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)));
        String plain;
        try {
            plain = new String(rsa.doFinal(Base64.getDecoder().decode(f.getOrDefault("sign", ""))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            plain = null;
        }
        String want = f.getOrDefault("userName", "") + f.getOrDefault("cpId", "") + f.getOrDefault("gameId", "");
        if (!want.equals(plain))
            return "{\"result\":\"0\"}";
        return "{\"result\":\"1\",\"payMentId\":\"" + System.currentTimeMillis() + seq.incrementAndGet() + "\"}";
    }

    static TreeMap<String, String> form(byte[] body) {
        TreeMap<String, String> map = new TreeMap<>();
        for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0)
                map.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c < 0x20)
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json" : "text/plain");
        send(ex, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
