/*
 * Account-and-password login screen. The form is prefilled from the user info held in
 * AppEnvironment, or else from the last account in the local database with its Base64 password
 * decoded. A history button toggles a popup list of stored accounts, and picking one fills both
 * fields. Login checks the name, the password and the network on the UI thread, then runs doLogin
 * on the shared thread pool and posts message 1 on success or 2 on failure to the owner activity's
 * handler. Find-password first asks the server whether the account has a bound phone, and opens
 * FindPWDFragment only if it does.
 */
package com.taldatec.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.taldatec.account.db.DBManager;
import com.taldatec.account.db.UserInfo;
import com.taldatec.account.utils.AccountAdapter;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.account.utils.LocalUserInfoUtil;
import com.taldatec.account.utils.RTools;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.Logger;
import com.taldatec.common.PreferenceHelper;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.common.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginFrgament extends BaseFragment implements View.OnClickListener {

  /**
   * Holder idiom: the instance is built on the first getInstance call, and the same fragment
   * object is reused on every later call.
   */
  private static final class UserLoginFrgamentHolder {
    private static UserLoginFrgament INSTANCE = new UserLoginFrgament();
  }

  public static UserLoginFrgament getInstance() {
    return UserLoginFrgamentHolder.INSTANCE;
  }

  private ImageButton deleteImgBtn;
  private EditText accountEdt;
  private EditText passwordEdt;
  private LinearLayout root;
  private ViewGroup acountLayout;
  /**
   * Screen position of the account row, filled once in onStart.
   */
  private int locations[];
  /**
   * Null when no history popup exists. Each dismissal resets it, so the next arrow click rebuilds
   * the list from the database.
   */
  private PopupWindow popupWindow;

  /**
   * Private, so getInstance is the only way to obtain the fragment.
   */
  private UserLoginFrgament() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // 获得ContentView
    View view = inflater.inflate(RTools.getLayout(ownerActivity, "lksdk_account_login_fragment"), null);
    root = (LinearLayout) view.findViewWithTag("layout_login_panel");
    // 监听布局变化,检查选择账号框是否显示
    root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
          int oldRight, int oldBottom) {
        if (popupWindow != null) {
          popupWindow.isShowing();
        }
      }
    });
    int width = AppEnvironment.mUIWidth;
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
    root.setLayoutParams(params);
    // 初始化视图
    acountLayout = (ViewGroup) view.findViewWithTag("layout_login_uid");
    accountEdt = (EditText) view.findViewWithTag("edt_login_uid");
    passwordEdt = (EditText) view.findViewWithTag("edt_login_pwd");
    deleteImgBtn = (ImageButton) view.findViewWithTag("imgbtn_login_arrow");
    deleteImgBtn.setOnClickListener(this);
    view.findViewWithTag("tv_find_pwd").setOnClickListener(this);
    view.findViewWithTag("btn_register").setOnClickListener(this);
    view.findViewWithTag("btn_login").setOnClickListener(this);
    view.findViewWithTag("btn_back").setOnClickListener(this);
    view.findViewWithTag("btn_close").setOnClickListener(this);
    // 添加账号和密码
    if (!TextUtils.isEmpty(AppEnvironment.getInstance().getUserInfo().getUserName()) && !TextUtils.isEmpty(AppEnvironment.getInstance().getUserInfo().getPassword())) {
      accountEdt.setText(AppEnvironment.getInstance().getUserInfo().getUserName());
      passwordEdt.setText(AppEnvironment.getInstance().getUserInfo().getPassword());
    } else {
      DBManager dbManager = new DBManager(getActivity());
      UserInfo userInfo = dbManager.queryLastTimeLKUser();
      if (userInfo != null) {
        accountEdt.setText(userInfo.getUserName());
        // Stored passwords are Base64-encoded, so they are decoded before display.
        String plian_password = new String(Base64.decode(userInfo.getPassword(), Base64.DEFAULT));
        passwordEdt.setText(plian_password);
      }
    }
    return view;
  }

  @Override
  public void onClick(final View v) {
    String tag = (String) v.getTag();
    if ("imgbtn_login_arrow".equals(tag)) {
      handleHistoryAccount();
    } else if ("tv_find_pwd".equals(tag)) {
      doFindPwd();
    } else if ("btn_register".equals(tag)) {
      mBackHandledInterface.replaceFragment(this, RegisterFragment.getInstance());
    } else if ("btn_login".equals(tag)) {
      startLogin();
    } else if ("btn_back".equals(tag)) {
      // Back returns to the main login screen through the owner activity's replaceFragment, while
      // register goes through mBackHandledInterface.
      ownerActivity.replaceFragment(getInstance(), LoginMainFragment.getInstance());
    } else if ("btn_close".equals(tag)) {
      // Close does not cancel at once; it opens a confirmation dialog with the tag and the
      // localized confirmation text.
      HintHelper.showDialogNotifyLoginCancel(ownerActivity, tag, ownerActivity.getResources().getString(RTools.getString(ownerActivity, "lksdk_sure_cancel_login")));
    }
  }

  private void handleHistoryAccount() {
    // History is read again from the database on every click, even when an existing popup is only
    // toggled.
    final List<UserInfo> queryUserBean = new DBManager(getActivity()).queryAllLKUserHistory();
    final AccountAdapter adapter = new AccountAdapter(getActivity(), queryUserBean, accountEdt);
    if (popupWindow == null) {
      int width = acountLayout.getWidth();
      int height = acountLayout.getHeight();
      View view = getActivity().getLayoutInflater().inflate(RTools.getLayout(getActivity(), "lksdk_account_login_accounts_list"), null);
      ListView listView = (ListView) view.findViewWithTag("lv_accounts_list");
      listView.setAdapter(adapter);
      // Popup height is the account row height times the number of accounts, capped at three rows.
      // With a 120-pixel row, one account gives 120, two give 240 and five give 360. With no
      // history a toast is shown and popupWindow stays null.
      switch (queryUserBean.size()) {
      case 0:
        Logger.d("Not find history account !");
        HintHelper.showToast(getActivity(), "lksdk_device_without_history_account");
        return;
      case 1:
        popupWindow = new PopupWindow(view, width, height);
        break;
      case 2:
        popupWindow = new PopupWindow(view, width, height * 2);
        break;
      default:
        popupWindow = new PopupWindow(view, width, height * 3);
        break;
      }
      popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      popupWindow.setOutsideTouchable(true);
      popupWindow.setFocusable(true);
      // A touch that reaches the content view closes the popup and clears the field, so the next
      // click builds a new one.
      popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          popupWindow.setFocusable(false);
          popupWindow.dismiss();
          popupWindow = null;
          return true;
        }
      });
      // A key event on the list closes the popup.
      listView.setOnKeyListener(new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          popupWindow.dismiss();
          popupWindow = null;
          return true;
        }
      });
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Copies the chosen entry's name and decoded password into the form, then closes the
          // popup.
          accountEdt.setText(queryUserBean.get(position).getUserName());
          passwordEdt.setText(new String(Base64.decode(queryUserBean.get(position).getPassword(), Base64.DEFAULT)));
          adapter.notifyDataSetChanged();
          popupWindow.dismiss();
          popupWindow = null;
        }
      });
      // The y offset is the row height divided by three, rounded down, then times four. A
      // 100-pixel row gives 33 * 4 = 132 pixels below the centre.
      popupWindow.showAtLocation(acountLayout, Gravity.CENTER, 0, (acountLayout.getHeight() / 3) * 4);
    } else if (!popupWindow.isShowing()) {
      popupWindow.showAtLocation(acountLayout, Gravity.CENTER, 0, (acountLayout.getHeight() / 3) * 4);
    } else if (popupWindow.isShowing()) {
      popupWindow.dismiss();
      popupWindow = null;
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // The null check makes the location capture happen only on the first start of this singleton
    // fragment.
    if (locations == null) {
      locations = new int[2];
      acountLayout.getLocationOnScreen(locations);
    }
  }

  private void startLogin() {
    LKAccountActivity accountActivity = (LKAccountActivity) getActivity();
    String passportName = accountEdt.getText().toString();
    String password = passwordEdt.getText().toString();
    // Checks run in order and stop at the first failure: account name format, then password
    // format, then network. A non-empty message means the check failed.
    String errMsg = Utils.isPassportName(getActivity(), passportName);
    if (!TextUtils.isEmpty(errMsg)) {
      Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
      return;
    }
    errMsg = Utils.isPwd(getActivity(), password);
    if (!TextUtils.isEmpty(errMsg)) {
      Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
      return;
    }
    if (!Utils.isNetworkAvailable(accountActivity)) {
      HintHelper.showToast(accountActivity, "lksdk_please_keep_network_invisible");
      return;
    }
    UserInfo userInfo = new UserInfo(passportName, password, 1);
    DBManager manager = new DBManager(getActivity());
    // A bind state of 1 recorded in the database for this name is kept. Any other recorded state,
    // or no record at all, becomes 2.
    if (manager.isExist(passportName)) {
      int state = manager.queryBindStateByUserName(passportName);
      if (state == 1) {
        userInfo.setBindState(state);
      } else {
        userInfo.setBindState(2);
      }
    } else {
      userInfo.setBindState(2);
    }
    // The typed name is written to the shared user info before the login request is sent.
    AppEnvironment.getInstance().getUserInfo().setUserName(passportName);
    userLogin(passportName, password, userInfo.getBindState(), 1);
  }

  public void userLogin(final String userName, final String userPwd, final int bindState, final int userType) {
    // Network work runs off the UI thread, and results are reported through the owner activity's
    // handler.
    ThreadPoolManager.EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        int code = doLogin(ownerActivity, userName, userPwd, bindState, userType);
        if (code != 1) {
          parseCode(code);
          // On failure the fragment is replaced by its own singleton instance before message 2 is
          // posted.
          ownerActivity.replaceFragment(UserLoginFrgament.this, UserLoginFrgament.getInstance());
          ownerActivity.handler.obtainMessage(2).sendToTarget();
        } else {
          ownerActivity.handler.obtainMessage(1).sendToTarget();
        }
      }
    });
  }

  /**
   * Same flow as doLogin in LoginMainFragment. A failed request leaves the response empty, parsing
   * it throws and 0 is returned, which callers treat as failure. On code 1 the account is saved
   * with its user type, bind state, login time and the server token, and autoLogin is set to true.
   */
  private int doLogin(Context context, String account, String password, int bindState, int userType) {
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
   * Called on the worker thread of isBindPhone, which is why doFindPwd moves to the UI thread
   * before changing fragments.
   */
  private interface BindPhoneListener {
    void binded();
  }

  private void doFindPwd() {
    // Only an empty name is rejected here; its format is not checked as it is in startLogin.
    String passportName = accountEdt.getText().toString();
    if (TextUtils.isEmpty(passportName)) {
      HintHelper.showToast(getActivity(), "lksdk_input_account_of_findpwd");
      return;
    }
    if (!Utils.isNetworkAvailable(getActivity())) {
      HintHelper.showToast(getActivity(), "lksdk_please_keep_network_invisible");
      return;
    }
    AppEnvironment.getInstance().getUserInfo().setUserName(passportName);
    // The progress shown here is closed by the finally block in isBindPhone.
    HintHelper.showProgress(getActivity());
    isBindPhone(passportName, new BindPhoneListener() {
      @Override
      public void binded() {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mBackHandledInterface.replaceFragment(UserLoginFrgament.this, new FindPWDFragment());
          }
        });
      }
    });

  }

  /**
   * 检查帐号是否绑定手机号
   */
  private void isBindPhone(final String account, final BindPhoneListener listener) {
    ThreadPoolManager.EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        try {
          String bindPhoneNum = LKAccountManager.getInstance().isBindPhoneNum(account);
          JSONObject jsonObj = new JSONObject(bindPhoneNum);
          int resultCode = jsonObj.getInt("resultCode");
          // Only -1304 counts as a bound phone and calls the listener. Codes -1307, -1406 and -200
          // show their own toasts, and any other code leaves the switch and shows the
          // unbound-phone toast. An exception shows no toast.
          switch (resultCode) {
          case -1307:
            HintHelper.showToast(getActivity(), "lksdk_account_unbind_phone");
            return;
          case -1406:
            HintHelper.showToast(getActivity(), "lksdk_account_not_exist");
            Logger.e("Account is invalid !");
            return;
          case -200:
            HintHelper.showToast(getActivity(), "lksdk_system_error");
            return;
          case -1304:
            Logger.d("This account binded phone number !");
            listener.binded();
            return;
          default:
            break;
          }
          HintHelper.showToast(ownerActivity, "lksdk_account_unbind_phone");
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // Runs after each return in the switch and after exceptions, so the progress from
          // doFindPwd is closed on every path.
          HintHelper.dismissProgress();
        }
      }
    });
  }

  /**
   * Same mapping as parseCode in LoginMainFragment. -1202 falls through all three log lines into
   * the generic failure toast, -1308 logs two and -1010 logs one. Code 1 only logs success.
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

  @Override
  protected boolean onBackPressed() {
    return true;
  }
}
