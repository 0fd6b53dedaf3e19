/*
 * Exercises SearchActivity with results from the local server. It covers a query entered in the
 * launcher's action bar, four sort orders, paging with a pull-up gesture, opening a result, and an
 * empty query. Results are read from the pull-to-refresh view's inner ListView, leaving out header
 * and footer rows. Each step waits for the list to be visible again, since the list is hidden
 * while a request is pending.
 */
package com.quadelix.kaixinfanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadelix.models.SearchItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Search from the action bar, sort tabs, more results, and opening a result. */
public class SearchTest extends AppTestBase {

	private SearchActivity searchFromActionBar(String query) throws Exception {
		MainActivity main = startApp();
		// The search view sits in the action bar menu, so it is found through the decor view.
		// Submitting the query starts SearchActivity.
		SearchView searchView = (SearchView) main.getWindow().getDecorView().findViewById(R.id.menu_search);
		searchView.setQuery(query, true);
		return nextActivity(main, SearchActivity.class).get();
	}

	private static String row(ListView list, int index) {
		// Header rows come first in the adapter, so result index 0 sits at getHeaderViewsCount().
		SearchItem item = (SearchItem) list.getAdapter().getItem(list.getHeaderViewsCount() + index);
		return item.title + " " + item.price;
	}

	@Test
	public void searchListsMatchesInEachSortOrder() throws Exception {
		SearchActivity search = searchFromActionBar("连衣裙");
		final PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.search_list_view);
		final ListView list = pull.getRefreshableView();
		waitUntil("results", () -> pull.getVisibility() == View.VISIBLE);
		// A first page holds 10 results.
		assertEquals(10, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("碎花连衣裙 夏季新款 129.00", row(list, 0));

		RadioGroup sorts = (RadioGroup) search.findViewById(R.id.rg_nav_content);
		assertEquals(4, sorts.getChildCount());
		// Child 2 is the third sort button. The list is hidden on the click itself, before any
		// reply, and comes back with the cheapest result first.
		sorts.getChildAt(2).performClick();
		assertEquals(View.GONE, pull.getVisibility());
		waitUntil("cheapest first", () -> pull.getVisibility() == View.VISIBLE);
		assertEquals("条纹连衣裙 休闲 79.00", row(list, 0));
	}

	/**
	 * Runs with a screen 1600dp tall for the drag gesture in pullUp.
	 */
	@Test
	@Config(qualifiers = "h1600dp")
	public void pullingUpAppendsTheNextPage() throws Exception {
		SearchActivity search = searchFromActionBar("连衣裙");
		final PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.search_list_view);
		final ListView list = pull.getRefreshableView();
		waitUntil("first page", () -> pull.getVisibility() == View.VISIBLE);
		pullUp(pull);
		// The pull appends one more row, giving 10 + 1 = 11, so index 10 is the first row of the
		// second page.
		assertEquals(11, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("印花连衣裙 度假 109.00", row(list, 10));

		// Another sort order starts again from its own first page.
		((RadioGroup) search.findViewById(R.id.rg_nav_content)).getChildAt(1).performClick();
		waitUntil("most sold first", () -> pull.getVisibility() == View.VISIBLE);
		// The new order resets to a first page of 10, so the next pull again puts its first row at
		// index 10.
		assertEquals(10, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		pullUp(pull);
		assertEquals("真丝连衣裙 复古 399.00", row(list, 10));
	}

	/** A finger drags the list up past its end and lets go, then the next page arrives. */
	private static void pullUp(final PullToRefreshListView pull) throws Exception {
		// All events share one timestamp. The finger goes down at y=400, then moves up in steps of
		// 20 through 380, 360 … 0, which is twenty moves. The check after release requires that it
		// started a refresh.
		long time = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 380; y >= 0; y -= 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 0, 0));
		assertTrue(pull.isRefreshing());
		// Refreshing ends once the next page's reply has been applied.
		waitUntil("next page", () -> !pull.isRefreshing());
	}

	@Test
	public void tappingAResultOpensItsLink() throws Exception {
		SearchActivity search = searchFromActionBar("牛肉干");
		final PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.search_list_view);
		waitUntil("results", () -> pull.getVisibility() == View.VISIBLE);
		ListView list = pull.getRefreshableView();
		// Position getHeaderViewsCount() is the first result row.
		clickRow(list, list.getHeaderViewsCount());
		// The negative answer skips logging in. The item link is then fetched, so the page starts
		// only after a reply.
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		waitUntil("item link", () -> shadowOf(search).peekNextStartedActivity() != null);
		assertEquals("手工牛肉干 http://item.taobao.com/item.htm?id=50002", openedPage(search));
	}

	@Test
	public void emptyQuerySendsNothing() throws Exception {
		// Building the activity straight from an ACTION_SEARCH intent with an empty query bypasses
		// the action bar.
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		long end = System.currentTimeMillis() + 500;
		// Half a second lets any reply arrive. The list staying hidden with the progress view
		// shown means no results were displayed.
		waitUntil("a while", () -> System.currentTimeMillis() > end);
		assertEquals(View.GONE, search.findViewById(R.id.search_list_view).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.progress).getVisibility());
	}
}
