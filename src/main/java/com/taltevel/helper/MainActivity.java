/*
 * Demo host activity that drives the SDK through PluginInterface. It initializes the SDK on
 * creation, forwards lifecycle events and activity results, and offers handlers for login, role
 * reporting, level update, payment, logout and exit. The back key goes to the SDK exit flow
 * instead of closing the activity. Most callbacks only log under the tag LK_demo.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.CreateRoleParams;
import com.taltevel.helper.model.EnterGameParams;
import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.model.RoleUpdateParams;
import com.taltevel.helper.utils.Logger;

import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Set in onCreate, and every later handler assumes it is non-null.
     */
    private PluginInterface mPluginInterface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.m648sy.cqzj.R.layout.activity_main);
        mPluginInterface =PluginInterface.getInstance();
        // Lifecycle is forwarded before init is requested.
        mPluginInterface.onCreate(this);
        InitParams initParams = new InitParams();
        // Only the game id is set on the init parameters.
        initParams.setGameId("2471");
        // This listener also receives logout and account-switch events, so those handlers live
        // here and not in the logout button.
        mPluginInterface.TALTEVELInit(this, initParams, new Listener.InitListener() {
            /**
             * If applicable, the user switches the account and logs in
             *
             * @param result
             */
            @Override
            public void onSwitchAccountSuccess(AuthInfo result) {
                Log.i("LK_demo","onSwitchAccountSuccess: "+result.toString());
            }

            /**
             * If applicable, the user switches the account and logs in
             *
             * @param msg
             */
            @Override
            public void onSwitchAccountFailed(String msg) {
                Log.i("LK_demo","onSwitchAccountFailed: "+msg);
            }

            @Override
            public void onLogoutSuccess() {
                Log.i("LK_demo","onLogoutSuccess"  );
            }

            @Override
            public void onInitSuccess(InitInfo result) {
                Log.i("LK_demo","onInitSuccess: "+result.toString());
            }

            @Override
            public void onInitFailed(String msg) {
                Log.i("LK_demo","onInitFailed: "+msg);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPluginInterface.onDestroy(this);
        Log.i("LK_demo","MainActivitys onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle override calls super first, then forwards to the SDK and logs.
        mPluginInterface.onPause(this);
        Log.i("LK_demo","MainActivitys onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPluginInterface.onResume(this);
        Log.i("LK_demo","MainActivitys onResume");
    }

    /**
     * The single View parameter matches the signature android:onClick handlers need. Starts a
     * common-type login whose callbacks are all empty, so login results are not acted on here.
     */
    public void login(View view){
        LoginParams loginParams = new LoginParams(LoginParams.LoginType.COMMON);
        Log.i("LK_demo","MainActivitys login");
        mPluginInterface.TALTEVELLogin(this, loginParams, new Listener.LoginListener() {
            @Override
            public void onLoginSuccess(AuthInfo result) {

            }

            @Override
            public void onLoginCancel() {

            }

            @Override
            public void onloginFailed(String msg) {

            }
        });
    }
    /**
     * Sends three reports in sequence with fixed sample values: role creation, game entry, then a
     * level update.
     */
    public void enterGame(View view){
        CreateRoleParams createRoleParams=new  CreateRoleParams( "1111111", "user@mail.example", "1222", "悠谷999", "12", "测试角色", 12312312L, "测试1");
        mPluginInterface.TALTEVELCreateRole(createRoleParams);
        EnterGameParams enterGameParams=new  EnterGameParams( "1111111","6712062", "11111", "悠谷999", "123123122", "测试角色", 111, 12L,1);
        mPluginInterface.TALTEVELEnterGame(enterGameParams);
        RoleUpdateParams roleUpdateParams=new  RoleUpdateParams( "12", "测试1",11,1, "0");
        mPluginInterface.TALTEVELUpdateLevel(roleUpdateParams);
    }
    public void updateLevel(View view){
        RoleUpdateParams roleUpdateParams=new  RoleUpdateParams( "12", "测试1",11,1, "0");
        mPluginInterface.TALTEVELUpdateLevel(roleUpdateParams);
    }


    public void pay(View view){
        // The try is needed because JSONObject.put declares the checked JSONException; any
        // exception here is only printed.
        try {
            JSONObject ext=new JSONObject();
            ext.put("productDesc","10元宝");
            ext.put("goodsNum","10");
            PayParams params=new PayParams("19.99","customInfo","diamonds","com.mhjz.game_6","倚天屠龙刀","1200");
            // Success logs the returned result; cancel and failure log one line each.
            mPluginInterface.TALTEVELPay(this, params, new Listener.PayListener() {
                @Override
                public void onPaySuccess(PayInfo result) {
                    Log.i("LK_demo","支付成功回调给游戏端，返回值: "+result.toString());
                }

                @Override
                public void onPayCancel() {
                    Log.i("LK_demo","onPayCancel:");
                }

                @Override
                public void onPayFailed(String msg) {
                    Log.i("LK_demo","onPayFailed: "+msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void logout(View view){
        // Logout results arrive here; the InitListener's onLogoutSuccess is a separate callback.
        mPluginInterface.TALTEVELLogout(this, "", new Listener.LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                Log.i("LK_demo","onLogoutSuccess:");
            }
        });
    }
    public void exit(View view){
        mPluginInterface.TALTEVELExit(this, new Listener.ExitListener() {
            @Override
            public void onExitSuccess() {

            }

            @Override
            public void onExitCancel() {

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("onActivityResult");
        // Passes every result on, whatever the request code, after the framework call.
        mPluginInterface.onActivityResult( requestCode,  resultCode,  data);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Logger.i("id:4");
        // Returning true consumes Back, so the default handler does not finish the activity.
        // Closing is left to the SDK exit flow, whose callbacks are empty here.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            mPluginInterface.TALTEVELExit(this, new Listener.ExitListener() {
                @Override
                public void onExitSuccess() {

                }

                @Override
                public void onExitCancel() {

                }
            });
            return true;
        }else {
            // Other keys keep their default handling.
            return super.onKeyDown(keyCode, keyEvent);
        }
    }
}
