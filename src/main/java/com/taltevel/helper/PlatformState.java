/*
 * Singleton bridge between the game's listeners and the SYSDK platform classes. init registers one
 * numbered-code callback, and the login, pay, role and exit calls are issued on the main thread;
 * results come back through that callback to the stored listeners. Login has two stages: the
 * platform userId and token are checked at LOGIN_AUTH_URL, and only a ret_status of 1 reaches
 * onLoginSuccess. Pay also has two stages: a prepay request to PREPAY_URL returns an order id,
 * which is saved with the item fields so the later success callback can report them. init must run
 * first, because only its callback turns SDK results into listener calls.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.linekong.okhttp.HttpListener;
import com.linekong.okhttp.HttpUtils;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;
import com.sy.framework.SPluginWrapper;
import com.sy.framework.SYSDK;
import com.sy.framework.SYSDKListener;
import com.sy.framework.platform.SYSDKPlatform;
import com.sy.framework.share.SYSDKShare;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformState {

    Activity mActivity;
    /**
     * Set by init; used for the init result and for the platform-side logout callback (code 5).
     */
    private Listener.InitListener mInitListener;
    /**
     * Set by login; read by the login failure callback and by loginAuth, which returns early while
     * it is still null.
     */
    private Listener.LoginListener mLoginListener;
    /**
     * Replaced on every pay call, so only the most recent pay listener hears a payment result.
     */
    private Listener.PayListener mPayListener;
    /**
     * Set by exit; both exit callbacks (codes 9 and 10) finish the activity before notifying it.
     */
    private Listener.ExitListener mExitListener;

    /**
     * Set true on init code 1 and false on code 2.
     */
    private boolean isInitSuccess = false;//初始化是否成功标志
    /**
     * Order id from the prepay response; together with the fields on the next line it feeds the
     * PayInfo built on code 7, so these values describe the latest order whose prepay returned
     * result 1.
     */
    String orderId;
    String amount, productId, productName, goodsNum;

    /**
     * Created eagerly when the class loads; PluginInterface reaches it through getInstance.
     */
    private static final PlatformState _instance = new PlatformState();

    public static PlatformState getInstance() {
        return _instance;
    }

    /**
     * 初始化
     */
    public void init(final Activity activity, Listener.InitListener listener) {
        Logger.i("call init method.");
        mActivity = activity;
        mInitListener = listener;

        // All setup runs on the UI thread, and both listeners are registered before SYSDK.init, so
        // the init result already has a receiver when it arrives.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // 1.设置监听
                SYSDKPlatform.getInstance().setListener(new SYSDKListener() {
                    @Override
                    public void onCallBack(int retCode, Map<String, String> map) {
                        // retCode values handled here: 1/2 init, 3/4 login, 5/6 logout, 7/8 pay,
                        // 9/10 exit, 13/14 real-name query; any other code is ignored.
                        switch (retCode) {
                            // 初始化回调
                            case 1:
                                InitInfo initinfo = new InitInfo(true);
                                // Every successful init reports that an exit UI is available.
                                initinfo.setHasExitUI(true);
                                isInitSuccess = true;
                                mInitListener.onInitSuccess(initinfo);
                                Logger.i("初始化成功");
                                break;
                            case 2:
                                isInitSuccess = false;
                                mInitListener.onInitFailed("");
                                Logger.i("初始化失败");
                                break;
                            // 用户登录回调
                            case 3:
                                String userId = map.get("userId");
                                String token = map.get("token");
                                Logger.i("悠谷登录成功，开始登录认证token");
                                // A platform login alone does not reach the game listener; the
                                // token must first pass the server check in loginAuth.
                                loginAuth(activity, userId, token);
                                break;
                            case 4:
                                Logger.i("悠谷登录失败");
                                mLoginListener.onloginFailed("悠谷登录失败");
                                break;
                            // 用户登出回调
                            case 5:
                                // Platform-side logout is reported to the init listener, not to
                                // the LogoutListener passed to logout.
                                mInitListener.onLogoutSuccess();
                                Logger.i("注销成功");
                                break;
                            case 6:
                                Logger.i("注销失败");
                                break;
                            // 支付回调
                            case 7:

                                // These fields come from the last successful prepay response saved
                                // in pay, not from the SDK's map.
                                PayInfo payinfo = new PayInfo(amount, productId, orderId);
                                payinfo.setProductName(productName);
                                payinfo.setGoodsNum(goodsNum);
                                mPayListener.onPaySuccess(payinfo);
                                Logger.i("支付成功");

                                break;
                            case 8:
                                Logger.i("悠谷支付失败");
                                mPayListener.onPayFailed("悠谷支付失败");
                                break;
                            // 退出回调
                            case 9:
                                Logger.i("平台退出成功");
                                // Both exit paths finish the activity before the exit listener is
                                // called.
                                activity.finish();
                                mExitListener.onExitSuccess();
                                break;
                            case 10://CP退出
                                activity.finish();
                                Logger.i("游戏退出成功");
                                mExitListener.onExitSuccess();
                                break;

                            case 13://实名制信息查询成功
                                Logger.i("实名制查询成功");
                                break;

                            case 14://实名制信息查询失败
                                Logger.i("实名制查询失败");
                                break;

                            default:
                                break;
                        }
                    }
                });

                // 2.进行分享初始化
                SYSDKShare.getInstance().setListener(new SYSDKListener() {
                    @Override
                    public void onCallBack(int retCode, Map<String, String> map) {
                        switch (retCode) {
                            case 0:
                                // socialId goes through Integer.parseInt, so a missing or
                                // non-numeric value throws NumberFormatException inside this
                                // callback.
                                Logger.i("分享成功，socialId:" + Integer.parseInt(map.get("socialId")) + "\t" + map.toString());
                                break;
                            case 1:
                                Logger.i(map.toString());
                                break;
                            default:
                                break;
                        }
                    }
                });

                // 3.初始化参数
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("name", "十万个冷笑话番剧版【0.1折】（联盟混服）");// 游戏名，允许空
                paramMap.put("shortName", "swglxhldyzlmhf");// 游戏短名，不允许空
                paramMap.put("direction", "0");// 横竖屏 0：横屏 1：竖屏，不允许空

                SYSDK.getInstance().setDebug(false);
                // The outcome comes back asynchronously as code 1 or 2 on the platform listener
                // set above.
                SYSDK.getInstance().init(activity, paramMap);

            }
        });

    }

    /**
     * 登录
     */
    public void login(Activity activity, Listener.LoginListener listener) {
        // Only stores the listener and starts the platform login; the result arrives later as code
        // 3 or 4.
        mLoginListener = listener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 登录
                SYSDKPlatform.getInstance().doLogin();
            }
        });

    }

    /**
     * 进入游戏
     */
    public void enterGame() {
        // Posting to a main-looper Handler lets enterGame be called from any thread while the SDK
        // call itself runs on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Role info is sent only while the platform reports a logged-in user; otherwise
                // the call is logged and dropped.
                if (!SYSDKPlatform.getInstance().isLogined()) {
                    Logger.i("未登录状态不能调用setRoleInfo");
                    return;
                }

                // 记录并上传角色信息
                Logger.i("进入游戏成功，开始设置角色信息");
                Map<String, String> roleMap = new HashMap<String, String>();
                // All role values are read from the static User fields when the runnable runs, so
                // the game must fill them in beforehand.
                roleMap.put("roleId", User.roleId);// 玩家角色ID 不允许空
                roleMap.put("roleName", User.roleName);// 玩家角色名，不允许空
                roleMap.put("zoneId", User.serverId);// 游戏区ID，不允许空
                roleMap.put("zoneName", User.serverName);// 游戏区名
                roleMap.put("partyName", "公会名称");// 公会名，允许空
                roleMap.put("roleLevel", String.valueOf(User.roleLevel));// 玩家角色等级，不允许空
                roleMap.put("roleVipLevel", String.valueOf(User.roleVip));// 玩家vip等级
                roleMap.put("balance", User.roleBalance);// 玩家余额，不允许空(充值透传元宝)
                // Always reported as an existing role.
                roleMap.put("isNewRole", "0");// 是不是新角色，不允许空
                // 0：不是 1 是
                Logger.i("角色信息：" + roleMap.toString());
                SYSDKPlatform.getInstance().setRoleInfo(roleMap);
            }
        });
    }

    /**
     * 与平台SDK一致，需要中转
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded unchanged so that activities the SDK started for a result receive their
        // results.
        SPluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 支付方法
     */
    public void pay(Activity activity, final PayParams payParams, Listener.PayListener listener) {
        mPayListener = listener;
        Logger.d("Pay params=" + payParams.toString());
        Date payMentTime = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        HashMap<String, String> map = new HashMap<>();
        map.put("userName", User.channelUserId);
        map.put("gameId", GlobalUtils.GAME_ID);
        map.put("cpId", GlobalUtils.CHANNEL_ID);
        map.put("gatewayId", User.serverId);
        map.put("chargeMoney", payParams.getAmount());
        map.put("chargeAmount", payParams.getGoodsNum());
        map.put("productId", payParams.getProductId());
        map.put("productDesc", payParams.getProductDesc());
        map.put("productName", payParams.getProductName());
        map.put("role", User.roleId);
        map.put("payMentTime", format.format(payMentTime));
        map.put("attachCode", payParams.getAttach());
        map.put("expandInfo", "");
        map.put("cpSignType", "MD5");
        map.put("var", GlobalUtils.CHANNEL_VERSION);
        // The signed string is the channel user id, channel id and game id joined with no
        // separator in that order; EncryptUtils.getSign combines it with PAY_PUBLICKEY, and the
        // server side has to rebuild the same string.
        String sign = User.channelUserId + GlobalUtils.CHANNEL_ID + GlobalUtils.GAME_ID;
        map.put("sign", EncryptUtils.getSign(GlobalUtils.PAY_PUBLICKEY, sign));
        HttpUtils.post(activity.getApplicationContext(), GlobalUtils.PREPAY_URL, map, new HttpListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // Only result "1" continues to the platform payment; if result is absent,
                    // data.get throws JSONException, which is caught and printed below.
                    if ("1".equals(data.get("result").toString())) {
                        // The order fields are saved before the platform payment starts so the
                        // code 7 callback can report them.
                        orderId = data.optString("payMentId");
                        amount = payParams.getAmount();
                        productId = payParams.getProductId();
                        productName = payParams.getProductName();
                        goodsNum = payParams.getGoodsNum();

                        // The prepay order id becomes extendInfo; payBySYSDK posts to the main
                        // looper itself, so it can be called from any callback thread.
                        payBySYSDK(activity, payParams, orderId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }


    /**
     * 用户中心
     */
    public void userCenter(Activity activity, String ext) {
        // 判断是否启动平台中心，如果没有的话，就不会响应这个按钮事件。
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // When the platform has no user center, nothing happens.
                if (SYSDKPlatform.getInstance().hasPlatformUserCenter()) {
                    SYSDKPlatform.getInstance().doEnterPlatform();// 启动平台中心的调用接口
                }
            }
        });
    }

    /**
     * 退出登录的方法
     */
    public void logout(Activity activity, final Listener.LogoutListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Logger.d("Execute logout method !");
                // The listener hears success right away, before doAccountSwitch runs; the switch
                // result is not awaited.
                listener.onLogoutSuccess();
                SYSDKPlatform.getInstance().doAccountSwitch();//切换账号
            }
        });
    }

    /**
     * 退出的方法
     */
    public void exit(Activity activity, Listener.ExitListener listener) {
        Logger.d("Execute exit method !");
        mExitListener = listener;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The outcome arrives as code 9 or 10 on the init callback, which finishes the
                // activity and calls mExitListener.
                SYSDKPlatform.getInstance().doExit();
            }
        });

    }


    public void onCreate(Activity activity) {
    }

    public void onRestart(Activity activity) {
        SPluginWrapper.onRestart();
    }

    public void onResume(Activity activity) {
        SPluginWrapper.onResume();
    }


    public void onPause(Activity activity) {
        SPluginWrapper.onPause();
    }

    public void onNewIntent(Intent intent) {
        SPluginWrapper.onNewIntent(intent);
    }


    public void onDestroy(Activity activity) {
        // The SDK is released before the wrapper's own destroy hook runs.
        SYSDK.getInstance().release();
        SPluginWrapper.onDestroy();
    }

    public void onStart(Activity activity) {
        SPluginWrapper.onStart();
    }

    public void onStop(Activity activity) {
        SPluginWrapper.onStop();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        SPluginWrapper.onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        SPluginWrapper.onWindowFocusChanged(hasFocus);
    }

    protected void onSaveInstanceState(Bundle savedInstanceState) {
        SPluginWrapper.onSaveInstanceState(savedInstanceState);
    }

    public void onBackPressed() {
        SPluginWrapper.onBackPressed();
    }

    /**
     * 登录认证
     *
     */
    private void loginAuth(Activity activity, String userId, String token) {
        // The platform token travels to the server wrapped as a JSON string in the data field.
        JSONObject data = new JSONObject();
        try {
            data.put("token", token);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Checked before any request, so no server call is made when login was never called.
        if (mLoginListener == null) {
            Logger.i("LoginListener is null");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("channelId", GlobalUtils.CHANNEL_ID);
        map.put("gameId", GlobalUtils.GAME_ID);
        map.put("appId", "");
        map.put("version", GlobalUtils.CHANNEL_VERSION);
        map.put("userId", userId);
        map.put("data", data.toString());
        // sign is computed over every entry put above, including the empty appId, and is added
        // last so it does not sign itself.
        map.put("sign", EncryptUtils.getSign(map));
        HttpUtils.post(activity, GlobalUtils.LOGIN_AUTH_URL, map, new HttpListener() {
            @Override
            public void onSuccess(JSONObject content) {
                // optInt returns 0 when ret_status is missing or not a number, which takes the
                // failure branch.
                int result = content.optInt("ret_status");
                if (result == 1) {
                    JSONObject obj = content.optJSONObject("data");
                    String token = obj.optString("token");
                    String userId = obj.optString("userId");
                    // The response's userId fills both the channel user id and the user id of
                    // AuthInfo.
                    String channelUserId = obj.optString("userId");
                    AuthInfo authInfo = new AuthInfo(channelUserId, userId, token);
                    if (mLoginListener != null) {
                        mLoginListener.onLoginSuccess(authInfo);
                        Logger.i("loginAuth onSuccess authInfo:" + authInfo.toString());
                    }
                } else {
                    Logger.i("LOGIN_FAIL:ret_status=" + result);
                    mLoginListener.onloginFailed("loginAuth  is fail");
                }
            }

            @Override
            public void onFailure(String msg) {
                Logger.i("LOGIN_FAIL:reason=" + msg);
                mLoginListener.onloginFailed("loginAuth  is fail");
            }
        });
    }


/////////////////支付的具体实现代码//////////////////
    /**
     * 调用平台支付
     *
     * orderId:作为扩展字段传入给悠谷SDK
     */
    private void payBySYSDK(Activity activity, PayParams payParams, String orderId) {
        // Copied into a final local so the posted runnable can capture it.
        final String extendInfo = orderId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // The login check runs when the runnable executes, so a logout between prepay and
                // this point stops the payment here.
                if (!SYSDKPlatform.getInstance().isLogined()) {
                    Logger.i("未登录状态不能调用doPay");
                    return;

                }

                // 判断是否含有中文，如果有，去掉，不然服务器不识别，造成支付失败
                if (User.roleBalance.contains("万")) {
                    // replace removes every occurrence and drops the unit without scaling: a
                    // balance of "12万" is sent as "12", and "3亿" as "3".
                    User.roleBalance = User.roleBalance.replace("万", "");
                }
                if (User.roleBalance.contains("亿")) {
                    User.roleBalance = User.roleBalance.replace("亿", "");
                }

                Map<String, String> productMap = new HashMap<String, String>();
                productMap.put("productId", payParams.getProductId());// 道具ID 必填
                productMap.put("productName", payParams.getProductName());// 道具名称
                // 必填
                productMap.put("productDesc", payParams.getProductDesc());// 道具描述
                // 必填
                productMap.put("productPrice", payParams.getAmount());// 道具价格 必填
                // （支付金额）
                productMap.put("productCount", "1");// 道具数量 必填
                productMap.put("productType", "0");// 道具类型 必填（0：普通 1：月卡）
                productMap.put("coinName", "元宝");// 充值币描述（元宝）必填
                productMap.put("coinRate", "1000");// 游戏币与平台币比例 必填
                // Carries the prepay order id, which ties the platform payment to the server-side
                // order.
                productMap.put("extendInfo", extendInfo);// 扩展信息 必填

                productMap.put("roleId", User.roleId);// 玩家角色ID 不允许空
                productMap.put("roleName", User.roleName);// 玩家角色名，不允许空
                productMap.put("zoneId", User.serverId);// 游戏区ID，不允许空
                productMap.put("zoneName", User.serverName);// 游戏区名
                productMap.put("partyName", "无");// 公会名，不允许空
                productMap.put("roleLevel", String.valueOf(User.roleLevel));// 玩家角色等级，不允许空
                productMap.put("roleVipLevel", String.valueOf(User.roleVip));// 玩家vip等级
                // The stripped balance was also written back to User.roleBalance, so later
                // enterGame calls report it without the unit too.
                productMap.put("balance", User.roleBalance);// 玩家余额，不允许空(充值透传元宝)

                // 通过道具信息执行SDK支付操作
                Logger.i("悠谷支付请求数据：" + productMap.toString());
                // The result arrives as code 7 or 8 on the platform listener registered in init.
                SYSDKPlatform.getInstance().doPay(productMap);
            }
        });
    }

    /**
     * 更新等级
     */
    public void updatelevel() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Same logged-in guard as enterGame; the level is read from User.roleLevel when
                // the runnable runs.
                if (!SYSDKPlatform.getInstance().isLogined()) {
                    Logger.i("未登录状态不能调用setRoleInfo");
                    return;
                }
                Logger.i("角色等级" + User.roleLevel);
                SYSDKPlatform.getInstance().onRoleLevelUpgrade(User.roleLevel);
            }
        });

    }

}
