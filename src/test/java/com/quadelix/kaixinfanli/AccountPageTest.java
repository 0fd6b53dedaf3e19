/*
 * Drives the account tab of MainActivity against the test server through AppTestBase's helpers.
 * Each test opens the tab, logs in where needed, taps buttons, and checks the toasts, the screens
 * started and the texts shown. Asynchronous replies are awaited with waitUntil. Results of started
 * screens are handed back with returnResult before the tab is read again.
 */
package com.quadelix.kaixinfanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadelix.utils.NetworkApi;

import org.json.JSONObject;
import org.junit.Test;

/** The 我的 tab's buttons, check-in, trades and withdrawals. */
public class AccountPageTest extends AppTestBase {

	@Test
	public void loggedOutTradesAndWithdrawalsAskForALogin() throws Exception {
		MainActivity main = accountTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.notLoginView).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.kaixinguoShow).getVisibility());
		// Logged out, each of these four buttons opens the login screen with the login-first
		// toast, while settings opens without one.
		for (int id : new int[] { R.id.userTradeLayout, R.id.taobaoWithdraw, R.id.mallWithdraw, R.id.jfbWithdraw }) {
			tap(main, id, LoginActivity.class);
			assertEquals("请先登陆", toast());
		}
		tap(main, R.id.userSettings, SettingsActivity.class);
	}

	@Test
	public void checkInShowsTheServersMessage() throws Exception {
		MainActivity main = accountTab();
		logIn(main, "demo@shop.example", "123456");
		main.findViewById(R.id.checkIn).performClick();
		waitUntil("check-in", () -> "签到成功，获得10个集分宝".equals(toast()));
		main.findViewById(R.id.checkIn).performClick();
		// The second tap expects the already-checked-in message, so the server must remember the
		// first check-in.
		waitUntil("second check-in", () -> "今天已经签到过了，明天再来吧".equals(toast()));
	}

	@Test
	public void tradesShowEachTypeWithItsState() throws Exception {
		MainActivity main = accountTab();
		logIn(main, "demo@shop.example", "123456");
		TradeLogActivity trades = tap(main, R.id.userTradeLayout, TradeLogActivity.class);
		final ListView list = ((PullToRefreshListView) trades.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// The first list holds the default trade type; tapping the second radio button hides the
		// list until the other type arrives.
		waitUntil("taobao trades", () -> list.getVisibility() == View.VISIBLE);
		assertEquals("纯棉白色T恤 2026-11-02 已返利|蓝牙耳机 降噪款 2026-11-20 等待返利", rows(list));

		((RadioGroup) trades.findViewById(R.id.tradeType)).getChildAt(1).performClick();
		assertEquals(View.GONE, list.getVisibility());
		waitUntil("mall trades", () -> list.getVisibility() == View.VISIBLE);
		assertEquals("京东 电饭煲 4L 2026-10-15 已返利|当当 图书三本 2026-12-01 未返利", rows(list));

		// A request that fails shows the list again.
		stopServer();
		((RadioGroup) trades.findViewById(R.id.tradeType)).getChildAt(0).performClick();
		// With the server stopped the request fails, yet the list must come back and the progress
		// view must be hidden.
		waitUntil("the failed request", () -> list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, trades.findViewById(R.id.progress).getVisibility());
	}

	private static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		// Reads only the adapter's data rows, skipping the list's header and footer views. Each
		// row is built fresh with a null convertView and read as title, date and state separated
		// by spaces, with rows joined by "|".
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.append(rows.length() > 0 ? "|" : "");
			for (int id : new int[] { R.id.title, R.id.payDate, R.id.state }) {
				rows.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.state ? "" : " ");
			}
		}
		return rows.toString();
	}

	@Test
	public void withdrawingEachBalanceZeroesIt() throws Exception {
		MainActivity main = accountTab();
		logIn(main, "demo@shop.example", "123456");
		int[] buttons = { R.id.taobaoWithdraw, R.id.mallWithdraw, R.id.jfbWithdraw };
		String[] shown = { "有35.50个开心果可提", "共有￥12.80元现金可提", "共有120个集分宝可提" };
		for (int i = 0; i < buttons.length; i++) {
			// Each balance screen shows its amount; a withdrawal closes it with a confirmation
			// toast, and its result goes back to the tab.
			final WithdrawActivity withdraw = tap(main, buttons[i], WithdrawActivity.class);
			assertEquals(shown[i], text(withdraw, R.id.showText));
			withdraw.findViewById(R.id.actionWithdraw).performClick();
			waitUntil("withdrawal", withdraw::isFinishing);
			assertEquals("提现申请已提交", toast());
			returnResult(main, withdraw);
		}
		assertEquals("有0.00个开心果 ￥0.00元现金 有0个集分宝", text(main, R.id.kaixinguoShow) + " "
				+ text(main, R.id.cashTextShow) + " " + text(main, R.id.jifenbaoTextShow));
		// The server's user record must also show all three balances at zero.
		JSONObject user = getJson("/user/info?token=" + NetworkApi.getCurrentUserToken(main)).getJSONObject("data");
		assertEquals("0.0 0.0 0", user.get("point") + " " + user.get("cash") + " " + user.get("jifenbao"));
	}

	@Test
	public void zeroBalanceOnlyShowsItsMessage() throws Exception {
		MainActivity main = accountTab();
		logIn(main, "empty@shop.example", "123456");
		WithdrawActivity withdraw = tap(main, R.id.mallWithdraw, WithdrawActivity.class);
		withdraw.findViewById(R.id.actionWithdraw).performClick();
		// The message is checked right after the tap without waiting, and the screen stays open,
		// so a zero balance is caught before any request.
		assertEquals("没有可以提现的现金", toast());
		assertFalse(withdraw.isFinishing());
	}
}
