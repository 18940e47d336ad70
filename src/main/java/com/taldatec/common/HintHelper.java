/*
 * Shows user feedback: toasts posted to the main looper so that callers on any thread can use
 * them, confirmation dialogs that finish the activity or step back through its fragments, and one
 * non-cancellable progress dialog. The latest confirmation dialog and the progress dialog live in
 * static fields; dismissProgress clears its field, so the next showProgress builds a fresh dialog.
 */
package com.taldatec.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.account.LKAccountActivity;
import com.taldatec.account.LeaveDialog;
import com.taldatec.account.LoginMainFragment;
import com.taldatec.account.UserLoginFrgament;
import com.taldatec.account.utils.RTools;
import com.taldatec.platform.LKPlatform;

public class HintHelper {

	/**
	 * Reused by every showProgress call until dismissProgress clears it.
	 */
	private static ProgressDialog progress;
	/**
	 * Holds only the latest LeaveDialog; each onCancel dismisses whatever this field refers to
	 * when the button is tapped.
	 */
	private static LeaveDialog dialog;

	public static void showToast(final Context mContext, final String resName) {
		// Posting to the main looper lets background threads call this; the text comes from
		// resolving resName through RTools.getString.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, RTools.getString(mContext, resName), Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(final Context mContext,final String msgContent,final int hintTime) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msgContent, hintTime).show();
			}
		});
	}

	/**
	 * 通过格式化字符串展示toast
	 * 
	 * @param resName
	 *            资源字符串
	 * @param resArg
	 *            格式化内容
	 */
	public static void showToast(final Context mContext, final String resName, final String resArg) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The resource text is the format pattern; a pattern "Hi %s" with resArg "abc"
				// shows "Hi abc".
				String tips = String.format(mContext.getResources().getString(RTools.getString(mContext, resName)), resArg);
				Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 弹窗确认是否离开
	 */
	public static void showSureDialog(final FragmentActivity activity, final String viewtag,String tips) {
		dialog = new LeaveDialog(activity,new LeaveDialog.onLeaveListener() {
			@Override
			public void onConfirm() {
				// viewtag must be non-null because equals is called on it; "btn_close" always
				// finishes the activity, whatever the back stack holds.
				if(viewtag.equals("btn_close")){
					activity.finish();
				} else {
					// With three back-stack entries, confirming pops to two; with exactly one, the
					// activity finishes instead.
					if (activity.getSupportFragmentManager().getBackStackEntryCount() == 1) {// 最后一个碎片关闭时，直接关闭界面
						activity.finish();
					} else {
						activity.getSupportFragmentManager().popBackStack();
					}
				}
			}
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.setTips(tips);
		dialog.show();
	}
	
	/**
	 * 弹窗提示，用于取消登录
	 */
	public static void showDialogNotifyLoginCancel(final FragmentActivity activity,final String viewtag,String tips) {
		dialog = new LeaveDialog(activity, new LeaveDialog.onLeaveListener() {
			@Override
			public void onConfirm() {
				if (viewtag.equals("btn_close")) {
					// The login listener hears about the cancel before the activity finishes, and
					// only on the close-button path; going back through fragments sends no cancel.
					LKPlatform.loginListener.onLoginCancel();
					activity.finish();
				} else {
					if (activity.getSupportFragmentManager().getBackStackEntryCount() == 1) {// 最后一个碎片关闭时，直接关闭界面
						activity.finish();
					} else {
						activity.getSupportFragmentManager().popBackStack();
					}
				}
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.setTips(tips);
		dialog.show();
	}
	
	/**
	 * 在UserLogin显示弹窗
	 */
	public static void showDialogInUserLogin(final LKAccountActivity activity, final String viewtag,String tips) {
		dialog=new LeaveDialog(activity, new LeaveDialog.onLeaveListener() {

			@Override
			public void onConfirm() {
				if (viewtag.equals("btn_close")) {// 关闭按钮
					activity.finish();
				}else {
					// Any other tag swaps the user-login fragment for the main login fragment and
					// keeps the activity open.
					activity.replaceFragment(UserLoginFrgament.getInstance(), LoginMainFragment.getInstance());
				}
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.setTips(tips);
		dialog.show();

	}

	public static void showProgress(Context context) {
		// A second call while the dialog exists reshows the same dialog, which keeps the context
		// of the first call.
		if (progress == null) {
			progress = new ProgressDialog(context);
		}
		progress.show();
	}

	public static void dismissProgress() {
		if (progress != null) {
			progress.dismiss();
		}
		// Cleared even when already null, so the next showProgress builds a dialog with its own
		// context.
		progress = null;
	}

	static class ProgressDialog extends Dialog {

		public ProgressDialog(Context context) {
			this(context, RTools.getStyle(context, "dialogAct"));
		}

		public ProgressDialog(Context context, int theme) {
			super(context, theme);
			init(context);
		}

		protected void init(Context context) {
			// Neither back nor an outside touch closes it, so only dismissProgress does.
			setCancelable(false);
			setCanceledOnTouchOutside(false);

			LinearLayout rootlayout = new LinearLayout(context);
			rootlayout.setOrientation(LinearLayout.HORIZONTAL);
			rootlayout.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lpRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rootlayout.setLayoutParams(lpRoot);
			rootlayout.setPadding(10, 10, 10, 10);

			// Eight radii give an x and y value for each of the four corners, 10 pixels each.
			RoundRectShape rectShape = new RoundRectShape(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 }, null, null);
			ShapeDrawable rootBg = new ShapeDrawable(rectShape);
			rootBg.setPadding(0, 0, 0, 0);
			// An alpha of 230 out of 255 leaves the dark background about 90 percent opaque.
			rootBg.setAlpha(230);
			rootBg.getPaint().setColor(0xff333333);
			rootBg.getPaint().setStyle(Paint.Style.FILL);
			rootlayout.setBackgroundDrawable(rootBg);

			ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pb.setLayoutParams(lp);
			pb.setIndeterminate(true);
			pb.setPadding(0, 0, 10, 0);
			rootlayout.addView(pb);

			TextView text = new TextView(context);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			text.setLayoutParams(lp);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			text.setText("处理中...");
			text.setTextColor(0xffe6e6e6);
			rootlayout.addView(text);

			setContentView(rootlayout);
		}
	}
}
