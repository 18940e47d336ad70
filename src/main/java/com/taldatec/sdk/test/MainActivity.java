/*
 * Sample host activity that exercises the SDK. It builds its buttons from a layout looked up by
 * name, finds them by view tag, calls LKInit in onCreate and maps each button to login, pay, user
 * center, logout or quit. It forwards onActivityResult to LKPlatform.handleActivityResult so login
 * results reach the listeners, turns the back key into the quit dialog, and passes onResume,
 * onPause and onDestroy to the SDK so the floating bar follows this activity's lifecycle.
 */
package com.taldatec.sdk.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.taldatec.platform.LKListener;
import com.taldatec.platform.LKPlatform;

public class MainActivity extends Activity {
    protected static final String TAG = "LK_Platform";
    protected final int INIT = 1;
    protected final int LOGIN = 1;
    protected final int PAY = 1;
    protected final int LOGOUT = 1;
    private Button mLogin;
    private Button mBuy;
    private Button mUserCenter;
    private Button mLogout;
    private Button mExit;

    private Button mEnterGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id comes from getIdentifier by name rather than a generated resource
        // constant, so the layout must be named activity_main in this package.
        View view = LayoutInflater.from(this).inflate(getResources().getIdentifier("activity_main", "layout", getPackageName()), null);
        setContentView(view);

        // Buttons are found by tag strings, which must match both the layout and the tags tested
        // in the click listener.
        mLogin = (Button) view.findViewWithTag("loginButton");
        mBuy = (Button) view.findViewWithTag("buyButton");
        mUserCenter = (Button) view.findViewWithTag("usercenterButton");
        mLogout = (Button) view.findViewWithTag("logoutButton");
        mExit = (Button) view.findViewWithTag("exitButton");
        mEnterGame = (Button) view.findViewWithTag("enterGame");

        // All six buttons share one listener that tells them apart by tag.
        mLogin.setOnClickListener(listener);
        mBuy.setOnClickListener(listener);
        mUserCenter.setOnClickListener(listener);
        mLogout.setOnClickListener(listener);
        mExit.setOnClickListener(listener);
        mEnterGame.setOnClickListener(listener);

        /**
         *灵控sdk初始化接口
         */
        init();
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags are compared as strings; the tag on each registered button is non-null because
            // the button was found by it.
            if(v.getTag().equals("loginButton")){
                /**
                 *灵控sdk登陆接口
                 */
                login();
            }else if(v.getTag().equals("buyButton")){
                /**
                 *灵控sdk购买接口
                 */
                pay();
            }else if(v.getTag().equals("usercenterButton")){
                // The user center is called inline because it needs only this activity; it shows a
                // toast when not logged in.
                LKPlatform.LKUserCenter(MainActivity.this);

            }else if(v.getTag().equals("logoutButton")){
                /**
                 *灵控sdk登出接口
                 */
                logout();
            }else if(v.getTag().equals("exitButton")){
                /**
                 *灵控sdk退出接口
                 */
                exit();
            }else if(v.getTag().equals("enterGame")){

            }

        }
    };

    /**
     * 初始化
     */
    private void init() {
        // "155" is passed as appId; an empty value would make LKInit throw.
        LKPlatform.LKInit(this, "155", new LKListener.LKInitListener() {

            // Switch-account and logout results reach this init listener through
            // handleActivityResult, not through the login listener.
            public void onSwitchAccountSuccess(String result) {
                Log.d(TAG, "onSwitchAccountSuccess -> result=" + result);
            }

            public void onSwitchAccountFailed(int code) {
                Log.d(TAG, "onSwitchAccountFailed -> code=" + code);
            }

            public void onLogoutFinish() {
                Log.d(TAG, "LKInitListener onLogoutFinish");
            }

            public void onInitFinish() {
                Log.d(TAG, "LKInitListener onInitFinish");
            }

            public void onInitFailed() {
                Log.d(TAG, "LKInitListener onInitFailed");
            }
        });
    }

    /**
     * 登录
     */
    private void login() {
        // A new listener replaces the one LKPlatform kept from any earlier login.
        LKPlatform.LKLogin(MainActivity.this, new LKListener.LKLoginListener() {

            public void onLoginSuccess(String result) {
                Log.d(TAG, "onLoginSuccess -> result=" + result);
            }

            public void onLoginFailed() {
                Log.d(TAG, "onLoginFailed");
            }

            @Override
            public void onLoginCancel() {
                Log.d(TAG, "onLoginCancel");
            }
        });
    }

    /**
     * 支付
     */
    private void pay() {

        // Amount 1 is nonzero and the product name is non-empty, so LKPayment opens the payment
        // activity; "115001" is passed as the server id.
        LKPlatform.LKPayment(MainActivity.this,1,"10元宝","115001",
                "customInfo",new LKListener.LKPayListener() {
            @Override
            public void onPaySuccess(String result) {
                Log.d(TAG,"onPaySuccess -> result="+result);
            }

            @Override
            public void onPayFailed() {
                Log.d(TAG,"onPayFailed");
            }

            @Override
            public void onPayCancel() {
                Log.d(TAG,"onPayCancel");
            }

        });
    }

    /**
     * 登出
     */
    private void logout() {
        LKPlatform.LKLogout(MainActivity.this, new LKListener.LKLogoutListener() {

            public void onLogout() {
                Log.d(TAG, "LKLogout onLogout");
            }

        });
    }

    /**
     * 退出游戏
     */
    private void exit() {
        // LKQuit clears the login flag before calling onQuit, and System.exit(0) then ends the
        // whole process.
        LKPlatform.LKQuit(this, new LKListener.LKQuitListener() {
            @Override
            public void onQuit() {
                Log.d(TAG, "LKQuitListener onQuit");
                System.exit(0);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "LKQuitListener onCancel");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Without this forwarding, login, logout and switch-account results from the account
        // activity would never reach the listeners.
        LKPlatform.handleActivityResult(requestCode,resultCode,data);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 means holding the back key opens only one quit dialog. The back key
        // is consumed here, so the quit dialog decides whether the activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Log.i(TAG, " click back key");
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called after the superclass so the bar resumes only once this activity is resumed.
        LKPlatform.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the floating bar together with this activity while logged in.
        LKPlatform.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the floating bar when this activity is destroyed, whether or not a user is
        // logged in.
        LKPlatform.onDestroy();
    }
}
