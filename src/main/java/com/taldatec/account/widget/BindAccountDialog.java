package com.taldatec.account.widget;

import android.app.Dialog;
import android.content.Context;

public class BindAccountDialog extends Dialog {
	private onLeaveListener listener;

	public BindAccountDialog(Context context, onLeaveListener listener) {
		super(context);
		this.listener = listener;
	}

	public interface onLeaveListener {
		void onConfirm();

		void onCancel();

		void onDisplayType(boolean isDisplay);
	}
}
