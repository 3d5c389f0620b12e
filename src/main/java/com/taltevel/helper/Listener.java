/*
 * Groups the callback interfaces through which SDK calls report their outcomes: init, login,
 * logout, pay and exit results, plus single-purpose results for notch and device queries, sharing,
 * account closing, game update and phone checks.
 */
package com.taltevel.helper;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;

public class Listener {
    /**
     * Besides the init result, this listener receives logout and account-switch notifications, so
     * the object passed at init handles those too.
     */
    public interface InitListener {
        /**
         * 初始化成功后回调接口
         *
         * @param result
         */
        void onInitSuccess(InitInfo result);

        /**
         * 初始化失败后的回调接口
         *
         * @param msg
         */
        void onInitFailed(String msg);

        /**
         * 登出完成后的回调接口
         */
        void onLogoutSuccess();

        /**
         * If applicable, the user switches the account and logs in
         *
         *
         * @param result
         */
        void onSwitchAccountSuccess(AuthInfo result);

        /**
         * If applicable, the user switches the account and logs in
         *
         *
         * @param msg
         */
        void onSwitchAccountFailed(String msg);

    }

    public interface LoginListener {
        /**
         * 登录成功后回调接口
         *
         * @param result
         */
        void onLoginSuccess(AuthInfo result);

        /**
         * 取消登录回调接口
         */
        void onLoginCancel();

        /**
         * 登录失败后回调接口
         *
         * @param msg
         */
        void onloginFailed(String msg);
    }

    /**
     * Passed to TALTEVELLogout; separate from InitListener.onLogoutSuccess.
     */
    public interface LogoutListener {
        /**
         * 登出成功后的回调接口
         *
         *
         */
        void onLogoutSuccess();
    }

    public interface PayListener {
        /**
         * 支付成功后的回调接口
         *
         * @param result
         */
        void onPaySuccess(PayInfo result);

        /**
         * 支付取消后的回调接口
         */
        void onPayCancel();

        /**
         * 支付失败后的回调接口
         */
        void onPayFailed(String msg);
    }

    public interface ExitListener {
        /**
         * 退出SDK成功后回调
         *
         */
        void onExitSuccess();

        /**
         * 取消退出回调
         */
        void onExitCancel();
    }

    /**
     * Result of TALTEVELHasNotchInScreen; success carries the answer as a Boolean.
     */
    public interface HasNotchInScreenListener{
        void onHasNotchInScreenSuccess(Boolean result);

        void onHasNotchInScreenFailed();
    }

    /**
     * Result of TALTEVELGetDevicedId; success carries the value as a string.
     */
    public interface HasGetDiveced{
        void onHasGetDivecedSuccess(String result);

        void onHasGetDivecedFailed();
    }

    /**
     * Result of TALTEVELGetDevicedModel; success carries the value as a string.
     */
    public interface HasGetDivecedModel{
        void onHasGetDivecedModelSuccess(String result);

        void onHasGetDivecedModelFailed();
    }
    /**
     * Result of TALTEVELGetShareImage; none of its callbacks carries data.
     */
    public interface ShareImgeListener{
        void onShareImageSuccess();
        void onShareImageCancel();
        void onShareImageFailed();
    }
    /**
     * Result of TALTEVELCloseAccount.
     */
    public interface CloseAccountListener{
        void onCloseSuccess();
        void onCloseFailed();
    }

    /**
     * Passed to TALTEVELUpdateGame; only cancellation is reported.
     */
    public interface updateGameListener{
        void onCancel();
    }

    /**
     * Result of TALTEVELCheckPhone; both outcomes carry a message.
     */
    public interface checkPhoneListener{
        void onSuccess(String msg);
        void onFailed(String msg);
    }

    /**
     * Result of TALTEVELBindPhone; only failure carries a message.
     */
    public interface bindPhoneListener{
        void onSuccess();
        void onFaild(String msg);
    }

    /**
     * Result of TALTEVELValiCodePhone; neither outcome carries data.
     */
    public interface valiCodePhoneListener{
        void onSuccess();
        void onFaild();
    }

    public interface showBarListener{
        void onSuccess(String msg);
    }
}
