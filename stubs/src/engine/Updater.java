// Stand-in for the engine's updater (the autoupdater library): the HTTP and file work behind the
// updater natives of stubs/native/engine.c. It compares the installed version.ini with the one at
// launcher.cfg's BaseUrl, downloads reinstall.apk, or paklist.txt and the paks it lists, into the
// data folder, and queues each step as an event (type, subtype, params 0-2) that the launcher's
// thread polls.
package engine;

import com.pelredor.lib.SIniReader;
import com.pelredor.lib.SUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Updater {
    static final String[] KEYS = {"MajorVersion", "MinorVersion", "RevisionVersion", "BuildVersion",
            "AppVersionMajor", "AppVersionMinor", "AppVersionRevision", "AppVersionBuild"};
    static String dataPath = "", baseUrl;
    static int[] local = new int[8], latest = new int[8];
    static byte[] latestIni;
    static final ConcurrentLinkedQueue<int[]> events = new ConcurrentLinkedQueue<>();
    static int[] event = new int[5];
    static volatile boolean stop;
    static Thread worker;

    static void say(String line) {
        System.out.println("engine: " + line);
    }

    public static boolean prepareUpdate(String data) {
        dataPath = data;
        try {
            baseUrl = new SIniReader(data + "/launcher.cfg", "UTF-8").getValue("Cfg", "BaseUrl");
        } catch (IOException e) {
            baseUrl = null;
        }
        say("prepareUpdate " + data + " from " + baseUrl);
        return baseUrl != null;
    }

    /** 0: the server can't be asked; 1: its resource or app version is newer; 2: no update needed. */
    public static int chkNeedUpdate() {
        try {
            latestIni = fetch(baseUrl + "version.ini");
            latest = versions(new SIniReader(new ByteArrayInputStream(latestIni)));
            local = versions(new SIniReader(dataPath + "/version.ini", "UTF-8"));
        } catch (Exception e) {
            say("chkNeedUpdate: " + e);
            return 0;
        }
        int need = newer(0) || newer(4) ? 1 : 2;
        say("chkNeedUpdate: resource " + getlocalVersion() + " -> " + getLatestVersion() + ", app " + version(local, 4)
                + " -> " + version(latest, 4) + (need == 1 ? ": update" : ": no update needed"));
        return need;
    }

    static int[] versions(SIniReader ini) {
        int[] v = new int[8];
        for (int i = 0; i < 8; i++)
            v[i] = Integer.parseInt(ini.getValue("Version", KEYS[i]));
        return v;
    }

    /** Whether the latest version (resource from 0, app from 4) is above the installed one. */
    static boolean newer(int from) {
        for (int i = from; i < from + 4; i++)
            if (latest[i] != local[i])
                return latest[i] > local[i];
        return false;
    }

    static String version(int[] v, int from) {
        return v[from] + "." + v[from + 1] + "." + v[from + 2] + "." + v[from + 3];
    }

    public static String getlocalVersion() {
        return version(local, 0);
    }

    public static String getLatestVersion() {
        return version(latest, 0);
    }

    public static boolean startUpdate(final boolean full) {
        stop = false;
        events.clear();
        worker = new Thread(new Runnable() {
            public void run() {
                File tmp = new File(dataPath, "update.tmp");
                try {
                    update(full, tmp);
                } catch (Exception e) {
                    say("update failed: " + e);
                    post(1, 0, 0, 0, 0);
                }
                SUtility.deleteDirectory(tmp, null, true);
            }
        }, "updater");
        worker.start();
        return true;
    }

    static void update(boolean full, File tmp) throws Exception {
        LinkedHashMap<String, Integer> files = new LinkedHashMap<>();
        if (newer(4)) {
            files.put("reinstall.apk", size(baseUrl + "reinstall.apk"));
        } else {
            byte[] list = fetch(baseUrl + "paklist.txt");
            files.put("paklist.txt", list.length);
            for (String pak : new String(list, StandardCharsets.UTF_8).split("\\s+")) {
                if (pak.length() == 0)
                    continue;
                int n = size(baseUrl + "paks/" + pak);
                File have = new File(dataPath, "paks/" + pak);
                if (full || !have.isFile() || have.length() != n)
                    files.put("paks/" + pak, n);
            }
        }
        int total = 0;
        for (int n : files.values())
            total += n;
        int[] wait = post(1, 6, files.size(), total, -1);
        synchronized (Updater.class) {
            while (wait[4] == -1 && !stop)
                Updater.class.wait(100);
        }
        if (wait[4] == 0 || stop) {
            say("update refused");
            return;
        }
        for (String f : files.keySet()) {
            download(baseUrl + f, new File(tmp, f));
            post(0, 4, 0, 0, 0);
        }
        if (files.containsKey("reinstall.apk")) {
            move(tmp, "reinstall.apk");
            post(1, 3, 0, 0, 0);
            return;
        }
        post(1, 2, 0, 0, 0);
        for (String f : files.keySet())
            move(tmp, f);
        Files.write(new File(dataPath, "version.ini").toPath(), latestIni);
        say("updated to " + getLatestVersion());
        post(1, 4, 0, 0, 0);
    }

    static int[] post(int type, int sub, int p0, int p1, int p2) {
        int[] e = {type, sub, p0, p1, p2};
        events.add(e);
        return e;
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(30 * 1000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException(url + ": " + conn.getResponseCode());
        return conn;
    }

    static byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = open(url);
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    static int size(String url) throws IOException {
        HttpURLConnection conn = open(url);
        int n = conn.getContentLength();
        conn.disconnect();
        return n;
    }

    /** Downloads url to dst, with a PROCESS event (bytes done, size, bytes per second) for each block. */
    static void download(String url, File dst) throws IOException {
        HttpURLConnection conn = open(url);
        int size = conn.getContentLength(), done = 0, n;
        long start = System.currentTimeMillis();
        byte[] buf = new byte[16 * 1024];
        dst.getParentFile().mkdirs();
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dst)) {
            while ((n = in.read(buf)) > 0 && !stop) {
                out.write(buf, 0, n);
                done += n;
                post(0, 3, done, size, (int) Math.max(1, done * 1000L / Math.max(1, System.currentTimeMillis() - start)));
            }
        }
        if (stop || done != size)
            throw new IOException(url + ": " + done + " of " + size + " bytes");
        say("downloaded " + url);
    }

    static void move(File tmp, String name) throws IOException {
        File dst = new File(dataPath, name);
        dst.getParentFile().mkdirs();
        Files.move(new File(tmp, name).toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static synchronized boolean peekUpdateEvent() {
        int[] e = events.poll();
        if (e != null)
            event = e;
        return e != null;
    }

    public static synchronized int getLatestUpdateEvent(int i) {
        return event[i];
    }

    public static synchronized void modifyLatestUpdateEventParamAsPointer(int i, int value) {
        event[2 + i] = value;
        Updater.class.notifyAll();
    }

    public static boolean stopUpdate() {
        stop = true;
        return true;
    }

    public static boolean isUpdateStoped() {
        return worker == null || !worker.isAlive();
    }

    public static void doneUpdate() {
        stopUpdate();
        events.clear();
    }

    /** Fetches urlCrc; when it differs from the data folder's crcFile, downloads url to dst and keeps the new text. */
    public static boolean chkUpdateCfg(String cfg, String dst, String url, String urlCrc, String crcFile) {
        try {
            String crc = new String(fetch(urlCrc), StandardCharsets.UTF_8).trim();
            File kept = new File(dataPath, crcFile);
            if (new File(dst).isFile() && kept.isFile() && crc.equals(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8).trim()))
                return true;
            Files.write(new File(dst).toPath(), fetch(url));
            Files.write(kept.toPath(), crc.getBytes(StandardCharsets.UTF_8));
            say("chkUpdateCfg: fetched " + cfg);
            return true;
        } catch (Exception e) {
            say("chkUpdateCfg " + cfg + ": " + e);
            return false;
        }
    }
}
