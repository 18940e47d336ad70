/*
 * Shows the first login screen, which offers guest login, a switch to the account-login fragment,
 * or cancellation. Guest login reuses the guest account stored in the local database when it has
 * both a name and a password, and otherwise requests a new guest account from the server. Either
 * path runs on the shared thread pool. On success the account and its server token are saved
 * through LocalUserInfoUtil and the autoLogin preference is set, then message 1 is posted to the
 * owner activity's handler. On failure parseCode picks a hint and message 2 is posted.
 */
package com.taldatec.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.taldatec.account.db.DBManager;
import com.taldatec.account.db.UserInfo;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.account.utils.LocalUserInfoUtil;
import com.taldatec.account.utils.RSAUtils;
import com.taldatec.account.utils.RTools;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.Logger;
import com.taldatec.common.MD5;
import com.taldatec.common.PreferenceHelper;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.common.Utils;
import com.taldatec.platform.LKPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录主界面Fragment
 */
public class LoginMainFragment extends BaseFragment implements View.OnClickListener {
  /**
   * Holder idiom: the single instance is created when the holder class is first loaded, which is
   * on the first getInstance call, and the same fragment object is returned on every later call.
   */
  private static class LoginMainFragmentHolder {
    private static LoginMainFragment INSTANCE = new LoginMainFragment();
  }

  public static LoginMainFragment getInstance() {
    return LoginMainFragmentHolder.INSTANCE;
  }

