/*
 * Supplies rows for a history-account list. Each row shows a stored user name, and the row whose
 * name equals the current text of the shared account box is set bold.
 */
package com.taldatec.account.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.taldatec.account.db.UserInfo;

import java.util.List;

/**
 * 历史账号列表，输入框中的账号加粗显示
 */
public class AccountAdapter extends BaseAdapter {
	private final Context context;
	private final List<UserInfo> accounts;
	private final EditText accountEdt;

	public AccountAdapter(Context context, List<UserInfo> accounts, EditText accountEdt) {
		this.context = context;
		this.accounts = accounts;
		this.accountEdt = accountEdt;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout is looked up by name and the row's TextView is found by tag, so no
			// compiled ID is needed. The inflated view is reused on later calls through
			// convertView.
			convertView = View.inflate(context, RTools.getLayout(context, "lksdk_account_login_accounts_item"), null);
		}
		TextView name = (TextView) convertView.findViewWithTag("tv_account_name");
		String userName = accounts.get(position).getUserName();
		name.setText(userName);
		// The comparison is exact and case-sensitive. Bold is only decided inside getView, so the
		// list must be redrawn after the box text changes for the highlight to follow it.
		name.setTypeface(null, userName.equals(accountEdt.getText().toString()) ? Typeface.BOLD : Typeface.NORMAL);
		return convertView;
	}
}
