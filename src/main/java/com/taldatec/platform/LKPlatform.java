/*
 * Static entry points a host game calls to drive an account and payment SDK. LKInit stores the
 * activity and init listener, records the app id and screen metrics, and loads public keys.
 * LKLogin and the user-center, bind-phone and forum calls open the account activity with request
 * code 1; the host must pass that result to handleActivityResult, which hands it to the stored
 * login or init listener. LKPayment passes the order to the payment activity through static
 * TradeInfo fields, LKLogout clears the shared login state in AppEnvironment, and the lifecycle
 * methods forward to the floating bar when one is set. All state is static, so LKInit must run
 * before the calls that read mActivity or initListener.
 */
package com.taldatec.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.taldatec.account.LKAccountActivity;
import com.taldatec.account.LeaveDialog;
import com.taldatec.account.usercenter.BindPhoneFragment;
import com.taldatec.account.usercenter.ForumFragment;
import com.taldatec.account.usercenter.UCenterFragment;
import com.taldatec.account.utils.AccountIntentService;
import com.taldatec.account.utils.RSAUtils;
import com.taldatec.account.widget.NewLKFloatingBar;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.Logger;
import com.taldatec.common.PreferenceHelper;
import com.taldatec.pay.TaldaTecPayActivity;
import com.taldatec.pay.bean.TradeInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供给游戏调用的API接口类
 */
public class LKPlatform {
    /**
     * Assigned outside this class; every method here checks it for null before use, so the
     * floating-bar calls do nothing until it is set.
     */
    public static NewLKFloatingBar newLKFloatingBar;

    /**
     * Kept from the last LKLogin call and used by handleActivityResult for login success and
     * failure, so LKLogin must have run before those results arrive.
     */
    public static LKListener.LKLoginListener loginListener;

    /**
     * Stored by LKInit and used by handleActivityResult for the logout and switch-account results.
     */
    private static LKListener.LKInitListener initListener;
    /**
     * Stored by LKInit; LKForum launches from this activity, so LKForum needs LKInit to have run
     * first.
     */
    private static Activity mActivity;


