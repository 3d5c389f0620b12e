/*
 * Singleton adapter that implements the BaseInterface hooks by delegating to the PlatformState
 * singleton, so game code calls one object for init, login, pay, logout, exit, level updates and
 * the user center. onStop, onResume, onPause, onRestart and onNewIntent call the BaseInterface
 * version first and then PlatformState. onDestroy tears down PlatformState before calling super,
 * while onStart and onActivityResult go to PlatformState without calling super. Permission results
 * go to SPluginWrapper after the base class handles them.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.utils.Logger;
import com.sy.framework.SPluginWrapper;

public class PluginInterface extends BaseInterface {

    public static final PluginInterface getInstance() {
        return PluginInterfaceHolder.INSTANCE;
    }

    @Override
    protected void onInit(Activity activity, InitParams params, Listener.InitListener listener) {
        Logger.i("onInit...");

        // InitParams is not passed on; PlatformState uses its own fixed game parameters and keeps
        // the listener for init results and platform-side logout.
        PlatformState.getInstance().init(activity, listener);

    }

    @Override
    public void TALTEVELLogin(Activity activity, LoginParams params, Listener.LoginListener listener) {
        Logger.i("login...");

        // LoginParams is unused; the result comes later, through the platform callback and the
        // server token check in PlatformState.
        PlatformState.getInstance().login(activity, listener);
    }

    @Override
    protected void createRole() {
        super.createRole();
        Logger.i("createRole...");
    }

    @Override
    protected void enterGame() {
        Logger.i(" ...");

        PlatformState.getInstance().enterGame();
    }

    @Override
    public void TALTEVELLogout(Activity activity, String ext, Listener.LogoutListener listener) {
        Logger.i("logout...");
        // The listener is told of success before the account switch starts.
        PlatformState.getInstance().logout(activity, listener);
    }

    @Override
    public void TALTEVELExit(Activity activity, Listener.ExitListener listener) {
        Logger.i("exit...");
        PlatformState.getInstance().exit(activity, listener);
    }

    public void TALTEVELFacebookAppEventsWithEventName(Context context, String eventName, Bundle params) {

    }

    /**
     * 支付
     *
     * @param activity 当前界面的activity对象
     * @param params   支付的所有SDK必须要传入的参数，具体内容已经定义具体的对象
     * @param listener 支付结果回调
     */
    @Override
    public void TALTEVELPay(Activity activity, PayParams params, Listener.PayListener listener) {
        Logger.i("Call TALTEVELPay, payParams=" + params.toString());

        // Finishes asynchronously: an order is requested from the server first, and the listener
        // is called only from the platform payment callback.
        PlatformState.getInstance().pay(activity, params, listener);
    }


    @Override
    public void TALTEVELUserCenter(Activity activity, String ext) {
        PlatformState.getInstance().userCenter(activity, ext);
    }

    @Override
    public void onStart(Activity activity) {

        PlatformState.getInstance().onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        PlatformState.getInstance().onStop(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        PlatformState.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        PlatformState.getInstance().onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        PlatformState.getInstance().onRestart(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformState.getInstance().onNewIntent(intent);
    }

    @Override
    public void onDestroy(Activity activity) {

        // PlatformState releases the SDK before the base class handles destroy.
        PlatformState.getInstance().onDestroy(activity);
        super.onDestroy(activity);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
    }

    /**
     * Returns true only for a non-empty name the package manager knows; GET_UNINSTALLED_PACKAGES
     * also matches packages that were removed but kept their data. Null, empty or unknown names
     * return false.
     */
    public boolean checkApp(Activity activity, String packageName) {
        if (packageName != null && !"".equals(packageName)) {
            try {
                ApplicationInfo info = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                Logger.i("checkApp " + packageName + " info=" + info);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }



    @Override
    protected void updatelevel() {
        super.updatelevel();
        PlatformState.getInstance().updatelevel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PlatformState.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to the SDK wrapper after the base class has handled them.
        SPluginWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private static final class PluginInterfaceHolder {
        /**
         * Holder idiom: the JVM initializes this class, and with it the instance, once and
         * thread-safely when getInstance first touches it.
         */
        private static final PluginInterface INSTANCE = new PluginInterface();
    }

    public interface BackKeyListener {
        /* 按下返回键时回调 */
        boolean onBackKey();
    }
}
