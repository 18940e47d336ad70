/*
 * Reads the current trade from TradeInfo's static fields to show product and amount, and shows
 * only the channel buttons that AppEnvironment's config enables. A channel button, or the card
 * form's submit, calls pay. pay blocks a second order, posts the order on the shared thread pool,
 * and passes the outcome to payResult on the UI thread. payResult reports to
 * TradeInfo.mPayListener and closes the screen, while back or close before any order reports
 * cancel. TradeInfo, listener included, must be filled before this Activity starts.
 */
package com.taldatec.pay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.Logger;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.pay.utils.Constants;
import com.taldatec.pay.utils.HttpUtil;
import com.taldatec.pay.utils.ResourceTool;
import com.taldatec.pay.widget.HistoryOrderId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付界面：显示商品和金额，列出Config开启的支付渠道；点卡渠道（雷客卡、手机充值卡）填卡号和密码。
 * 订单发到支付服务器，服务器返回的支付状态决定 onPaySuccess / onPayFailed；未支付离开为 onPayCancel。
 */
public class TaldaTecPayActivity extends Activity implements View.OnClickListener {
	private View mView;
	/**
	 * Hidden until a card channel is picked; the same form serves both card types.
	 */
	private View mCardForm;
	/** 点卡表单对应的是否手机充值卡（否则雷客卡） */
	private boolean mPhoneCard;
	/**
	 * Set by the first pay call and never cleared; the Activity finishes after the result, so each
	 * instance sends at most one order.
	 */
	private boolean mPaying;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = LayoutInflater.from(this).inflate(ResourceTool.getResId(this, "layout", "lksdk_pay_activity"), null);
		setContentView(mView);

		((TextView) mView.findViewWithTag("lksdk_pay_product")).setText(TradeInfo.mProductName);
		((TextView) mView.findViewWithTag("lksdk_pay_amount")).setText(
				getString(ResourceTool.getResId(this, "string", "lksdk_pay_money_format"), String.valueOf(TradeInfo.mAmount)));
		// The form is kept in a field because both card buttons and submit touch it.
		mCardForm = mView.findViewWithTag("lksdk_pay_card_form");

