/*
 * Drives the launcher against the local server, which the base class restarts with fresh data
 * before each test. The tests check the deal grid, the category switch, the login prompt before a
 * deal opens, and the mall tab. Each test starts its own activity and runs the main looper until
 * the server's replies have arrived. Only then does it check adapter contents or the page that a
 * tap opened.
 */
package com.quadelix.kaixinfanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quadelix.models.CjfItem;
import com.quadelix.utils.NetworkApi;

import org.junit.Test;

/** Deals by category, opening a deal, and the malls. */
public class BrowseTest extends AppTestBase {

	@Test
	public void pickingACategoryLoadsItsDeals() throws Exception {
		MainActivity activity = startApp();
		final GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// The first category loads on start with 12 deals. Waiting for that count before switching
		// means the later wait for 2 sees the new category's reply, not this one.
		waitUntil("first category", () -> grid.getAdapter().getCount() == 12);

		RadioGroup categories = (RadioGroup) activity.findViewById(R.id.radioGroup);
		assertEquals(5, categories.getChildCount());
		// Child 3 is the fourth of the five category buttons. The grid reloads for it, and the
		// wait below detects that by a count of 2 with the grid shown again.
		categories.getChildAt(3).performClick();
		waitUntil("居家 deals", () -> grid.getAdapter().getCount() == 2 && grid.getVisibility() == View.VISIBLE);
		// The cell is built through the adapter, so its text can be read without the grid laying
		// out its children.
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("电饭煲 4L", ((TextView) cell.findViewById(R.id.title)).getText().toString());
		// Price, discount and commission are formatted by the app from the server's numbers, and
		// these strings pin that formatting.
		assertEquals("￥269.00", ((TextView) cell.findViewById(R.id.price)).getText().toString());
		assertEquals("8.8折", ((TextView) cell.findViewById(R.id.discount)).getText().toString());
		assertEquals("返￥13.45", ((TextView) cell.findViewById(R.id.commission)).getText().toString());
	}

	@Test
	public void loggedOutDealAsksTwiceThenOpens() throws Exception {
		MainActivity activity = startApp();
		final GridView grid = (GridView) activity.findViewById(R.id.gridView);
		waitUntil("deals", () -> grid.getAdapter().getCount() > 0);

		// Logged out, a tapped deal asks first. The negative answer opens the deal page with its
		// title and url, while the positive answer starts LoginActivity instead.
		clickRow(grid, 0);
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("碎花连衣裙 夏季新款 http://item.taobao.com/item.htm?id=10001", openedPage(activity));

		clickRow(grid, 1);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		nextActivity(activity, LoginActivity.class);

		// After the two prompts above have been answered, the third deal opens without asking.
		clickRow(grid, 2);
		assertFalse(dialogShowing());
		assertEquals("针织连衣裙 秋冬 http://item.taobao.com/item.htm?id=10003", openedPage(activity));
	}

	@Test
	public void loggedInDealOpensAtOnce() throws Exception {
		MainActivity activity = startApp();
		// The user is marked logged in before the deals arrive, so the tap below skips the prompt.
		NetworkApi.setUserHasLoggined(activity, true);
		final GridView grid = (GridView) activity.findViewById(R.id.gridView);
		waitUntil("deals", () -> grid.getAdapter().getCount() > 0);
		clickRow(grid, 3);
		assertFalse(dialogShowing());
		assertEquals("牛仔连衣裙 背带款 http://item.taobao.com/item.htm?id=10004", openedPage(activity));
	}

	@Test
	public void mallsShowTheirRebates() throws Exception {
		MainActivity activity = startApp();
		// Tab index 1 holds the mall list.
		showTab(activity, 1);
		final GridView grid = (GridView) activity.findViewById(R.id.mallFanliGridView);
		// The test waits for the grid to be visible with 4 malls, then checks that the progress
		// view is gone.
		waitUntil("malls", () -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 4);
		assertEquals(View.GONE, activity.findViewById(R.id.mall_progress).getVisibility());
		View cell = grid.getAdapter().getView(1, null, grid);
		// The second mall's cell shows its highest rebate as a percentage.
		assertEquals("最高返6%", ((TextView) cell.findViewById(R.id.commission)).getText().toString());
	}
}
