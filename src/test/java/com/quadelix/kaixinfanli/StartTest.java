/*
 * Starts the launcher and waits for the first deals from the local server, printing the search
 * hint and each deal. It then walks the four tabs, checking each tab's label and the fragment it
 * puts in realcontent.
 */
package com.quadelix.kaixinfanli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quadelix.models.CjfItem;

import org.junit.Test;

/** The launcher's tabs and the first deals, printed as the README's start command shows. */
public class StartTest extends AppTestBase {

	@Test
	public void startShowsTabsAndFirstDeals() throws Exception {
		MainActivity activity = startApp();
		final GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// A non-empty adapter alone is not enough, so the grid must also be visible before the
		// deals are read.
		waitUntil("deals", () -> grid.getAdapter().getCount() > 0 && grid.getVisibility() == View.VISIBLE);
		System.out.println("Action bar search: " + activity.getString(R.string.search_hint));
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			CjfItem deal = (CjfItem) grid.getAdapter().getItem(i);
			System.out.println("Deal: " + deal.title + "  ￥" + deal.price + "  " + deal.clickUrl);
		}
		assertEquals("碎花连衣裙 夏季新款", ((CjfItem) grid.getAdapter().getItem(0)).title);

		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		Class<?>[] fragments = { CJFNavFragment.class, MallListFragment.class, FoundFragment.class,
				UserCenterFragment.class };
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < fragments.length; i++) {
			// Pending fragment transactions run right after the switch, so the fragment found
			// below belongs to tab i.
			tabHost.setCurrentTab(i);
			activity.getSupportFragmentManager().executePendingTransactions();
			View indicator = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getIndicatorAsView();
			// Each label is read from its tab's indicator view; labels are joined with spaces and
			// trimmed for the comparison.
			titles.append(((TextView) indicator.findViewById(R.id.textview)).getText()).append(' ');
			Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.realcontent);
			assertEquals(fragments[i], shown.getClass());
		}
		System.out.println("Tabs: " + titles);
		assertEquals("超级返 商城 发现 我的", titles.toString().trim());
	}
}
