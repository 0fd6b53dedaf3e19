/*
 * Hosts the bottom tab bar and the action-bar search field. onCreate first makes sure the
 * process-wide ImageLoader is configured, then lets the FragmentTabHost create each tab's fragment
 * inside the realcontent container. Each tab gets a custom indicator showing its icon and title.
 * Submitting a query starts SearchActivity with it.
 */
package com.quadelix.kaixinfanli;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The launcher: four bottom tabs and a search field in the action bar.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Index i of this array, TAB_ICONS and the bottomTabTitles resource describe the same tab, so
	 * all three keep the same order and the titles need at least as many entries.
	 */
	private static final Class<?>[] TAB_FRAGMENTS = { CJFNavFragment.class,
			MallListFragment.class, FoundFragment.class, UserCenterFragment.class };
	private static final int[] TAB_ICONS = { R.drawable.tab_home_btn,
			R.drawable.tab_mall_btn, R.drawable.tab_found_btn, R.drawable.tab_user_btn };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tabs' fragments and adapters call ImageLoader.getInstance() as they are created.
		if (!ImageLoader.getInstance().isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
					.defaultDisplayImageOptions(options).build());
		}
		setContentView(R.layout.activity_main);

		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realcontent);
		String[] titles = getResources().getStringArray(R.array.bottomTabTitles);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			View tab = inflater.inflate(R.layout.tab_item_view, null);
			((ImageView) tab.findViewById(R.id.imageview)).setImageResource(TAB_ICONS[i]);
			((TextView) tab.findViewById(R.id.textview)).setText(titles[i]);
			// Each tab is identified by its title, which serves as its tag.
			tabHost.addTab(tabHost.newTabSpec(titles[i]).setIndicator(tab), TAB_FRAGMENTS[i], null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		searchView.setQueryHint(getString(R.string.search_hint));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Uses the standard search action with the query under SearchManager.QUERY;
				// returning true tells the SearchView the submit has been handled.
				Intent search = new Intent(MainActivity.this, SearchActivity.class);
				search.setAction(Intent.ACTION_SEARCH);
				search.putExtra(SearchManager.QUERY, query);
				startActivity(search);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to the SearchView's default behaviour.
				return false;
			}
		});
		return true;
	}
}