  private ImageButton mUserLogin;
  private ImageButton mGuestLogin;
  private ImageButton mBtnClose;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(RTools.getLayout(ownerActivity, "lksdk_account_login_main_fragment"), null);
    View root = view.findViewWithTag("layout_login_panel");
    // The panel is forced to the width held in AppEnvironment.mUIWidth, and its height follows its
    // content.
    int width = AppEnvironment.mUIWidth;
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
    root.setLayoutParams(params);
    mGuestLogin = (ImageButton) view.findViewWithTag("btn_guest_login");
    mGuestLogin.setOnClickListener(this);
    mUserLogin = (ImageButton) view.findViewWithTag("btn_user_login");
    mUserLogin.setOnClickListener(this);
    mBtnClose = (ImageButton) view.findViewWithTag("btn_close");
    mBtnClose.setOnClickListener(this);
    return view;
  }

  @Override
  protected boolean onBackPressed() {
    return true;
  }

  @Override
  public void onClick(View view) {
    // Buttons are told apart by their view tag, which must match the tags looked up in
    // onCreateView.
    String tag = (String) view.getTag();
    if ("btn_guest_login".equals(tag)) {
      doTrialLogin();
    } else if ("btn_user_login".equals(tag)) {
      mBackHandledInterface.replaceFragment(this, UserLoginFrgament.getInstance());
    } else if ("btn_close".equals(tag)) {
      // The login listener is told about the cancel before the host activity finishes.
      LKPlatform.loginListener.onLoginCancel();
      ownerActivity.finish();
    }
  }

  /**
   * Shared with the background runnable in doTrialLogin, and replaced by a fresh object on each
   * guest-login click.
   */
  UserInfo userInfo;

  /**
   * 游客登录
   */
  private void doTrialLogin() {
    userInfo = new UserInfo();
    // User type 0 marks a guest account, and the same value is later passed to doLogin as the user
    // type.
    userInfo.setUserType(0);
    UserInfo userHistory = new DBManager(ownerActivity).queryTrialUser();
    if (userHistory != null) {
      userInfo.setUserName(userHistory.getUserName());
      // The database keeps the password Base64-encoded, so it is decoded here before doLogin sends
      // it.
      String base64_password = userHistory.getPassword();
      userInfo.setPassword(new String(Base64.decode(base64_password, Base64.DEFAULT)));
    }
    ThreadPoolManager.EXECUTOR.execute(new Runnable() {

      @Override
      public void run() {
        // The stored guest account is used only when both its name and password are non-empty;
        // otherwise guest asks the server for a new account.
        if (!TextUtils.isEmpty(userInfo.getUserName()) && !TextUtils.isEmpty(userInfo.getPassword())) {
          Logger.d("Use Local GuestInfo");
          // Guest logins always pass bind state 2.
          int code = doLogin(ownerActivity, userInfo.getUserName(), userInfo.getPassword(), 2, userInfo.getUserType());
          if (code != 1) {
            parseCode(code);
            ownerActivity.handler.obtainMessage(2).sendToTarget();
          } else {
            ownerActivity.handler.obtainMessage(1).sendToTarget();
          }
        } else {
          Logger.d("Local data not exsit GuestInfo");
          int code = guest();
          if (code != 1) {
            parseCode(code);
            ownerActivity.handler.obtainMessage(2).sendToTarget();
          } else {
            ownerActivity.handler.obtainMessage(1).sendToTarget();
          }
        }
      }
    });
  }

  /**
   * 申请游客账户
   */
  private int guest() {
    // Stays -1 when the response has no resultCode. It is also reset to -1 on any exception, such
    // as a request failure or unparsable JSON, so callers see a failure rather than a partial
    // result.
    int resultCode = -1;
    try {
      String gameId = AppEnvironment.getInstance().getAppId();
      String deviceId = Utils.id(getActivity());
      String diviceIP = Utils.getPhoneIp(getActivity().getApplicationContext());
      // The request key is the MD5 of the device IP followed by a fixed salt, and it is sent
      // together with the IP itself.
      String key = MD5.getMD5(diviceIP + "GUEST_KEY_SALT");
      String guest = LKAccountManager.getInstance().getGuestAccount(gameId, deviceId, diviceIP, key);
      JSONObject jsonObject = new JSONObject(guest);
      Logger.d("Obtian guest infomation: resultCode=" + jsonObject.optInt("resultCode", -1));
      if (jsonObject.has("resultCode")) {
        resultCode = jsonObject.getInt("resultCode");
      }
      if (resultCode == 1) {
        String username;
        String plain;
        if (jsonObject.has("password")) {
          username = jsonObject.getString("passport");
          String cipher = jsonObject.getString("password");
          // The server returns the password RSA-encrypted; it is decrypted so the plain text can
          // go into the UserInfo that is saved.
          plain = RSAUtils.decryptWithRSA(cipher);
        } else {
          username = jsonObject.getString("passport");
          String cipher = jsonObject.getString("password");
          plain = RSAUtils.decryptWithRSA(cipher);
        }
        Logger.i("Guest acount: " + username);
        UserInfo userInfo = new UserInfo(username, plain, 0, Utils.getNowTime());
        PreferenceHelper.setPreference(getActivity(), "autoLogin", "true");
        // The new guest account is saved with the token from the same response.
        LocalUserInfoUtil.getInstance().saveUserToLocalAndDB(ownerActivity, userInfo, true, jsonObject.getString("token"));
      }
    } catch (Exception e) {
      e.printStackTrace();
      resultCode = -1;
    }
    return resultCode;
  }

  
  private int doLogin(Context context, String account, String password, int bindState, int userType) {
    // If the request throws, userLogin stays empty, the JSONObject constructor then throws, that
    // JSONException is caught and 0 is returned. Since 0 is not 1, the caller treats it as a
    // failure and parseCode shows the generic login-failed toast.
    int resultCode = 0;
    String userLogin = "";
    try {
      userLogin = LKAccountManager.getInstance().userLogin(context, account, password, String.valueOf(userType));
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      JSONObject json = new JSONObject(userLogin);
      resultCode = Integer.parseInt(json.getString("resultCode"));
      if (1 == resultCode) {
        UserInfo userInfo = new UserInfo(account, password, userType, bindState, Utils.getNowTime());
        LocalUserInfoUtil.getInstance().saveUserToLocalAndDB(ownerActivity, userInfo, true, json.getString("token"));
        PreferenceHelper.setPreference(getActivity(), "autoLogin", "true");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return resultCode;
  }
 
  /**
   * Codes -1406 and -1402 get their own toasts. Codes -1202, -1308 and -1010 have no break, so
   * each runs the log lines below it and then the default toast: -1202 logs all three messages,
   * -1308 logs two and -1010 logs one. Code 1 only logs success.
   */
  private void parseCode(int code) {
    switch (code) {
    case -1406:
      HintHelper.showToast(getActivity(), "lksdk_account_not_exist");
      break;
    case -1402:
      HintHelper.showToast(getActivity(), "lksdk_password_error_please_input_again");
      break;
    case -1202:
      Logger.e("Account is invalid !");
    case -1308:
      Logger.e("Password base64 error !");
    case -1010:
      Logger.e("Server decrypt failed !");
    default:
      HintHelper.showToast(getActivity(), "lksdk_login_failed");
      break;
    case 1:
      Logger.i("Login success !");
      break;
    }
  }
}
