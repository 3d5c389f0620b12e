package com.pelredor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Shared state and helpers of the launcher and the game shell: paths from the "global"
 * preferences, view placement, log, device figures, asset and archive work, HTTP transfers, the
 * start-up funnel and the engine's script entry.
 */
public class SUtility {
	public static Activity gCurActivity = null;
	public static TextView gCommentView = null;
	public static TextView gNoticeView = null;
	public static boolean bStopDetail = false;
	public static boolean bNativeEntered = false;
	public static boolean gSupperVersion = false;
	public static String SAT_DEFAULT_ABI = "armeabi-v7a";
	public static byte[] buffer = new byte[64 * 1024];
	public static final int SNET_NULL = 0;
	public static final int SNET_WIFI = 1;
	public static final int SNET_MOBILE = 2;
	public static final int enter_event_enterapp = 0;
	public static final int enter_event_copydone = 1;
	public static final int enter_event_updatedone = 2;
	public static final int enter_event_enginedone = 3;
	public static final int enter_event_downloadsvrlist = 4;
	public static final int enter_event_leave = 5;
	public static final int enter_event_entergame = 6;
	static final int SAT_HTTP_TRY_TIMES = 3;
	static final long SAT_TOTAL_MEM_LOW_KB = 1024 * 1024;

	public static native void preInitEngine(String dataPath, Surface surface, boolean low);
	public static native void excScriptCmd(String cmd);

