/*
 * Shows search results for the query carried in the launch intent, under a row of sort tabs built
 * from a string array. Choosing a tab restarts at page 1, and SearchJsonHandler replaces the list.
 * Pulling past the list end fetches the next page, and SearchMoreJsonHandler appends it. Tapping
 * an item asks the server for a link by num_iid and opens TaobaoViewActivity with the returned
 * title and url. Users who are not logged in get a login prompt, at most twice per activity
 * instance. Each tab's view id equals its index and is sent as the "short" sort parameter.
 */
package com.quadelix.kaixinfanli;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.quadelix.adapters.SearchAdapter;
import com.quadelix.models.SearchItem;
import com.quadelix.models.TDJModel;
import com.quadelix.utils.L;
import com.quadelix.utils.NetworkApi;
import com.quadelix.utils.T;
import com.quadelix.views.SyncHorizontalScrollView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SearchActivity extends Activity {
	private PullToRefreshListView listView;
	private SearchAdapter adapter;
	private Intent searchIntent;
	private String[] itemSorts;
	/**
	 * Request for the tapped item, kept in a field so the dialog's "不登录" button, which runs later,
	 * sends the same request.
	 */
	private RequestParams params;
	private ProgressBar mProgressBar;
	private RadioGroup radioGroup;
	private SyncHorizontalScrollView scrollView;
	private RelativeLayout relativeNav;
	private Intent taobaoIntent;
	/**
	 * Counts login prompts shown; once it reaches 2, taps go straight to the link request.
	 */
	private int alertTimes = 0;
	/**
	 * Page of the last search request; reset to 1 by each new search and incremented before each
	 * load-more.
	 */
	private int currentPage = 1 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// L.TAG is a shared static, so later screens overwrite this value.
		L.TAG = SearchActivity.class.getSimpleName();
		initializeView();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		itemSorts = getResources().getStringArray(R.array.itemShorts);

		radioGroup = (RadioGroup) findViewById(R.id.rg_nav_content);
		scrollView = (SyncHorizontalScrollView) findViewById(R.id.horizontalView);
		relativeNav = (RelativeLayout) findViewById(R.id.rl_nav);
		scrollView.initialize(relativeNav, null, null, this);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		searchIntent = getIntent();
		// Must come last: prepareSortView clicks the first tab, which runs doSearchQuery and needs
		// mProgressBar, listView and searchIntent already set.
		prepareSortView();
	}
	
	/**
	 * Hides the list behind the progress bar until SearchJsonHandler reverses both.
	 */
	private void prepareProgress() {
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	private void prepareSortView() {
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab takes a quarter of the screen width, e.g. 1080 px gives 270 px tabs, so four
		// fit on screen and the rest scroll.
		int navWidth = dm.widthPixels / 4;
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < itemSorts.length; i++) {
			RadioButton rb = (RadioButton) inflater.inflate(
					R.layout.nav_radiogroup_item, null);
			// Setting the id to the index lets checkedId serve as a child index in the listener
			// and as the sort value in requests.
			rb.setId(i);
			rb.setText(itemSorts[i]);
			rb.setLayoutParams(new ViewGroup.LayoutParams(navWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			radioGroup.addView(rb);
		}
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ignores ids with no matching child. For the scroll target, with 270 px tabs, tab
				// 3 (left 810) minus tab 2 (left 540) gives 270, which keeps the selected tab two
				// slots from the left edge. Tabs 0 and 1 give 0 − 540, a negative target.
				if (group.getChildAt(checkedId) != null) {
					doSearchQuery(searchIntent);
					// 滚动到指定item
					scrollView.smoothScrollTo(
							(checkedId > 1 ? radioGroup.getChildAt(checkedId).getLeft() : 0)
							- radioGroup.getChildAt(2).getLeft(), 0);

				}
			}
		});
		
		// Clicking the first tab checks it, which fires the listener above and starts the first
		// search; with an empty array no search is made.
		RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
		if (rb != null) {
			rb.performClick();
		}
	}

	/**
	 * Sends a request only for ACTION_SEARCH intents with a non-empty query; otherwise the
	 * progress bar shown by prepareProgress stays up. No page parameter is sent here.
	 */
	protected void doSearchQuery(Intent intent) {
		prepareProgress();
		currentPage = 1;
		if (intent != null) {
			String queryAction = intent.getAction();
			if (Intent.ACTION_SEARCH.equals(queryAction)) {
				String queryString = intent.getStringExtra(SearchManager.QUERY);
				if (!queryString.equals("")) {
					RequestParams params = new RequestParams();
					params.put("q", queryString);
					params.put("short", String.valueOf(radioGroup
							.getCheckedRadioButtonId()));
					NetworkApi.itemSearch(params, new SearchJsonHandler());
				}
			}
		}
	}
	
	/**
	 * Increments before sending, so the first pull after a search asks for page 2.
	 */
	private void refreshViewGetMoreData() {
		RequestParams params = new RequestParams();
		String queryString = searchIntent.getStringExtra(SearchManager.QUERY);
		params.put("q", queryString);
		params.put("short", String.valueOf(radioGroup.getCheckedRadioButtonId()));
		currentPage ++ ;
		params.put("page", currentPage);
		NetworkApi.itemSearch(params, new SearchMoreJsonHandler());
	}

	private void initializeView() {
		listView = (PullToRefreshListView) findViewById(R.id.search_list_view);
		adapter = new SearchAdapter(this);
		listView.getRefreshableView().setAdapter(adapter);
		// Only pulling past the bottom triggers a refresh, which is used to load more rather than
		// to reload.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				refreshViewGetMoreData();
			}
		});
		listView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						SearchItem item = (SearchItem) parent.getAdapter()
								.getItem(position);
						taobaoIntent = new Intent(SearchActivity.this, TaobaoViewActivity.class);
						params = new RequestParams();
						params.put("num_iid", item.numId);
						params.put("token", NetworkApi.getCurrentUserToken(SearchActivity.this));
						// A logged-out user's first two taps show the prompt; "现在登录" opens
						// LoginActivity without requesting the link, while "不登录" requests it
						// anyway.
						if (!NetworkApi.userHasLogined(SearchActivity.this) && alertTimes < 2) {
							alertTimes ++ ;
							AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
							builder.setTitle("提示：");
							builder.setMessage("您还没有登录！未登录将不能自动为您跟单！");
							builder.setPositiveButton("现在登录", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startActivity(new Intent(SearchActivity.this, LoginActivity.class));
								}
							});
							builder.setNegativeButton("不登录", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									T.showLong(SearchActivity.this, "未登陆");
									NetworkApi.taobaoTdjApi(params, new TaobaoTdjHandler());
								}
							});
							builder.create().show();
						}else {
							NetworkApi.taobaoTdjApi(params, new TaobaoTdjHandler());
						}
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Decodes the link reply into TDJModel and opens TaobaoViewActivity with its title and
	 * itemUrl; a decode error is only printed and nothing opens.
	 */
	class TaobaoTdjHandler extends BaseJsonHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				String dataString = response.getString("data");
				Gson gson = NetworkApi.getGson();
				TDJModel tdj = gson.fromJson(dataString, TDJModel.class);
				// Replaces the intent created at tap time with a fresh one carrying the decoded
				// extras.
				taobaoIntent = new Intent(SearchActivity.this, TaobaoViewActivity.class);
				taobaoIntent.putExtra("title", tdj.title);
				taobaoIntent.putExtra("url", tdj.itemUrl);
				startActivity(taobaoIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onSuccess(statusCode, headers, response);
		}
	}
	
	/**
	 * Replaces the adapter's rows with the decoded page.
	 */
	public class SearchJsonHandler extends BaseJsonHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				String dataString = response.getString("data");
				Gson gson = NetworkApi.getGson();
				List<SearchItem> data  = gson.fromJson(dataString,
						new TypeToken<List<SearchItem>>() {
				}.getType());
				adapter.setData(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even if decoding failed, so the progress bar never stays over the list after a
			// reply.
			mProgressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Appends the decoded page to the adapter's rows.
	 */
	class SearchMoreJsonHandler extends BaseJsonHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				String dataString = response.getString("data");
				Gson gson = NetworkApi.getGson();
				List<SearchItem> data  = gson.fromJson(dataString,
						new TypeToken<List<SearchItem>>() {
				}.getType());
				adapter.addData(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onSuccess(statusCode, headers, response);
			// Ends the pull indicator even when decoding failed; otherwise the list would stay in
			// its refreshing state.
			listView.onRefreshComplete();
		}
	}

}
