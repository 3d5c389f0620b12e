/*
 * Forwards the game's lifecycle events and its login, logout, pay, user-center, exit and
 * role-report requests to one PluginInterface instance, passing SUtility.gCurActivity for most
 * calls rather than the Activity argument. init registers a listener whose switch-account and
 * logout callbacks clear gUserId and gToken. mLoginCallback fills those two fields after a login
 * and reports the result back to the script. feedback is the JSON command dispatcher the script
 * uses for web links, screen wake, sensors, uploads and role reports. gSDKInited, set by init,
 * must be true before onResume and onPause forward anything.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.CreateRoleParams;
import com.taltevel.helper.model.EnterGameParams;
import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.model.RoleUpdateParams;

import org.json.JSONObject;

/**
 * Static bridge between the game script and the TALTEVEL PluginInterface. Each entry point catches
 * both Exception and Error, so a failure inside the SDK only prints a stack trace and never
 * reaches the caller. Results go back to the script as command strings through
 * SUtility.excFromUIThread.
 */
public class SSDK {
    public static String Language = "GBK";
    /**
     * Log tag for most messages here; two callbacks log under "LK_Platform" instead.
     */
    public static String TAG = "DBM";

    public static Handler gSDKHandler = new Handler();
    public static boolean gSDKInited = false;
    /**
     * Channel user id from the last successful login; null before any login and after a
     * switch-account or logout callback from the init listener.
     */
    public static String gUserId  = null;
    /**
     * Token from the last successful login, set and cleared together with gUserId.
     */
    public static String gToken = null;
    /**
     * Obtained once when the class loads; every method here talks to this same instance.
     */
    private static PluginInterface mPluginInterface = PluginInterface.getInstance();
    /**
     * Replaced by each login call and passed to the plugin together with mLoginCallback.
     */
    public static LoginParams mLoginParams = null;
    /**
     * Activity given to the latest login call; most other calls here use SUtility.gCurActivity
     * instead.
     */
    public static Activity mLoginActivity = null;


    public static void setAuth(String scheme, String data) {

    }

