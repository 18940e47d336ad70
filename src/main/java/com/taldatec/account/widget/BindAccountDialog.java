/*
 * Shows a no-title dialog with confirm and cancel buttons and a "do not show again" checkbox,
 * wired by view tag. Each action is forwarded to the onLeaveListener passed in.
 */
package com.taldatec.account.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.taldatec.account.utils.RTools;

/**
 * 游客登录后提示绑定账号，可选择不再提示
 */
public class BindAccountDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private onLeaveListener listener;

	public BindAccountDialog(Context context, onLeaveListener listener) {
		// The theme is found by name. The listener must be non-null because every callback calls
		// it without a check.
		super(context, RTools.getStyle(context, "cCustomDialog"));
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(context, RTools.getLayout(context, "lksdk_bind_account_dialog"), null);
		setContentView(view);
		view.findViewWithTag("btn_confirm").setOnClickListener(this);
		view.findViewWithTag("btn_cancel").setOnClickListener(this);
		((CheckBox) view.findViewWithTag("cb_not_show")).setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View view) {
		dismiss();
		// Any clicked view other than the confirm button counts as cancel. dismiss runs first, so
		// the listener sees the dialog already closed.
		if ("btn_confirm".equals(view.getTag())) {
			listener.onConfirm();
		} else {
			listener.onCancel();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The value is inverted: checking the box reports isDisplay false.
		listener.onDisplayType(!isChecked);
	}

	public interface onLeaveListener {
		void onConfirm();

		void onCancel();

		void onDisplayType(boolean isDisplay);
	}
}