    /**
     * SDK初始化
     *
     * @param activity 当前分页Activity
     * @param appId    灵控平台提供的游戏ID（平台对应游戏ID，由平台提供）
     * @param listener 初始化接口的回调
     */
    public static void LKInit(Activity activity, String appId, LKListener.LKInitListener listener) {

        // An empty appId is refused with an exception; nothing is stored and no callback fires.
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("AppId is empty !");
        } else {
            // The activity and listener are stored first because the display lookup below reads
            // mActivity and later results go to initListener.
            mActivity = activity;
            initListener = listener;
            AppEnvironment.getInstance().setAppId(appId);
            AppEnvironment.initConfig(activity);
            Logger.d("isDebug=" + AppEnvironment.getConfig().isDebug());
            // Starts the account service with the getAccountByMac action; startService returns at
            // once, so onInitFinish below is called without waiting for that work.
            activity.startService(new Intent(activity, AccountIntentService.class).setAction("getAccountByMac"));
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // Screen size and orientation are read once into static fields; nothing in this class
            // updates them after a rotation.
            AppEnvironment.screenHeight = dm.heightPixels;
            AppEnvironment.screenWidth = dm.widthPixels;
            AppEnvironment.orientation = mActivity.getResources().getConfiguration().orientation;
            // The built-in key is loaded first, and the key held in AppEnvironment.rsaPublicKey is
            // loaded after it only when that field is set.
            RSAUtils.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC0kGMyi0cqxSqlECeXvz6IYlnMSc7RxAfm2cr2Y/h56++uhhr0G1osk+IFgRmTIfLMnv2mKv9bGqO3DV0TTL0UOODq+Q8ewcm0BXQy3KI2J2XAWSSD6Zi7BdYF4CHdmWWkawZqvY01Nw7B2JD4k78sjl0P20QYQrsgnX0jtnyPZQIDAQAB");
            if (AppEnvironment.rsaPublicKey != null) {
                RSAUtils.loadPublicKey(AppEnvironment.rsaPublicKey);
            }
            // onInitFinish is called synchronously on the caller's thread; this method never calls
            // onInitFailed.
            listener.onInitFinish();
        }


    }


    /**
     * 登录接口
     *
     * @param activity 当前分页Activity
     * @param listener 登录接口的回调
     */
    public static void LKLogin(Activity activity, LKListener.LKLoginListener listener) {
        // A null listener returns early after a log line, so no login screen opens and
        // loginListener keeps its previous value.
        if (listener == null) {
            Logger.d("LKLoginListener should not be null");
            return;
        }
        loginListener = listener;

        Intent intent = new Intent();
        intent.setClass(activity, LKAccountActivity.class);
        // Request code 1 is the only code handleActivityResult handles, so the host's
        // onActivityResult must forward this result there.
        activity.startActivityForResult(intent, 1);
    }


    /**
     * 注销接口
     *
     * @param activity 当前分页Activity
     * @param listener 注销登录接口的回调
     */
    public static void LKLogout(Activity activity, LKListener.LKLogoutListener listener) {
        // Turning off autoLogin and clearing the login flag, token and user info makes isLogin
        // false, so showFloat, onResume, onPause and the user-center calls stop acting until the
        // next login.
        PreferenceHelper.setPreference(activity, "autoLogin", "false");
        AppEnvironment.getInstance().setLogin(false);
        AppEnvironment.getInstance().setToken("");
        AppEnvironment.getInstance().setUserInfo(null);
        // The bar is hidden by a runnable posted to the main thread, so onLogout below can run
        // before the bar is actually hidden.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (newLKFloatingBar != null) {
                    newLKFloatingBar.hide();
                }

            }
        });
        if (listener != null) {
            listener.onLogout();
        }

    }


    /**
     * 支付接口
     *
     * @param activity    当前分页Activity
     * @param amount      支付金额
     * @param productName 商品名
     * @param serverId    游戏接入平台时，提供的serverId
     * @param customInfo  自定义信息
     * @param listener    支付回调
     */
    public static void LKPayment(Activity activity, int amount, String productName,
                                 String serverId, String customInfo, LKListener.LKPayListener listener) {
        Logger.d("moneyAmount=" + amount + ", productName=" + productName + ", serverId=" + serverId + ", customInfo=" + customInfo);
        // Only a zero amount or an empty product name is refused, and then no listener method is
        // called. Example: amount 1 with product "10元宝" passes.
        if (amount != 0 && !TextUtils.isEmpty(productName)) {
            // The order travels to the payment activity in static TradeInfo fields rather than
            // intent extras, so a second call overwrites the first order's values.
            TradeInfo.mAmount = amount;
            TradeInfo.mProductName = productName;
            TradeInfo.mServerId = serverId;
            TradeInfo.mCustomInfo = customInfo;
            TradeInfo.mPayListener = listener;
            // With a null activity the TradeInfo fields are still set, but no payment screen
            // opens.
            if (activity != null) {
                activity.startActivity(new Intent(activity, TaldaTecPayActivity.class));
            }

        }


    }


    /**
     * 退出接口
     *
     * @param context  当前activity
     * @param listener 退出接口的回调
     */
    public static void LKQuit(Context context, final LKListener.LKQuitListener listener) {

        Logger.d("config=" + AppEnvironment.getConfig().toString());
        // Confirming clears the login flag before onQuit, so onResume and onPause no longer touch
        // the floating bar during shutdown; cancelling only forwards to onCancel.
        LeaveDialog leaveDialog = new LeaveDialog(context, new LeaveDialog.onLeaveListener() {
            @Override
            public void onConfirm() {
                AppEnvironment.getInstance().setLogin(false);
                listener.onQuit();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });

        leaveDialog.show();

    }

    /**
     * Set by the first showFloat call and never cleared in this class, so only that first call can
     * show the bar.
     */
    public static boolean mIsFirstInitFloatBtn;

    /**
     * Only request code 1 is handled. The result code picks the listener: 1 (LOGIN_SUCCESS) and 2
     * (LOGIN_FAILED) go to loginListener, 3 (LOGOUT) and 13 (SWITCH_ACCOUNT) go to initListener,
     * and any other result code calls nothing.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        JSONObject json = null;

        switch (requestCode) {

            case 1:
                if (resultCode == LKListener.LKLoginListener.LOGIN_SUCCESS) {
                    Logger.d("SDK Login Success");
                    json = new JSONObject();
                    try {

                        // Game id and user name are copied into TradeInfo so later payments carry
                        // the logged-in user. The listener receives JSON whose uid is the user
                        // name, e.g. {"uid":"name","token":"t"}.
                        TradeInfo.mGameId = AppEnvironment.getInstance().getAppId();
                        TradeInfo.mUserName = AppEnvironment.getInstance().getUserInfo().getUserName();
                        json.put("uid", TradeInfo.mUserName);
                        json.put("token", AppEnvironment.getInstance().getToken());
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    // The login flag is set before the callback, so the game can call showFloat
                    // from inside onLoginSuccess.
                    AppEnvironment.getInstance().setLogin(true);
                    loginListener.onLoginSuccess(json.toString());
                } else if (resultCode == LKListener.LKLoginListener.LOGIN_FAILED) {
                    loginListener.onLoginFailed();
                } else if (resultCode == LKListener.LKInitListener.LOGOUT) {
                    initListener.onLogoutFinish();
                } else if (resultCode == LKListener.LKInitListener.SWITCH_ACCOUNT) {
                    Logger.d("SDK switch account Success");
                    json = new JSONObject();
                    try {

                        // Same steps as login success, but the JSON goes to onSwitchAccountSuccess
                        // on the init listener.
                        TradeInfo.mGameId = AppEnvironment.getInstance().getAppId();
                        TradeInfo.mUserName = AppEnvironment.getInstance().getUserInfo().getUserName();
                        json.put("uid", TradeInfo.mUserName);
                        json.put("token", AppEnvironment.getInstance().getToken());
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    AppEnvironment.getInstance().setLogin(true);
                    initListener.onSwitchAccountSuccess(json.toString());
                }
                break;
        }

    }

    public static boolean isShowing() {
        return newLKFloatingBar != null && newLKFloatingBar.isShowing();
    }

    /**
     * Showing needs the login flag, the config's float setting and a bar instance. The first-call
     * flag is set before these checks, so this must be called after login succeeds.
     */
    public static void showFloat() {
        if (!mIsFirstInitFloatBtn) {
            mIsFirstInitFloatBtn = true;
            if (AppEnvironment.getInstance().isLogin() && AppEnvironment.getConfig().isShowFloat() && newLKFloatingBar != null) {
                newLKFloatingBar.show();
            } else {
                Logger.d("Please call login after call showFloat !");
            }
        }
    }

    public static void hideFloat() {
        if (newLKFloatingBar != null) {
            newLKFloatingBar.hide();
        }
    }

    public static void onResume() {
        // Resumes the bar only when logged in, a bar exists and the config allows the float; the
        // same conditions showFloat uses.
        if (AppEnvironment.getInstance().isLogin() && newLKFloatingBar != null && AppEnvironment.getConfig().isShowFloat()) {
            newLKFloatingBar.onResume();
        }
    }

    /**
     * Pauses the bar only while logged in, whereas onDestroy below acts whenever a bar exists.
     */
    public static void onPause() {
        if (newLKFloatingBar != null) {
            if (AppEnvironment.getInstance().isLogin()) {
                newLKFloatingBar.onPause();
            }
        }
    }

    public static void onDestroy() {

        if (newLKFloatingBar != null) {
            newLKFloatingBar.onDestroy();
        }

    }

    /**
     * The action extra names the fragment class to open. Request code 1 routes its result through
     * handleActivityResult like a login; when not logged in, a toast with the given string key is
     * shown instead.
     */
    public static void LKUserCenter(Activity activity) {
        if (AppEnvironment.getInstance().isLogin()) {
            Intent intent = new Intent(activity, LKAccountActivity.class);
            intent.putExtra("action", UCenterFragment.class.getSimpleName());
            activity.startActivityForResult(intent, 1);
        } else {
            HintHelper.showToast(activity, "lksdk_please_login_after_operate");
        }

    }

    public static void LKBindPhone(Activity activity) {
        if (AppEnvironment.getInstance().isLogin()) {
            Intent intent = new Intent(activity, LKAccountActivity.class);
            intent.putExtra("action", BindPhoneFragment.class.getSimpleName());
            activity.startActivityForResult(intent, 1);
        } else {
            HintHelper.showToast(activity, "lksdk_please_login_after_operate");
        }
    }

    /**
     * Unlike the two calls above it takes no activity and launches from the one stored by LKInit.
     */
    public static void LKForum() {
        if (AppEnvironment.getInstance().isLogin()) {
            Intent intent = new Intent(mActivity, LKAccountActivity.class);
            intent.putExtra("action", ForumFragment.class.getSimpleName());
            mActivity.startActivityForResult(intent, 1);
        } else {
            HintHelper.showToast(mActivity, "lksdk_please_login_after_operate");
        }
    }

    public static String getVersion() {
        return AppEnvironment.getInstance().version;
    }

}
