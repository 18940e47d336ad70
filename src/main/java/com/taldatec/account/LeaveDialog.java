/*
 * Confirm-or-cancel dialog built from a named layout, reporting the choice to an onLeaveListener
 * and then dismissing itself.
 */
package com.taldatec.account;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taldatec.account.utils.RTools;
import com.taldatec.sszj.lktyf.R;

public class LeaveDialog extends Dialog implements View.OnClickListener {
	private onLeaveListener listener;
	private int ok;
	private int cancel;
	private TextView tv;

	public LeaveDialog(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout and wires both buttons; setTips needs the title
	 * view that init looks up.
	 */
	public LeaveDialog(Context context, onLeaveListener listener) {
		super(context, R.style.cCustomDialog);
		init(context);
		this.listener = listener;
	}

	private void init(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int layout = RTools.getLayout(context, "lksdk_account_leave_dialog_layout");
		setContentView(layout);

		ok = RTools.getId(context, "bt_ok");
		cancel = RTools.getId(context, "bt_cancel");
		tv = (TextView) findViewById(RTools.getId(context, "tv_quit_title"));

		findViewById(ok).setOnClickListener(this);
		findViewById(cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (id == ok) {
			listener.onConfirm();
		} else {
			listener.onCancel();
		}
		dismiss();
	}

	public void setTips(String msg) {
		tv.setText(msg);
	}

	public interface onLeaveListener {

		void onConfirm();

		void onCancel();

	}
}