    /**
     * Returns true when the plugin's onCreate returned normally and false when it threw anything.
     */
    public static boolean onCreate() {
        try {
            mPluginInterface.onCreate(SUtility.gCurActivity);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

    //初始化OKSDK
    public static void init(Activity oAct, String oPrarmString) {
        try {
            // Set before TALTEVELInit is called and never reset, even if onInitFailed fires later. It
            // gates only onResume and onPause.
            gSDKInited = true;
            // This listener stays registered after init returns. Its switch-account and logout
            // callbacks fire later, clear the stored credentials and then send OnSdkEvent.Leave(),
            // so the script never sees stale credentials while handling Leave.
            mPluginInterface.TALTEVELInit(SUtility.gCurActivity, new InitParams(), new Listener.InitListener() {
                @Override
                public void onSwitchAccountSuccess(AuthInfo authInfo) {
                    Log.i(TAG, "onSwitchAccountSuccess:" + authInfo.toString());
                    gUserId = null;
                    gToken = null;
                    SUtility.excFromUIThread("OnSdkEvent.Leave()");
                }

                @Override
                public void onSwitchAccountFailed(String errorMsg) {
                    Log.i(TAG, "onSwitchAccountFailed:" + errorMsg);
                }

                @Override
                public void onLogoutSuccess() {
                    Log.i(TAG, "onLogoutSuccess");
                    gUserId = null;
                    gToken = null;
                    SUtility.excFromUIThread("OnSdkEvent.Leave()");
                }

                @Override
                public void onInitSuccess(InitInfo initInfo) {
                    Log.i(TAG, "onInitSuccess:" + initInfo.toString());
                }

                @Override
                public void onInitFailed(String errorMsg) {
                    Log.i(TAG, "onInitFailed:" + errorMsg);
                }
            });
            Log.d(TAG, "SDK Initing...");

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    /**
     * Picks the login type from childType: "QQ" gives QQ, "WX" gives WX, anything else gives
     * COMMON. A null childType throws inside the try, so no login is requested and nothing reaches
     * the script. The result arrives later through mLoginCallback.
     */
    public static void login(Activity oAct, String childType) {
        try {
            Log.d(TAG, "login....");
            SUtility.nativeLog("SDKLog: Request login");
            mLoginActivity = oAct;
            mLoginParams = new LoginParams(LoginParams.LoginType.COMMON);
            if (childType.equals("QQ"))
                mLoginParams = new LoginParams(LoginParams.LoginType.QQ);
            else if (childType.equals("WX"))
                mLoginParams = new LoginParams(LoginParams.LoginType.WX);
            mPluginInterface.TALTEVELLogin(oAct, mLoginParams, mLoginCallback);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void onRestart() {
        try {
            mPluginInterface.onRestart(SUtility.gCurActivity);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener here only logs. Only the logout callback registered in init clears the
     * credentials and sends Leave.
     */
    public static void logout(String channelType) {
        try {
            mPluginInterface.TALTEVELLogout(SUtility.gCurActivity, channelType, new Listener.LogoutListener() {
                @Override
                public void onLogoutSuccess() {
                    //注销成功的回调
                    Log.d(TAG, "onLogoutSuccess:");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void pay(String product_id, String total_amount, String price, String order_id, String ext, String server_id, String product_desc, String product_name, String order_type) {
        try {
            // Multiplies total_amount by product_desc, so "6" and "10" give 60, passed as the last
            // PayParams argument "60". A missing or non-numeric string throws
            // NumberFormatException, which is caught below, so no payment starts. A product beyond
            // int range wraps without any error.
            int nTotalAmount = Integer.parseInt(total_amount) * Integer.parseInt(product_desc);
            PayParams params = new PayParams(total_amount, price, order_id, server_id, ext, String.format("%d", nTotalAmount));

            // Pay results are only logged; these callbacks send nothing back to the script.
            mPluginInterface.TALTEVELPay(SUtility.gCurActivity, params, new Listener.PayListener() {
                @Override
                public void onPaySuccess(PayInfo payInfo) {
                    //支付成功的回调
                    Log.i(TAG, "onPaySuccess:" + payInfo.toString());
                }

                @Override
                public void onPayFailed(String errorMsg) {
                    //错误描述
                    Log.i(TAG, "onPayFailed:" + errorMsg);
                }

                @Override
                public void onPayCancel() {
                    //支付被取消
                    Log.i(TAG, "onPayCancel:");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void userCenter(String centerType) {
        try {
            mPluginInterface.TALTEVELUserCenter(SUtility.gCurActivity, centerType);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void onResume() {
        try {
            if (gSDKInited)
                mPluginInterface.onResume(SUtility.gCurActivity);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void onPause() {
        try {
            if (gSDKInited)
                mPluginInterface.onPause(SUtility.gCurActivity);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void onStop() {
        try {
            mPluginInterface.onStop(SUtility.gCurActivity);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void onStart() {
        try {
            mPluginInterface.onStart(SUtility.gCurActivity);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            mPluginInterface.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void onNewIntent(Intent intent) {
        try {
            mPluginInterface.onNewIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void onSaveInstanceState(Bundle outState) {

    }

    public static void onDestroy() {
        try {
            mPluginInterface.onDestroy(SUtility.gCurActivity);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void onConfigChged(Configuration pConf) {

    }

    /**
     * Returns the string at key, or "" when kv is null or the lookup throws; org.json's optString
     * itself yields "" for a missing key.
     */
    public static String safeOpString(JSONObject kv, String key) {
        String value;
        try {
            value = kv.optString(key);
            if (value == null) {
                return "";
            } else {
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Gives 0 for a missing or non-numeric key, and also for a null kv through the caught
     * exception.
     */
    public static int safeOptInteger(JSONObject kv, String key) {
        try {
            return kv.optInt(key);
        } catch (Exception _ex) {
            return 0;
        }
    }

    /**
     * Same rules as safeOptInteger but for long values such as createRoleTime, with 0L as the
     * fallback.
     */
    public static long safeOptLong(JSONObject kv, String key) {
        try {
            return kv.optLong(key);
        } catch (Exception _ex) {
            return 0L;
        }
    }

    /**
     * Parses oConf as a JSON object and branches on its "Cmd" field; an unknown Cmd does nothing.
     * Any Exception sends OnPlayerEvent.LocationFailed() to the script whatever the command was.
     * Such exceptions include malformed JSON, a non-numeric "On" and a current activity that is
     * not an SNativeActivity.
     */
    public static void feedback(String oConf) {
        try {
            JSONObject json = new JSONObject(oConf);
            String cmd = json.optString("Cmd");
            Log.d(TAG, cmd);
            // Opens URL with an ACTION_VIEW intent, so the system picks the app that handles that
            // URI.
            if (cmd.equals("TriggerWeb")) {
                Log.d(TAG, "TriggerWeb");
                String url = json.optString("URL");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                SUtility.gCurActivity.startActivity(intent);
            } else if (cmd.equals("ScreenOn")) {
                // "On" must be an integer string: "1" turns wake on, any other number turns it
                // off, and a missing value throws.
                if (Integer.parseInt(json.optString("On")) == 1) {
                    Log.d(TAG, "ScreenOn");
                    SUtility.screenWakeOn(true);
                } else {
                    Log.d(TAG, "ScreenOff");
                    SUtility.screenWakeOn(false);
                }
            } else if (cmd.equals("AccSensorOn")) {
                // Same "On" rule as ScreenOn; the cast also needs the current activity to be an
                // SNativeActivity.
                if (Integer.parseInt(json.optString("On")) == 1) {
                    Log.d(TAG, "AccSensorOn");
                    ((SNativeActivity) SUtility.gCurActivity).reqAccSensor(true);
                } else {
                    Log.d(TAG, "AccSensorOff");
                    ((SNativeActivity) SUtility.gCurActivity).reqAccSensor(false);
                }
            } else if (cmd.equals("ClearBackground")) {
                SUtility.clearBackground();
            } else if (cmd.equals("BackGroundUpload")) {
                String file = json.optString("FilePath");
                String url = json.optString("URLPath");
                SUtility.backgroundUploadTo(file, url, false);
            } else if (cmd.equals("ReportByType")) {
                String uploadType = json.optString("Type");
                SUtility.UploadReportByType(uploadType, true);
            } else if (cmd.equals("EnterGame")) {
                Log.d(TAG, "EnterGame");
                // Every field goes through the safe getters, so missing keys become "" or 0
                // instead of aborting the report.
                EnterGameParams areaParams = new EnterGameParams(safeOpString(json, "userId"), safeOpString(json, "channelUserId"), safeOpString(json, "serverId"),  safeOpString(json, "serverName"),  safeOpString(json, "roleId"),  safeOpString(json, "roleName"),  safeOptInteger(json, "roleLevel"),  safeOptLong(json, "createRoleTime"), safeOptInteger(json, "vipLevel"),  safeOpString(json, "roleUnion"),  safeOpString(json, "roleBalance"),  safeOpString(json, "roleCareer"), safeOpString(json, "roleGender"),  safeOpString(json, "roleFaction"));
                mPluginInterface.TALTEVELEnterGame(areaParams);
            } else if (cmd.equals("CreateRole")) {
                Log.d(TAG, "CreateRole");
                CreateRoleParams params = new CreateRoleParams(safeOpString(json, "userId"),  safeOpString(json, "channelUserId"), safeOpString(json, "serverId"),  safeOpString(json, "serverName"),  safeOpString(json, "roleId"),  safeOpString(json, "roleName"),  safeOptLong(json, "createRoleTime"),  safeOpString(json, "roleCareer"));
                mPluginInterface.TALTEVELCreateRole(params);
            } else if (cmd.equals("UpdateLevel")) {
                Log.d(TAG, "UpdateLevel");
                // Only role id, name, both levels and balance are sent; other keys in the JSON are
                // ignored for this command.
                RoleUpdateParams params = new RoleUpdateParams(safeOpString(json, "roleId"),  safeOpString(json, "roleName"),   safeOptInteger(json, "roleLevel"),  safeOptInteger(json, "vipLevel"),  safeOpString(json, "roleBalance"));
                mPluginInterface.TALTEVELUpdateLevel(params);
            } else if (cmd.equals("EnableLocation")) {
            }
        } catch (Exception e) {
            SUtility.excFromUIThread("OnPlayerEvent.LocationFailed()");
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void enterBBS(String area) {

    }

    /**
     * Returns 1 once the exit request reached the plugin without throwing and 0 otherwise. Whether
     * the user really exits is known only later, when onExitSuccess sends OnSdkEvent.UserExit().
     */
    public static int deinit() {
        try {
            mPluginInterface.TALTEVELExit(SUtility.gCurActivity, new Listener.ExitListener() {
                @Override
                public void onExitSuccess() {
                    Log.i(TAG, "onExitSuccess:");
                    SUtility.excFromUIThread("OnSdkEvent.UserExit()");
                }

                @Override
                public void onExitCancel() {
                    Log.i("LK_Platform", "onExitCancel:");
                }
            });
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Shared by every login call. On success it stores the channel user id and token and sends
     * them as one command: id 42 and token abc give OnSdkEvent.Notify('42=abc').
     */
    public static Listener.LoginListener mLoginCallback = new Listener.LoginListener() {
        @Override
        public void onLoginSuccess(AuthInfo authInfo) {
            Log.d(TAG, "Login sucess");
            SUtility.nativeLog("SDKLog: LoginFinish");
            try {
                gUserId = authInfo.getChannelUserId();
                gToken = authInfo.getToken();
                SUtility.excFromUIThread(String.format("OnSdkEvent.Notify('%s=%s')", gUserId, gToken));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoginCancel() {
            //登录被取消
            Log.i(TAG, "onLoginCancel:");
            SUtility.excFromUIThread("OnSdkEvent.LoginCancel()");
        }

        @Override
        public void onloginFailed(String errorMsg) {
            //错误描述
            Log.i("LK_Platform", "onloginFailed:" + errorMsg);
            // The error message goes into the command string wrapped in double square brackets,
            // for example OnSdkEvent.NewLoginFailedResult([[timeout]]).
            SUtility.excFromUIThread(String.format("OnSdkEvent.NewLoginFailedResult([[%s]])", errorMsg));
        }

    };

}
