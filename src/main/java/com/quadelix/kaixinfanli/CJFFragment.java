/*
 * Shows a grid of CjfItem entries under a horizontally scrolling strip of category tabs.
 * onCreateView builds the grid, its adapter and the tab header. Once the activity exists,
 * onActivityCreated requests the item list, and the JSON reply replaces the adapter's data.
 * Choosing a tab shows the category name as a toast and scrolls the strip so the tab stays in
 * view, and tapping an item logs its click URL.
 */
package com.quadelix.kaixinfanli;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quadelix.adapters.MallGridListAdapter;
import com.quadelix.models.CjfItem;
import com.quadelix.utils.NetworkApi;
import com.quadelix.utils.T;
import com.quadelix.views.HeaderGridView;
import com.quadelix.views.SlidingTabLayout;
import com.quadelix.views.SyncHorizontalScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CJFFragment extends Fragment {
	static final String TAG = "CJFFragment";
	
	private HeaderGridView mGridView;
	
	private View mGridViewHeader;

	private ViewPager mViewPager;
	private SlidingTabLayout slidingTabs;

	
	private MallGridListAdapter gridAdapter;
	
	private SyncHorizontalScrollView scrollView;
	private RadioGroup radioGroup;
	
	private LayoutInflater mInflater;

	/**
	 * Category labels from resources; a label's index is also its tab button's id and its child
	 * index in radioGroup.
	 */
	private String[] cjfCategories;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be set before prepareCategoriesView, which inflates its header and buttons with it.
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.frag_cjf, container, false);
		mGridView = (HeaderGridView) view.findViewById(R.id.cjf_grid_view);
		// Starts empty; the list arrives later through getGridViewData.
		gridAdapter = new MallGridListAdapter(getActivity(), new ArrayList<CjfItem>());
		
		// Adds the tab strip as the grid's header, before the adapter is attached on the next
		// lines.
		prepareCategoriesView();
		
		
		mGridView.setAdapter(gridAdapter);
		mGridView.setOnItemClickListener(new CjfItemOnClickListener());
		return view;
	}
	
	void prepareCategoriesView() {
		cjfCategories = getResources().getStringArray(R.array.cjf_categories);
		// With a null parent, the root's layout attributes from XML are not applied; the view is
		// attached by addHeaderView at the end of this method.
		mGridViewHeader = mInflater.inflate(R.layout.cjf_nav_item_list, null);
		scrollView = (SyncHorizontalScrollView) mGridViewHeader.findViewById(R.id.horizontalView);
		radioGroup = (RadioGroup) mGridViewHeader.findViewById(R.id.rg_nav_content);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab is a sixth of the screen width, for example 1080 / 6 = 180 px, so six tabs fill
		// one screen and the rest scroll.
		int navWidth = dm.widthPixels / 6;
		for (int i = 0; i < cjfCategories.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item, null);
			// Using the loop index as the id lets the listener below treat checkedId as both a
			// child index and an index into cjfCategories.
			rb.setId(i);
			rb.setText(cjfCategories[i]);
			rb.setLayoutParams(new ViewGroup.LayoutParams(navWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			radioGroup.addView(rb);
		}
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Skips an id that has no matching child.
				if (group.getChildAt(checkedId) != null) {
					T.showShort(getActivity(), cjfCategories[checkedId]);
					// For checkedId > 1, the target is the button's left edge minus button 2's,
					// which keeps the selection two tabs from the left. For example, 900 − 360 =
					// 540 with 180 px tabs. For 0 and 1 the result is negative and the scroll
					// stops at the start. At least three buttons must exist, or reading child 2
					// fails.
					int scrollX = (checkedId > 1) ? group.getChildAt(checkedId).getLeft() : 0;
					int x = scrollX - group.getChildAt(2).getLeft();
					scrollView.smoothScrollTo(x, 0);
				}
			}
		});
		
		mGridView.addHeaderView(mGridViewHeader);
	}

	void initializeGridHeaderView() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View headerView = inflater.inflate(R.layout.cjf_grid_view_header, null);
		slidingTabs = (SlidingTabLayout) headerView.findViewById(R.id.sliding_tabs);
		mViewPager = (ViewPager) headerView.findViewById(R.id.viewpager);
		if (mGridView != null) {
			mGridViewHeader = headerView;
			mGridView.addHeaderView(headerView);
			
			SlidingAdapter slidingAdapter = new SlidingAdapter();
			mViewPager.setAdapter(slidingAdapter);
			slidingTabs.setViewPager(mViewPager);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Loading waits until the activity is created; the adapter already exists from
		// onCreateView.
		initializeGridView();
	}
	
	void initializeGridView() {
		getGridViewData();
	}
	
	void getGridViewData() {
		// Passes no request parameters, so the server gets no category; the tab strip does not
		// change what is requested.
		NetworkApi.cjfList(null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				Log.d(TAG, response.toString());
				// Array responses are only logged before reaching the base handler.
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// success
				try {
					// The data field is read as a string and parsed by Gson into a list of
					// CjfItem; any failure, including a missing field or malformed JSON, is only
					// printed, and the grid keeps its previous contents.
					String dataString = response.getString("data");
					
					Gson gson = NetworkApi.getGson();
					
					// An anonymous TypeToken subclass keeps the generic element type, so Gson
					// builds CjfItem objects instead of untyped maps.
					Type type = new TypeToken<List<CjfItem>>(){}.getType();
					List<CjfItem> list = gson.fromJson(dataString, type);
					gridAdapter.setData(list);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFinish() {
				// Logs completion and does not call the base implementation.
				Log.d(TAG, "Finished!");
			}
		});
	}
	
	class SlidingAdapter extends PagerAdapter {
		static final String TAG = "SlidingAdapter";
		String[] titles = {"超级返", "商城", "发现", "我的"};
		ArrayList<LinearLayout> layouts;
		
		
		public SlidingAdapter() {
			super();
			layouts = new ArrayList<LinearLayout>();
			for (int i = 0; i < titles.length; i++) {
				LinearLayout l = new LinearLayout(getActivity());
				l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				layouts.add(l);
			}
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout l =layouts.get(position);
			container.addView(l);
			return l;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(layouts.get(position));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Log.d(TAG, titles[position]);
			return titles[position];
		}
	}
	
	class CjfItemOnClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(final AdapterView<?> parent,
				final View view, final int position, final long id) {
			Adapter adapter = parent.getAdapter();
			// The item comes from whatever adapter the grid reports, cast to CjfItem; tapping only
			// logs its click URL and opens nothing.
			CjfItem item = (CjfItem) adapter.getItem(position);
			Log.d(TAG, item.clickUrl);	
		}
	}
}
