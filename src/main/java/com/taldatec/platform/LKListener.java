package com.taldatec.platform;

public class LKListener {

    /**
     * The listener passed to LKInit is kept and later receives logout and switch-account results
     * from handleActivityResult, not only init results.
     */
    public static interface LKInitListener {
        /**
         * 初始化完成
         */
        void onInitFinish();

        /**
         * 初始化失败
         */
        void onInitFailed();

        /**
         * 注销登录完成
         */
        void onLogoutFinish();

        /**
         * Result code compared with resultCode for request code 1 in handleActivityResult, where
         * it leads to onLogoutFinish.
         */
        int LOGOUT = 3;

        /**
         * 切换账号成功
         *
         * @param result 包含 "uid" 和 "token" 的JSON字符串
         */
        void onSwitchAccountSuccess(String result);

        /**
         * 切换账号失败，根据返回码判断
         *
         * @param errorCode
         */
        void onSwitchAccountFailed(int errorCode);

        /**
         * Result code for a switched account, delivered to the init listener rather than the login
         * listener.
         */
        int SWITCH_ACCOUNT = 13;

    }

    /**
     * 登录监听接口
     */
    public static interface LKLoginListener {


        /**
         * 登录成功回调接口
         *
         * @param result 包含 "uid" 和 "token" 的JSON字符串
         */
        void onLoginSuccess(String result);

        /**
         * 登录失败回调接口
         */
        void onLoginFailed();


        /*
         * 取消登录回调
         */
        void onLoginCancel();

        /**
         * LOGIN_SUCCESS and LOGIN_FAILED are the result codes handleActivityResult maps to
         * onLoginSuccess and onLoginFailed.
         */
        int LOGIN_SUCCESS = 1;
        int LOGIN_FAILED = 2;


    }

    /**
     * 注销登录监听接口
     */
    public static interface LKLogoutListener {

        /**
         * 注销成功回调接口
         */
        void onLogout();
    }


    /**
     * 支付回调接口
     */
    public static interface LKPayListener {


        /**
         * 支付成功接口
         *
         * @param result 支付结果
         */
        void onPaySuccess(String result);

        /**
         * 支付失败回调接口
         */
        void onPayFailed();


        void onPayCancel();
    }


    /**
     * 退出监听接口
     */
    public static interface LKQuitListener {

        /**
         * 点击退出游戏
         */
        void onQuit();

        /**
         * 点击取消退出
         */
        void onCancel();
    }

}
