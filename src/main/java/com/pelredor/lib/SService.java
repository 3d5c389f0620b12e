/*
 * Runs a background service that loads the game's native libraries, hands the data directory to
 * native code and then drives it on a repeating timer. onCreate stores the instance in g_Service,
 * which the static path getters, notification and timeStartup all read, so they need the service
 * to exist first. The timer is a self-reposting trigger on mHandler: each tick calls breathe,
 * every fifth tick also calls schedule, and timeStartup resets the interval and restarts the
 * chain. A notification is skipped when the top task's top activity is SNativeActivity.
 */
package com.pelredor.lib;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.taltevel.helper.ResUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class SService extends Service {
    /**
     * Installed in onCreate as the process-wide default handler, replacing any earlier one, so an
     * uncaught exception on any thread ends here.
     */
    private class CrashHandler implements Thread.UncaughtExceptionHandler {
        private Context context;

        private CrashHandler(Context context) {
            this.context = context;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // 崩溃后重新拉起服务并结束当前进程
            Intent intent = new Intent();
            // The restart request goes out before the process is killed; in the reverse order it
            // would never be sent.
            intent.setClass(getApplicationContext(), SService.class);
            getApplicationContext().startService(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    static final int g_MinNotifyInterval = 600;

    // 启动定时器的逻辑回调频率(g_Service)
    static final int g_ScheduleTimes = 5;

    /**
     * One fixed id, so each new notification replaces the previous one and clearAllNotify removes
     * it.
     */
    static final int g_NotificationId = 6666;

    /**
     * Set at the start of onCreate and never cleared; the static helpers below dereference it and
     * throw while it is still null.
     */
    static SService g_Service = null;
    /**
     * postDelayed reads this as milliseconds; it starts at 60 until timeStartup replaces it with
     * seconds times 1000.
     */
    static int g_TimeBreatheInterval = 60;
    /**
     * Counts trigger calls; schedule runs when it is 0, 5, 10 and so on, checked before the
     * increment.
     */
    static long g_ScheduleCounter = 0;
    /**
     * Registered for ACTION_TIME_TICK in onCreate; stays null if setup stopped earlier, which
     * onDestroy checks.
     */
    SReciever mTimeTickReceiver;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SOG Service", "service OnStartup command");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.d("SOG", "sog service startuping");
        // Assigned before getDataPath runs, because that method reads preferences through
        // g_Service.
        g_Service = this;

        // 数据路径尚未写入时(安装未完成)不继续启动
        if (SService.getDataPath().length() == 0) {
            Log.d("SOG", "sog service startup without install complete");
            return;
        }

        try {
            LinkedList<String> libList = new LinkedList<String>();
            libList.add("gnustl_shared");
            libList.add("compress");
            libList.add("script");
            libList.add("iconv");
            libList.add("curl");
            libList.add("push");

            // Load libs
            for (String libName : libList) {
                // Example: LibPath "/x" gives "/x/libcurl.so". That file is loaded directly when
                // present; otherwise the library is looked up by name in the app's own native
                // directory. An UnsatisfiedLinkError is an Error, caught below, and it skips every
                // later step.
                String libPath = SService.getLibPath() + File.separator + "lib" + libName + ".so";
                Log.d("Service Loading", libPath);
                if (!(new File(libPath)).exists())
                    System.loadLibrary(libName);
                else
                    System.load(libPath);
            }

            Log.d("SOG", "sog service reloading");
            // Comes after the loop because the native methods declared here resolve only once a
            // library providing them is loaded.
            SService.reload(SService.getDataPath());

            // 注册时基线
            try {
                // Has its own try, so a failed registration still lets the crash handler be
                // installed.
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
                mTimeTickReceiver = new SReciever();
                this.registerReceiver(mTimeTickReceiver, intentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error err) {
                err.printStackTrace();
            }

            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));
            Log.d("SOG", "sog service startup when crash");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
    }

    public void trigger() {
        try {
            Log.d("SOG", "sog service breathe begin");
            if (g_ScheduleCounter % g_ScheduleTimes == 0) {
                this.schedule();
            }
            ++g_ScheduleCounter;
            SService.breathe();
            Log.d("SOG", "sog service breathe end");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
        // The next tick is posted outside the try, so the chain keeps running even when breathe or
        // schedule throws.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                trigger();
            }

        }, g_TimeBreatheInterval);
    }

    @Override
    public void onDestroy() {
        Log.d("SOG", "sog service shutdown");
        // Removing every pending callback stops the trigger chain.
        mHandler.removeCallbacksAndMessages(null);
        if (mTimeTickReceiver != null)
            unregisterReceiver(mTimeTickReceiver);
    }

    public static native void breathe();

    public static native void reload(final String strProjectDirPath);

    public static native void schedule();

    /**
     * 时基线的调用
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Handler handler) {
        }
    };

    /**
     * Posts nothing when the top task's top activity is SNativeActivity with at least one running
     * activity. content may be plain text or JSON: {"ImgURL":"a.png","Txt":"Hi"} with DataPath
     * "/d" loads "/d/a.png" as a big picture and shows "Hi". Content that is not JSON is shown as
     * given, without an image.
     */
    public static void notification(String title, String content, long ts) {
        try {
            ActivityManager am = (ActivityManager) g_Service.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            for (ActivityManager.RunningTaskInfo taskInfo : taskList) {
                String className = taskInfo.topActivity.getClassName();
                if (className.equals("com.pelredor.lib.SNativeActivity") && taskInfo.numRunning >= 1) {
                    return;
                }
            }

            NotificationManager notiManager = (NotificationManager) g_Service.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notiManager == null) {
                return;
            }

            /**
             * 图片处理
             */
            String fullImagePath = "";
            try {
                JSONObject json = new JSONObject(content);
                String imagePath = json.optString("ImgURL");
                if (imagePath != null) {
                    fullImagePath = SService.getDataPath() + File.separator + imagePath;
                    String pushText = json.optString("Txt", null);
                    if (pushText != null) {
                        content = pushText;
                    }
                }
            } catch (Exception e) {

            }

            Bitmap bigBmp = null;
            if (fullImagePath.length() != 0) {
                try (InputStream imageStream = new FileInputStream(fullImagePath)) {
                    bigBmp = BitmapFactory.decodeStream(imageStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Intent intent = new Intent(g_Service, SLaunchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // A tap opens SLaunchActivity in a new task without keeping it in history.
            PendingIntent pendingIntent = PendingIntent.getActivity(g_Service, 0, intent, 0);

            Notification noti = null;
            // JELLY_BEAN with a decoded image gives a max-priority big-picture notification whose
            // expanded title is the content text. Otherwise the notification is plain, using all
            // defaults from HONEYCOMB on and only the default sound below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bigBmp != null) {
                    Notification.Builder notificationBuilder = new Notification.Builder(g_Service).setContentTitle(title)
                            .setContentText(content).setAutoCancel(true).setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_ALL).setPriority(Notification.PRIORITY_MAX)
                            .setSmallIcon(ResUtils.getDrawableId("ic_launcher"));
                    noti = new Notification.BigPictureStyle(notificationBuilder).bigPicture(bigBmp).bigLargeIcon(BitmapFactory.decodeResource(g_Service.getApplicationContext().getResources(), ResUtils.getDrawableId("ic_launcher")))
                            .setBigContentTitle(content).build();
                } else {
                    noti = new Notification.Builder(g_Service).setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).setAutoCancel(true)
                            .setSmallIcon(ResUtils.getDrawableId("ic_launcher")).setDefaults(Notification.DEFAULT_ALL).build();
                }

            } else {
                noti = new Notification.Builder(g_Service).setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).setAutoCancel(true)
                        .setSmallIcon(ResUtils.getDrawableId("ic_launcher")).setDefaults(Notification.DEFAULT_SOUND).build();
            }

            notiManager.notify(g_NotificationId, noti);

        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
    }

    public static String getDataPath() {
        // Reads the "global" preferences and gives "" when the key was never written; onCreate
        // treats "" as an incomplete install.
        return g_Service.getSharedPreferences("global", Context.MODE_PRIVATE).getString("DataPath", "");
    }

    public static String getLibPath() {
        // Empty when unset, which makes onCreate build paths such as "/libcurl.so" and fall back
        // to System.loadLibrary when that file is absent.
        return g_Service.getSharedPreferences("global", Context.MODE_PRIVATE).getString("LibPath", "");
    }

    public static String getLogPath() {
        return g_Service.getSharedPreferences("global", Context.MODE_PRIVATE).getString("LogPath", "");
    }

    public static void clearAllNotify() {
        try {
            NotificationManager notiManager = (NotificationManager) g_Service.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notiManager == null) {
                return;
            }

            notiManager.cancel(g_NotificationId);

        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
    }

    /**
     * Each call cancels the running trigger chain and starts it again with the new interval.
     * Example: 30 gives 30000 ms. Values above 2147483 overflow int.
     */
    public static void timeStartup(int seconds) {
        g_TimeBreatheInterval = seconds * 1000;
        // Without a created service only the interval is stored and no chain starts.
        if (g_Service != null) {
            g_Service.mHandler.removeCallbacksAndMessages(null);
            // The first tick runs right away on the calling thread; later ticks run through
            // mHandler.
            g_Service.trigger();
        }
    }

    public static boolean isGameRunning() {
        return false;
    }
}
