/*
 * Robolectric tests that drive the sample host's buy button into the pay screen and check which
 * listener callback the host logs under the "LK_Platform" tag. Each test runs against PayServer,
 * which setUp starts and resets, so an order exists only after a test places one. buy() opens a
 * fresh pay screen, and paid() picks a channel and waits for that screen to finish. The server's
 * last order tells which channel each tag sends and whether any order was placed.
 */
package com.taldatec.pay;

import static com.taldatec.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.common.AppEnvironment;
import com.taldatec.pay.bean.OrderInfo;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.sdk.test.MainActivity;
import com.taldatec.stub.AccountServer;
import com.taldatec.stub.PayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * Built by the first buy() of a test and reused by later ones, so
	 * channelDisabledByServerConfigIsHidden, which builds its own host first, keeps that host.
	 */
	private MainActivity host;
	private TaldaTecPayActivity pay;

	@Before
	public void setUp() throws Exception {
		servers();
		PayServer.start();
		// Clears orders, sessions and payNext, so lastOrder() stays null until this test's own
		// order reaches the server.
		PayServer.reset();
		// as handleActivityResult sets them after a login
		TradeInfo.mGameId = "155";
		// The history test's addOrder calls use the same "155" and "player1", so PayServer counts
		// those earlier orders as this user's.
		TradeInfo.mUserName = "player1";
	}

	private String hostLog() {
		return ShadowLog.getLogsForTag("LK_Platform").toString();
	}

	/** The sample host's buy button, then the pay screen it opens */
	private View buy() throws Exception {
		if (host == null) {
			host = Robolectric.buildActivity(MainActivity.class).setup().get();
		}
		click(host.getWindow().getDecorView(), "buyButton");
		pay = started(host);
		return pay.getWindow().getDecorView();
	}

	private void paid(View screen, String channelTag, String log) throws Exception {
		click(screen, channelTag);
		// The pay screen finishes only after it has answered the host's listener, so the log is
		// checked after this wait.
		waitFor(() -> pay.isFinishing());
		assertTrue(hostLog(), hostLog().contains(log));
	}

	@Test
	public void orderPaidByServerReachesListener() throws Exception {
		View pay = buy();
		assertEquals("10元宝", ((TextView) pay.findViewWithTag("lksdk_pay_product")).getText().toString());
		assertEquals("1元", ((TextView) pay.findViewWithTag("lksdk_pay_amount")).getText().toString());
		// The next order is answered with state PAID (1); without this call every order comes back
		// WAITING.
		PayServer.payNext();
		paid(pay, "lksdk_pay_alipay", "onPaySuccess -> result=");
		String order = PayServer.lastOrder();
		// lastOrder() is "id/channel"; the alipay tag sends channel 14.
		assertEquals("14", order.split("/")[1]);
		assertTrue(hostLog(), hostLog().contains(order.split("/")[0]));
	}

	@Test
	public void unpaidCardOrderFails() throws Exception {
		View pay = buy();
		click(pay, "lksdk_pay_phonecard");
		assertEquals(View.VISIBLE, pay.findViewWithTag("lksdk_pay_card_form").getVisibility());
		// Both card fields are still empty, so the screen shows a toast and sends nothing, which
		// is why lastOrder() is still null.
		click(pay, "lksdk_pay_card_submit");
		assertEquals("请输入卡号和密码", ShadowToast.getTextOfLatestToast());
		assertNull(PayServer.lastOrder());
		click(pay, "lksdk_pay_card_lt");
		((TextView) pay.findViewWithTag("lksdk_pay_card_no")).setText("123456789");
		((TextView) pay.findViewWithTag("lksdk_pay_card_pwd")).setText("987654321");
		paid(pay, "lksdk_pay_card_submit", "onPayFailed");
		// Card type lt goes out as channel 21; with no payNext the order is answered WAITING,
		// which the host sees as onPayFailed.
		assertTrue(PayServer.lastOrder().endsWith("/21"));
		assertFalse(hostLog().contains("onPaySuccess"));
	}

	@Test
	public void closingWithoutPayingCancels() throws Exception {
		paid(buy(), "lksdk_pay_close", "onPayCancel");
		assertNull(PayServer.lastOrder());
	}

	@Test
	public void channelDisabledByServerConfigIsHidden() throws Exception {
		// Set before a new host is built, so that host's config fetch sees wxpay=false; buy() then
		// reuses this host.
		AccountServer.config.put("wxpay", "false");
		host = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The config arrives asynchronously, so the test waits until it has been applied.
		waitFor(() -> !AppEnvironment.getConfig().isShowWXPay());
		View pay = buy();
		assertEquals(View.GONE, pay.findViewWithTag("lksdk_pay_wx").getVisibility());
		assertEquals(View.VISIBLE, pay.findViewWithTag("lksdk_pay_alipay").getVisibility());
		assertEquals(View.GONE, pay.findViewWithTag("lksdk_pay_mo9").getVisibility());
	}

	@Test
	public void historyListsOrdersPageByPage() throws Exception {
		for (int i = 0; i < 10; i++) {
			PayServer.addOrder("155", "player1", 6);
		}
		// Filtered out by PayServer's history because its passport differs.
		PayServer.addOrder("155", "someone else", 6);
		// This unpaid 1元 order is the newest of this user's 11 orders.
		paid(buy(), "lksdk_pay_unionpay", "onPayFailed");
		String order = PayServer.lastOrder().split("/")[0];

		click(buy(), "lksdk_pay_history");
		View history = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		TextView amount = (TextView) history.findViewWithTag("lksdk_history_record_amount");
		// The first page holds PAGE = 10 orders, newest first, and the field reads 10 once they
		// have loaded.
		waitFor(() -> "10".equals(amount.getText().toString()));
		ListView list = (ListView) history.findViewWithTag("lksdk_history_payrecord_listview");
		assertEquals(order, ((OrderInfo) list.getAdapter().getItem(0)).getOrderId());
		View row = list.getAdapter().getView(0, null, list);
		// State WAITING shows as 处理中.
		assertEquals("处理中", ((TextView) row.findViewWithTag("lksdk_record_state")).getText().toString());
		assertEquals("1元", ((TextView) row.findViewWithTag("lksdk_record_money")).getText().toString());

		click(history, "lksdk_history_charge_record");
		// The next page continues the cookie session with the one order left, so the count becomes
		// 11; item 10 is the oldest addOrder order, with money 6.
		waitFor(() -> "11".equals(amount.getText().toString()));
		assertEquals("6", ((OrderInfo) list.getAdapter().getItem(10)).getMoneyAmount());
	}
}
