/*
 * Builds one row per OrderInfo for the order history list, filling four text views found by tag in
 * a recycled or newly inflated row. A state code that matches the success, failed or waiting
 * constant becomes a localized label; any other code is shown as it is.
 */
package com.taldatec.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldatec.pay.bean.OrderInfo;
import com.taldatec.pay.utils.Constants;
import com.taldatec.pay.utils.ResourceTool;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {
	private final Context context;
	private final List<OrderInfo> orders;

	public ListViewAdapter(Context context, List<OrderInfo> orders) {
		this.context = context;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with parent and false applies the row's layout params without attaching
			// it; the ListView attaches the returned view itself.
			convertView = LayoutInflater.from(context).inflate(ResourceTool.getResId(context, "layout", "lksdk_pay_record_item"), parent, false);
		}
		OrderInfo order = orders.get(position);
		// 一行一个订单：金额、时间、状态、订单号
		setText(convertView, "lksdk_record_money", context.getString(ResourceTool.getResId(context, "string", "lksdk_pay_money_format"), order.getMoneyAmount()));
		setText(convertView, "lksdk_record_time", order.getOrderTime());
		setText(convertView, "lksdk_record_state", stateText(order.getOrderState()));
		setText(convertView, "lksdk_record_id", order.getOrderId());
		return convertView;
	}

	private String stateText(String state) {
		// Each int constant is turned into its decimal text and compared exactly with the stored
		// string, so padded or spaced values do not match.
		String name = String.valueOf(Constants.PAY_STATE_SUCCESS).equals(state) ? "lksdk_pay_state_success"
				: String.valueOf(Constants.PAY_STATE_FAILED).equals(state) ? "lksdk_pay_state_failed"
				: String.valueOf(Constants.PAY_STATE_WAITING).equals(state) ? "lksdk_pay_state_waiting" : null;
		// An unknown state is shown as stored, and a null state leaves the TextView empty.
		return name == null ? state : context.getString(ResourceTool.getResId(context, "string", name));
	}

	/**
	 * A missing tag makes findViewWithTag return null, so the cast and setText then throw
	 * NullPointerException.
	 */
	private static void setText(View row, String tag, String text) {
		((TextView) row.findViewWithTag(tag)).setText(text);
	}
}
