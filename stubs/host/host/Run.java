package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ConfigurationInfo;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.text.Layout;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.lang.invoke.MethodType;
import java.lang.reflect.*;
import java.nio.file.*;
import java.security.Permission;
import java.time.Duration;
import java.util.*;

/**
 * Stands in for the device and its system. Starts -Drun.target (an activity or service class) under
 * Robolectric, then does -Drun.steps, separated by ';':
 *   wait:MS, or wait:MS:WHAT (until WHAT shows);  tap:WHAT (a window's class, a view's id name, a text
 *   or part of one, or Class[field=value]...);  type:TEXT (into the focused editor, as the keyboard does);  back;
 *   shot:FILE.png;  offline;  online (mobile);  wifi (the network; before the start when first);
 *   call:Class.method:ARG|ARG (a static call as the engine's script makes it; a Context gets the activity).
 * It starts what the program starts, gives window focus, answers an unplayable video with an error, keeps
 * the task list, sends the minute tick, and prints the screen, the status bar and the log as they change.
 * -Drun.device=DIR keeps the app's storage in DIR from one start to the next; -Drun.abi=NAME makes the
 * device's CPU report that ABI.
 * Its graphics mode is not the tests' Robolectric config: it only runs alone (-Dtest=Run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Run {
    static volatile boolean armed, exited;
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    final List<View> videos = new ArrayList<>();
    Application app;
    Object focused;
    String screen = "";
    boolean activityRun;
    NetworkInfo network;
    long minute = System.currentTimeMillis(), clock = minute;

    @Test
    public void run() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        for (ShadowLog.LogItem l : ShadowLog.getLogs())
            System.out.println("??VDIWEA".charAt(l.type) + "/" + l.tag + ": " + l.msg);
        ShadowLog.stream = System.out;
        String dev = System.getProperty("run.device", "");
        File root = app.getDataDir().getParentFile();
        if (dev.length() > 0)
            restore(new File(dev), root);
        try {
            System.setSecurityManager(new SecurityManager() {
                public void checkPermission(Permission p) {}
                public void checkPermission(Permission p, Object o) {}
                public void checkExit(int status) {
                    if (armed && (exited = true))
                        throw new SecurityException("System.exit(" + status + ")");
                }
            });
        } catch (UnsupportedOperationException e) {
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x30000;
        shadowOf(am).setDeviceConfigurationInfo(gl);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.totalMem = 4L << 30;
        mem.availMem = 2L << 30;
        shadowOf(am).setMemoryInfo(mem);
        String abi = System.getProperty("run.abi", "");
        if (abi.length() > 0) {
            ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
            ReflectionHelpers.setStaticField(Build.class, "CPU_ABI2", "");
        }
        armed = true;
        try {
            boolean started = false;
            for (String step : System.getProperty("run.steps", "").split(";")) {
                String s = step.trim();
                if (!started && !s.matches("offline|online|wifi")) {
                    start(new Intent().setClassName(app, System.getProperty("run.target")));
                    started = true;
                    pump(0, null);
                }
                if (s.isEmpty() || over())
                    continue;
                System.out.println("== " + s);
                try {
                    step(s.split(":", 2)[0], s.contains(":") ? s.split(":", 2)[1] : "");
                } catch (IllegalArgumentException e) {
                    System.out.println("== " + e.getMessage());
                }
                pump(0, null);
            }
            System.out.print(exited ? "== the process ended\n" : over() ? "== no activity is left\n" : "");
        } catch (Throwable t) {
            if (!exited)
                throw t;
            System.out.println("== the process ended: " + t.getMessage());
        } finally {
            armed = false;
            if (System.getSecurityManager() != null)
                System.setSecurityManager(null);
            QueuedWork.waitToFinish();
            if (dev.length() > 0)
                save(root, new File(dev));
        }
    }

    boolean over() {
        return exited || (activityRun && stack.isEmpty());
    }

    void step(String s, String a) throws Exception {
        if (s.equals("wait")) {
            pump(Long.parseLong(a.split(":")[0]), a.contains(":") ? a.substring(a.indexOf(':') + 1) : null);
        } else if (s.equals("tap")) {
            tap(a);
        } else if (s.equals("back") && top() != null) {
            View d = decor(top());
            for (int act : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent e = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), act, KeyEvent.KEYCODE_BACK, 0);
                if (!d.dispatchKeyEventPreIme(e))
                    d.dispatchKeyEvent(e);
            }
        } else if (s.equals("type") && top() != null && decor(top()).findFocus() instanceof EditText) {
            decor(top()).findFocus().onCreateInputConnection(new EditorInfo()).commitText(a, 1);
        } else if (s.equals("shot") && top() != null) {
            Rect all = new Rect(0, 0, app.getResources().getDisplayMetrics().widthPixels, app.getResources().getDisplayMetrics().heightPixels);
            Bitmap bm = Bitmap.createBitmap(all.width(), all.height(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);
            for (Object w : windows(true)) {
                Rect r = new Rect();
                Gravity.apply(win(w).getAttributes().gravity, decor(w).getWidth(), decor(w).getHeight(), all, r);
                c.save();
                c.translate(r.left, r.top);
                decor(w).draw(c);
                c.restore();
            }
            try (FileOutputStream o = new FileOutputStream(a)) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("== saved " + new File(a).getAbsolutePath());
        } else if (s.matches("offline|online|wifi")) {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            network = network != null ? network : cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(s.equals("offline") ? null : s.equals("online") ? network
                    : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        } else if (s.equals("call")) {
            call(a);
        } else {
            throw new IllegalArgumentException("can't do that now");
        }
    }

    // -- the system

    void start(Intent i) {
        Class<?> c = null;
        try {
            c = Class.forName(i.getComponent().getClassName());
        } catch (Exception e) {
        }
        if (c != null && Service.class.isAssignableFrom(c)) {
            System.out.println("== start service " + c.getSimpleName());
            ServiceController<? extends Service> sc = services.get(c.getName());
            if (sc == null)
                services.put(c.getName(), sc = Robolectric.buildService(c.asSubclass(Service.class), i).create());
            sc.withIntent(i).startCommand(0, 1);
        } else if (c != null && Activity.class.isAssignableFrom(c)) {
            System.out.println("== start activity " + c.getSimpleName() + " " + i.getExtras());
            activityRun = true;
            ActivityController<? extends Activity> prev = cur();
            if (prev != null)
                prev.pause();
            stack.add(Robolectric.buildActivity(c.asSubclass(Activity.class), i));
            tasks();
            cur().setup();
            if (prev != null && stack.contains(prev))
                prev.stop();
        } else {
            System.out.println("== the system opens " + i);
        }
    }

    ActivityController<? extends Activity> cur() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Lets the main looper run in real time for ms, or until something to tap shows, doing the system's part. */
    void pump(long ms, String until) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            sync();
            if (over() || (until != null && find(until) != null))
                return;
            Thread.sleep(10);
            if (System.currentTimeMillis() - minute >= 60000 && (minute += 60000) > 0)
                app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        } while (System.currentTimeMillis() < end);
    }

    void sync() {
        Intent i;
        while ((i = shadowOf(app).getNextStoppedService()) != null)
            if (services.containsKey(i.getComponent().getClassName())) {
                System.out.println("== stop service " + i.getComponent().getShortClassName());
                services.remove(i.getComponent().getClassName()).destroy();
            }
        while ((i = shadowOf(app).getNextStartedActivity()) != null)
            start(i);
        while ((i = shadowOf(app).getNextStartedService()) != null)
            start(i);
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (!c.get().isFinishing())
                continue;
            boolean top = c == cur();
            System.out.println("== finish " + c.get().getClass().getSimpleName());
            stack.remove(c);
            (top ? c.pause() : c).stop().destroy();
            if (top && cur() != null)
                cur().restart().resume();
        }
        tasks();
        Object t = top();
        if (t != focused) {
            if (focused instanceof Dialog)
                ((Dialog) focused).onWindowFocusChanged(false);
            else if (stack.contains(focused))
                ((ActivityController<?>) focused).windowFocusChanged(false);
            if (t instanceof Dialog)
                ((Dialog) t).onWindowFocusChanged(true);
            else if (t != null)
                ((ActivityController<?>) t).windowFocusChanged(true);
            focused = t;
        }
        video();
        print();
    }

    void tasks() {
        List<ActivityManager.RunningTaskInfo> l = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
            t.baseActivity = new ComponentName(app, stack.get(0).get().getClass());
            t.topActivity = new ComponentName(app, cur().get().getClass());
            t.numRunning = stack.size();
            t.id = cur().get().getTaskId();
            l.add(t);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(l);
    }

    /** The current activity and its shown dialogs (or the app's), the top window first, or last when up. */
    List<Object> windows(boolean up) {
        List<Object> l = new ArrayList<>();
        if (cur() != null)
            l.add(cur());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity))
                c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (!(c instanceof Activity) || (cur() != null && c == cur().get())))
                l.add(d);
        }
        if (!up)
            Collections.reverse(l);
        return l;
    }

    Object top() {
        List<Object> l = windows(false);
        return l.isEmpty() ? null : l.get(0);
    }

    Window win(Object w) {
        return w instanceof Dialog ? ((Dialog) w).getWindow() : ((ActivityController<?>) w).get().getWindow();
    }

    View decor(Object w) {
        return win(w).getDecorView();
    }

    static List<View> views(View v, List<View> out) {
        if (v.isShown())
            out.add(v);
        for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            views(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The system's answer to a started video that it can't play (no such file): an error. */
    void video() {
        for (Object w : windows(false))
            for (View v : views(decor(w), new ArrayList<>())) {
                if (!(v instanceof VideoView) || videos.contains(v))
                    continue;
                ShadowVideoView sv = shadowOf((VideoView) v);
                String u = sv.getVideoURIString() != null ? sv.getVideoURIString() : "" + sv.getVideoPath();
                Uri uri = Uri.parse(u);
                if (sv.getCurrentVideoState() != ShadowVideoView.START || new File("" + uri.getPath()).isFile()
                        || (uri.getScheme() != null && !uri.getScheme().equals("file")))
                    continue;
                videos.add(v);
                System.out.println("== the system can't play the video '" + u + "'");
                if (sv.getOnErrorListener() != null)
                    sv.getOnErrorListener().onError(null, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
            }
    }

    String title(Object w) {
        return (w instanceof Dialog ? w : ((ActivityController<?>) w).get()).getClass().getSimpleName();
    }

    String name(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()) + ": ";
        } catch (Exception e) {
            return "";
        }
    }

    void print() {
        StringBuilder b = new StringBuilder();
        for (Object w : windows(true)) {
            b.append("  [").append(title(w)).append(w instanceof Dialog ? " on top" : "")
                    .append((win(w).getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 ? ", keeps the screen on]\n" : "]\n");
            for (View v : views(decor(w), new ArrayList<>()))
                if (v instanceof TextView && ((TextView) v).getText().length() > 0)
                    b.append("    ").append(name(v)).append(((TextView) v).getText()).append('\n');
        }
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            b.append("  [status bar] ").append(n.extras.get(Notification.EXTRA_TITLE)).append(": ").append(n.extras.get(Notification.EXTRA_TEXT))
                    .append(n.extras.get(Notification.EXTRA_PICTURE) != null ? " (with a picture)\n" : "\n");
        if (!b.toString().equals(screen))
            System.out.print("-- screen\n" + (screen = b.toString()));
    }

    // -- the user's part

    /** The window of class q, or the view named q, with the text q or that Class[field=value]; else a text holding q, and where. */
    Object[] find(String q) throws Exception {
        for (Object w : windows(false))
            for (int pass = 0; pass < 2; pass++)
                for (View v : views(decor(w), new ArrayList<>())) {
                    String t = v instanceof TextView ? ((TextView) v).getText().toString() : "";
                    if (title(w).equals(q) || (pass == 0 ? name(v).equals(q + ": ") || t.equals(q) || is(v, q) : t.contains(q)))
                        return new Object[] {v, pass == 1 ? t.indexOf(q) : -1};
                }
        return null;
    }

    /** A finger down and up on the view's middle, or on the part of its text. */
    void tap(String q) throws Exception {
        Object[] f = find(q);
        if (f == null)
            throw new IllegalArgumentException("nothing on screen to tap");
        View v = (View) f[0];
        int at = (Integer) f[1];
        if (v.getWidth() == 0) {
            v.performClick();
            return;
        }
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        Layout lt = at >= 0 ? ((TextView) v).getLayout() : null;
        if (lt != null) {
            int off = at + q.length() / 2, line = lt.getLineForOffset(off);
            x = xy[0] + ((TextView) v).getTotalPaddingLeft() - v.getScrollX() + lt.getPrimaryHorizontal(off);
            y = xy[1] + ((TextView) v).getTotalPaddingTop() - v.getScrollY() + (lt.getLineTop(line) + lt.getLineBottom(line)) / 2f;
        }
        long now = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Class[field=value]...: the view's class, and the fields that decide what it shows. */
    boolean is(View v, String q) throws Exception {
        String[] p = q.split("\\[");
        boolean ok = v.getClass().getSimpleName().equals(p[0]);
        for (int i = 1; ok && i < p.length; i++) {
            String[] kv = p[i].replace("]", "").split("=", 2);
            Field f = null;
            for (Class<?> c = v.getClass(); f == null && c != null; c = c.getSuperclass())
                f = Arrays.stream(c.getDeclaredFields()).filter(x -> x.getName().equals(kv[0])).findFirst().orElse(null);
            if (f != null)
                f.setAccessible(true);
            ok = f != null && String.valueOf(f.get(v)).equals(kv[1]);
        }
        return ok;
    }

    /** A public static method by name, the strings converted to its parameter types. */
    void call(String spec) throws Exception {
        String[] p = spec.split(":", 2);
        String cls = p[0].substring(0, p[0].lastIndexOf('.')), name = p[0].substring(cls.length() + 1);
        Class<?> c = null;
        for (String pre : new String[] {"", "com.pelredor.lib.", "com.taltevel.helper."})
            try {
                c = c != null ? c : Class.forName(pre + cls);
            } catch (ClassNotFoundException e) {
            }
        String[] a = p.length > 1 ? p[1].split("\\|", -1) : new String[0];
        for (Method m : c == null ? new Method[0] : c.getMethods()) {
            if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers()))
                continue;
            Class<?>[] t = m.getParameterTypes();
            Object[] v = new Object[t.length];
            int k = 0;
            for (int i = 0; i < t.length && k <= a.length; i++) {
                Class<?> b = MethodType.methodType(t[i]).wrap().returnType();
                if (Context.class.isAssignableFrom(b)) {
                    for (Object o : new Object[] {app, services.isEmpty() ? null : services.values().iterator().next().get(), cur() == null ? null : cur().get()})
                        v[i] = b.isInstance(o) ? o : v[i];
                } else if (k++ < a.length)
                    v[i] = b == String.class ? a[k - 1] : b.getMethod("valueOf", String.class).invoke(null, a[k - 1]);
            }
            if (k == a.length) {
                Object r = m.invoke(null, v);
                System.out.print(m.getReturnType() == void.class ? "" : "== returned " + r + "\n");
                return;
            }
        }
        throw new IllegalArgumentException("no such static method");
    }

    // -- the device's storage kept between starts; the paths in the preferences follow the new root

    void restore(File dev, File root) throws Exception {
        if (!new File(dev, "root.txt").isFile())
            return;
        copy(new File(dev, "root"), root);
        String old = new String(Files.readAllBytes(new File(dev, "root.txt").toPath()), "UTF-8");
        for (File f : Objects.requireNonNullElse(new File(app.getDataDir(), "shared_prefs").listFiles(), new File[0]))
            Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), "UTF-8").replace(old, root.getPath()).getBytes("UTF-8"));
    }

    void save(File root, File dev) throws Exception {
        delete(new File(dev, "root"));
        copy(root, new File(dev, "root"));
        Files.write(new File(dev, "root.txt").toPath(), root.getPath().getBytes("UTF-8"));
    }

    static void delete(File f) {
        for (File c : f.isDirectory() ? f.listFiles() : new File[0])
            delete(c);
        f.delete();
    }

    static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String n : from.list())
                copy(new File(from, n), new File(to, n));
        } else if (from.isFile())
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