		// Close, history and card submit are always visible. Each button, shown or hidden, gets
		// this Activity as its click listener.
		AppEnvironment.Config config = AppEnvironment.getConfig();
		channel("lksdk_pay_alipay", config.isShowAliPay());
		channel("lksdk_pay_wx", config.isShowWXPay());
		channel("lksdk_pay_unionpay", config.isShowUnionPay());
		channel("lksdk_pay_mo9", config.isShowMO9Pay());
		channel("lksdk_pay_lkcard", config.isShowLkcardPay());
		channel("lksdk_pay_phonecard", config.isShowChargeCardPay());
		channel("lksdk_pay_close", true);
		channel("lksdk_pay_history", true);
		channel("lksdk_pay_card_submit", true);
	}

	/**
	 * findViewWithTag returns null for a missing tag, so every tag passed here must exist in the
	 * layout.
	 */
	private void channel(String tag, boolean shown) {
		View view = mView.findViewWithTag(tag);
		view.setVisibility(shown ? View.VISIBLE : View.GONE);
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every view wired in onCreate has a string tag, so the cast holds for them.
		String tag = (String) v.getTag();
		if ("lksdk_pay_close".equals(tag)) {
			// Goes through onBackPressed, so close also does nothing while an order is pending.
			onBackPressed();
		} else if ("lksdk_pay_history".equals(tag)) {
			new HistoryOrderId(this).show();
		} else if ("lksdk_pay_alipay".equals(tag)) {
			pay(Constants.CHANNEL_ZFB, Constants.PAY_MONEY_ZFB_URL, null, null);
		} else if ("lksdk_pay_wx".equals(tag)) {
			pay(Constants.CHANNEL_WX, Constants.PAY_WX_URL, null, null);
		} else if ("lksdk_pay_unionpay".equals(tag)) {
			pay(Constants.CHANNEL_YL, Constants.PAY_UNIONPAY_URL, null, null);
		} else if ("lksdk_pay_mo9".equals(tag)) {
			pay(Constants.CHANNEL_MO9, Constants.PAY_MO9_URL, null, null);
		} else if ("lksdk_pay_lkcard".equals(tag) || "lksdk_pay_phonecard".equals(tag)) {
			// 点卡渠道：显示卡号密码表单，手机充值卡另选运营商
			mPhoneCard = "lksdk_pay_phonecard".equals(tag);
			// Switching between the two card channels keeps any card number and password already
			// typed.
			mView.findViewWithTag("lksdk_pay_card_operators").setVisibility(mPhoneCard ? View.VISIBLE : View.GONE);
			mCardForm.setVisibility(View.VISIBLE);
		} else if ("lksdk_pay_card_submit".equals(tag)) {
			String cardNo = ((TextView) mView.findViewWithTag("lksdk_pay_card_no")).getText().toString().trim();
			String cardPwd = ((TextView) mView.findViewWithTag("lksdk_pay_card_pwd")).getText().toString().trim();
			// Input is trimmed first, so text of only spaces counts as empty.
			if (TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(cardPwd)) {
				HintHelper.showToast(this, "lksdk_pay_card_empty");
			} else if (!mPhoneCard) {
				pay(Constants.CHANNEL_LKK, Constants.PAY_MONEY_LKK_URL, cardNo, cardPwd);
			} else {
				// Operator buttons are checked in order: lt first, then dx. Otherwise yd is used,
				// including when none is checked.
				String channel = checked("lksdk_pay_card_lt") ? Constants.CHANNEL_LT_PHONECARD
						: checked("lksdk_pay_card_dx") ? Constants.CHANNEL_DX_PHONECARD : Constants.CHANNEL_YD_PHONECARD;
				pay(channel, Constants.PAY_MOENY_CZK_URL, cardNo, cardPwd);
			}
		}
	}

	private boolean checked(String tag) {
		return ((RadioButton) mView.findViewWithTag(tag)).isChecked();
	}

	/** 订单发到 支付地址 + 渠道地址，结果交给 TradeInfo.mPayListener */
	private void pay(String channel, String url, String cardNo, String cardPwd) {
		// Taps after an order has been sent are ignored.
		if (mPaying) {
			return;
		}
		mPaying = true;
		// The target is the base pay URL plus the channel's path, for example base +
		// Constants.PAY_WX_URL for the lksdk_pay_wx button.
		final String payUrl = AppEnvironment.getBasePayUrl() + url;
		final Map<String, String> params = new HashMap<String, String>();
		params.put("gameId", TradeInfo.mGameId);
		params.put("passportName", TradeInfo.mUserName);
		params.put("serverId", TradeInfo.mServerId);
		params.put("chargeMoney", String.valueOf(TradeInfo.mAmount));
		params.put("productName", TradeInfo.mProductName);
		params.put("customInfo", TradeInfo.mCustomInfo);
		params.put("channelId", channel);
		// Card number and password are added only on the card path, where they are non-null.
		if (cardNo != null) {
			params.put("cardNo", cardNo);
			params.put("cardPwd", cardPwd);
		}
		// The progress indicator stays up until payResult dismisses it.
		HintHelper.showProgress(this);
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpUtil.postClient(payUrl, params, new HttpUtil.RequestCallback() {
					@Override
					public void onSuccess(String result) {
						// state starts at 0. Text that is not JSON and a missing "result" field
						// both leave it 0, and only a value equal to PAY_STATE_SUCCESS counts as
						// paid. The raw text is passed on either way.
						int state = 0;
						try {
							state = new JSONObject(result).optInt("result");
						} catch (Exception e) {
							Logger.e("pay result: " + result);
						}
						payResult(state == Constants.PAY_STATE_SUCCESS, result);
					}

					@Override
					public void onFailed() {
						payResult(false, null);
					}
				});
			}
		});
	}

	private void payResult(final boolean paid, final String result) {
		// runOnUiThread moves the progress, toast, listener call and finish onto the main thread,
		// whatever thread the callback arrives on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HintHelper.dismissProgress();
				HintHelper.showToast(getApplicationContext(), paid ? "lksdk_pay_success" : "lksdk_pay_failed");
				if (paid) {
					// The listener receives the raw server response text.
					TradeInfo.mPayListener.onPaySuccess(result);
				} else {
					TradeInfo.mPayListener.onPayFailed();
				}
				finish();
			}
		});
	}

	/** 未支付离开（返回键或关闭按钮） */
	@Override
	public void onBackPressed() {
		// While an order is pending the back key does nothing, so cancel is never reported once
		// pay has started.
		if (!mPaying) {
			TradeInfo.mPayListener.onPayCancel();
			finish();
		}
	}
}