	public static void setup(Activity activity) {
		gCurActivity = activity;
		if (activity instanceof SNativeActivity && !GEnterIsDone()) {
			try {
				JSONObject j = new JSONObject();
				j.put("event", "enter game");
				GEnterWriteLog(enter_event_entergame, j);
				getGlobal().edit().putBoolean("GEnterDone", true).commit();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}

	public static void setupUnhandledException() {
		final Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				try {
					StringWriter sw = new StringWriter();
					ex.printStackTrace(new PrintWriter(sw));
					appendLog("crash in " + thread.getName() + ": " + sw.toString());
				} catch (Exception e) {
				} catch (Error e) {
				}
				if (prev != null)
					prev.uncaughtException(thread, ex);
			}
		});
	}

	static SharedPreferences getGlobal() {
		return gCurActivity.getSharedPreferences("global", Context.MODE_PRIVATE);
	}

	public static String getDataPath() {
		return getGlobal().getString("DataPath", "");
	}

	public static String getLibPath() {
		return getGlobal().getString("LibPath", "");
	}

	public static String getLogPath() {
		return getGlobal().getString("LogPath", "");
	}

	public static String getDumpURL(Context context) {
		return context.getSharedPreferences("global", Context.MODE_PRIVATE).getString("DumpURL", "");
	}

	public static synchronized void appendLog(String text) {
		try {
			FileWriter w = new FileWriter(getLogPath(), true);
			w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text + "\n");
			w.close();
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	public static void nativeLog(String text) {
		Log.d("SOG", text);
		appendLog(text);
	}

	public static int getAPILevel() {
		return Build.VERSION.SDK_INT;
	}

	public static void chgViewWidth(View view, int width) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		view.setLayoutParams(lp);
	}

	public static void chgViewHight(View view, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = height;
		view.setLayoutParams(lp);
	}

	public static void chgViewRXY(View view, int x, int y) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
	}

	public static void chgViewRX(View view, int x) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.leftMargin = x;
		view.setLayoutParams(lp);
	}

	public static int getNetState() {
		try {
			ConnectivityManager cm = (ConnectivityManager) gCurActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected())
				return SNET_NULL;
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				return SNET_WIFI;
			return SNET_MOBILE;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return SNET_NULL;
	}

	/** KB, from the MemTotal line of /proc/meminfo; 0 when unknown. */
	public static long getTotalMemory() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					reader.close();
					return Long.parseLong(line.replaceAll("[^0-9]", ""));
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static boolean getTotalMemLow() {
		long total = getTotalMemory();
		return total > 0 && total < SAT_TOTAL_MEM_LOW_KB;
	}

	public static long getExternalStorageSize() {
		try {
			return getAvailableStorePath(Environment.getExternalStorageDirectory().getPath());
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static long getAvailableStorePath(String path) {
		if (path == null || path.length() == 0)
			return 0;
		try {
			StatFs stat = new StatFs(path);
			return (long) stat.getAvailableBlocks() * stat.getBlockSize();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** The removable card's root, or "" where there is none. */
	public static String getExternalSDPath() {
		try {
			File[] dirs = gCurActivity.getExternalFilesDirs(null);
			for (int i = 1; i < dirs.length; i++) {
				if (dirs[i] == null)
					continue;
				String path = dirs[i].getPath();
				int pos = path.indexOf(File.separator + "Android" + File.separator);
				if (pos > 0)
					return path.substring(0, pos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return "";
	}

	/** The device ABI whose libraries the install uses: the shipped one whenever the device runs it. */
	public static String getABIPerfix() {
		if (Build.CPU_ABI.equals(SAT_DEFAULT_ABI) || SAT_DEFAULT_ABI.equals(Build.CPU_ABI2))
			return SAT_DEFAULT_ABI;
		return Build.CPU_ABI;
	}

	public static boolean isDefaultABI() {
		return getABIPerfix().equals(SAT_DEFAULT_ABI);
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return "";
	}

	static void copyStream(InputStream is, OutputStream os) throws java.io.IOException {
		byte[] buf = new byte[64 * 1024];
		int len;
		while ((len = is.read(buf)) != -1)
			os.write(buf, 0, len);
	}

	public static boolean copyAssetFile(Context context, String assetFile, String dstFilePath) {
		try {
			safeDeleteFile(dstFilePath);
			InputStream is = context.getAssets().open(assetFile);
			OutputStream os = new FileOutputStream(dstFilePath);
			copyStream(is, os);
			is.close();
			os.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			appendLog("Copy asset " + assetFile + " to " + dstFilePath + " failed: " + e.toString());
		} catch (Error e) {
			e.printStackTrace();
			appendLog(e.toString());
		}
		return false;
	}

	static void unzipStream(InputStream in, String destDir) throws java.io.IOException {
		ZipInputStream zis = new ZipInputStream(in);
		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {
			File out = new File(destDir, entry.getName());
			if (entry.isDirectory()) {
				out.mkdirs();
				continue;
			}
			out.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(out);
			copyStream(zis, os);
			os.close();
		}
		zis.close();
	}

	/** A .spk asset is a zip archive; its entries are extracted under destDir. */
	public static boolean extractAssetData(Context context, String assetFile, String destDir) {
		try {
			unzipStream(context.getAssets().open(assetFile), destDir);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			appendLog("Extract " + assetFile + " failed: " + e.toString());
		} catch (Error e) {
			e.printStackTrace();
			appendLog(e.toString());
		}
		return false;
	}

	public static boolean zipChkValid(String path) {
		try {
			ZipFile zip = new ZipFile(path);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements())
				entries.nextElement();
			zip.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

	/** Fetches the .zp (a zip archive) at url, with a few tries, and extracts it into destDir. */
	public static boolean tryhttpDownloadExtractTo(String destDir, String url) {
		String tmpPath = destDir + File.separator + url.substring(url.lastIndexOf('/') + 1);
		for (int i = 0; i < SAT_HTTP_TRY_TIMES; i++) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(30 * 1000);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(tmpPath);
					copyStream(is, os);
					is.close();
					os.close();
					conn.disconnect();
					unzipStream(new FileInputStream(tmpPath), destDir);
					safeDeleteFile(tmpPath);
					return true;
				}
				appendLog(String.format("Download %s failed: %d", url, conn.getResponseCode()));
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				appendLog("Download " + url + " failed: " + e.toString());
			} catch (Error e) {
				e.printStackTrace();
				appendLog(e.toString());
			}
			safeDeleteFile(tmpPath);
		}
		return false;
	}

	public static void safeDeleteFile(String path) {
		try {
			File file = new File(path);
			if (file.exists())
				file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/** Deletes what dir holds except the entries named keepName; dir itself too when bDeleteSelf. */
	public static boolean deleteDirectory(File dir, String keepName, boolean bDeleteSelf) {
		try {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					if (keepName != null && f.getName().equals(keepName))
						continue;
					if (f.isDirectory())
						deleteDirectory(f, null, true);
					else
						f.delete();
				}
			}
			if (bDeleteSelf)
				dir.delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

	// the start-up funnel: what the first start goes through until the game is entered once
	static String getEnterLogPath() {
		return gCurActivity.getFilesDir().getPath() + File.separator + "genter.log";
	}

	public static boolean GEnterIsDone() {
		try {
			return getGlobal().getBoolean("GEnterDone", false);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void GEnterApp() {
		try {
			if (GEnterIsDone())
				return;
			JSONObject j = new JSONObject();
			j.put("event", "enter app");
			j.put("model", Build.MODEL);
			j.put("api", getAPILevel());
			j.put("net", getNetState());
			j.put("mem", getTotalMemory());
			GEnterWriteLog(enter_event_enterapp, j);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public static synchronized void GEnterWriteLog(int event, JSONObject json) {
		try {
			if (GEnterIsDone())
				return;
			json.put("id", event);
			json.put("time", System.currentTimeMillis());
			FileWriter w = new FileWriter(getEnterLogPath(), true);
			w.write(json.toString() + "\n");
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public static void GEnterWriteError(String msg) {
		try {
			JSONObject j = new JSONObject();
			j.put("event", "error");
			j.put("error", msg);
			GEnterWriteLog(-1, j);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/** The user left during the first start: the leave is recorded and the funnel sent after ms. */
	public static void handleEnterLeave(final long ms) {
		try {
			JSONObject j = new JSONObject();
			j.put("event", "leave");
			GEnterWriteLog(enter_event_leave, j);
			final String host = getDumpURL(gCurActivity);
			final String path = getEnterLogPath();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(ms);
					} catch (Exception e) {
					}
					httpUpload(path, host);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	// reports
	public static void UploadReport() {
		try {
			String host = getDumpURL(gCurActivity);
			httpUpload(getLogPath(), host);
			httpUpload(getEnterLogPath(), host);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/** Sends the log as "<type>_<log name>"; on a thread when bBackground. */
	public static void UploadReportByType(String type, boolean bBackground) {
		try {
			final String host = getDumpURL(gCurActivity);
			final String path = getLogPath();
			final String name = type + "_" + new File(path).getName();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					httpUpload(path, host, name);
				}
			};
			if (bBackground)
				new Thread(r).start();
			else
				r.run();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/** Dump files (*.dmp) that the engine left in the data folder are sent, then deleted. */
	public static void chkUploadingDmp() {
		try {
			File[] files = new File(getDataPath()).listFiles();
			if (files == null)
				return;
			for (File f : files) {
				if (f.isFile() && f.getName().endsWith(".dmp"))
					backgroundUploadTo(f.getPath(), "", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/** On a thread: sends file (a name under the data folder, or a full path) to url, or the DumpURL when url is empty. */
	public static void backgroundUploadTo(String file, String url, final boolean bDelete) {
		try {
			final String path = new File(file).isAbsolute() ? file : getDataPath() + File.separator + file;
			final String host = (url == null || url.length() == 0) ? getDumpURL(gCurActivity) : url;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (httpUpload(path, host) && bDelete)
						safeDeleteFile(path);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public static boolean httpUpload(String path, String host) {
		return httpUpload(path, host, new File(path).getName());
	}

	/** POST host?name=<name> with the file's bytes as the body; true on HTTP 200. */
	static boolean httpUpload(String path, String host, String name) {
		try {
			File file = new File(path);
			if (!file.isFile() || host == null || host.length() == 0)
				return false;
			String url = host + (host.indexOf('?') >= 0 ? "&" : "?") + "name=" + URLEncoder.encode(name, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode((int) file.length());
			InputStream is = new FileInputStream(file);
			OutputStream os = conn.getOutputStream();
			copyStream(is, os);
			is.close();
			os.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			Log.d("SOG", String.format("Upload %s to %s: %d", name, host, code));
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void screenWakeOn(final boolean bOn) {
		gCurActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bOn)
					gCurActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				else
					gCurActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	public static void clearBackground() {
		gCurActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gCurActivity.getWindow().setBackgroundDrawable(null);
			}
		});
	}

	public static void excFromUIThread(final String cmd) {
		gCurActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					excScriptCmd(cmd);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			}
		});
	}
}
