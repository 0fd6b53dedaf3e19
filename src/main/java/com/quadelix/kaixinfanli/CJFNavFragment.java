/*
 * Shows the items for one category at a time: a strip of tab buttons across the top, a grid of
 * CjfItem entries below it, and a progress bar shown while a category loads. Checking a tab
 * requests that category, hides the grid and resets the bar. CJFJsonHandler fills the adapter and
 * reveals the grid once download progress passes 95 percent. Tapping an item opens it in
 * TaobaoViewActivity, first offering a login dialog to a user who is not logged in, at most twice
 * per fragment instance.
 */
package com.quadelix.kaixinfanli;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quadelix.adapters.MallGridListAdapter;
import com.quadelix.models.CjfItem;
import com.quadelix.utils.L;
import com.quadelix.utils.NetworkApi;
import com.quadelix.utils.T;
import com.quadelix.views.SyncHorizontalScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CJFNavFragment extends Fragment {
	private static final String TAG = CJFNavFragment.class.getSimpleName();
	
	private GridView mGridView;
	private RadioGroup radioGroup;
	
	private String[] categories;
	
	private SyncHorizontalScrollView scrollView;
	private RelativeLayout relativeNav;
	
	private LayoutInflater mInflater;

	private MallGridListAdapter gridAdapter;
    /**
     * Holds the intent from the latest item tap; the dialog's negative button reads this field
     * when it is pressed.
     */
    private Intent taobaoIntent;
	
	private ProgressBar mProgress;
	
	protected Context mContext;
	
	/**
	 * Counts the login dialogs shown by this fragment instance; once it reaches 2, taps open the
	 * item directly.
	 */
	private int alertTimes = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cjf_nav_fragment, null);
		mGridView = (GridView) view.findViewById(R.id.gridView);
		scrollView = (SyncHorizontalScrollView) view.findViewById(R.id.horizontalView);
		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		relativeNav = (RelativeLayout) view.findViewById(R.id.relativeNav);
		mProgress = (ProgressBar) view.findViewById(R.id.progress);

        scrollView.initialize(relativeNav, null, null, getActivity());
        
		mContext = getActivity();
		mInflater = inflater;
		
		// Assigns the static L.TAG, shared by every user of L, so it holds whichever name was set
		// last.
		L.TAG = TAG;

		prepareProgressBar();
		prepareGridView();
		// Must run after prepareGridView, because checking the first tab at its end starts a
		// request whose handler writes into gridAdapter and mGridView.
		prepareNavigationControl();

		return view;
	}

	private void prepareProgressBar() {
		mProgress.setMax(100);
		mProgress.setProgress(0);
		mProgress.setVisibility(View.VISIBLE);
	}

	protected void prepareGridView() {
		gridAdapter = new MallGridListAdapter(getActivity(), new ArrayList<CjfItem>());
		mGridView.setAdapter(gridAdapter);
		mGridView.setOnItemClickListener(new CjfItemOnClickListener());
	}
	
	protected void getGridViewData(int category) {
		prepareProgressBar();
		// The grid stays hidden until CJFJsonHandler.onProgress reports more than 95 percent.
		mGridView.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		// The category is the tab's index, sent as its decimal string.
		params.put("category", String.valueOf(category));
		
		NetworkApi.cjfList(params, new CJFJsonHandler());
	}
	
	protected void prepareNavigationControl() {
		categories = getResources().getStringArray(R.array.cjf_categories);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int navWidth = dm.widthPixels / 6;
		for (int i = 0; i < categories.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item, null);
			// Ids equal child indexes, which lets the listener pass checkedId straight to
			// getChildAt and getGridViewData.
			rb.setId(i);
			rb.setText(categories[i]);
			rb.setLayoutParams(new ViewGroup.LayoutParams(navWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			radioGroup.addView(rb);
		}
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.getChildAt(checkedId) != null) {
					getGridViewData(checkedId);
					int scrollX = (checkedId > 1) ? group.getChildAt(checkedId).getLeft() : 0;
					// This keeps the selection two tabs from the left edge, and for tabs 0 and 1
					// the negative x stops at the start. At least three categories are needed, or
					// reading child 2 fails.
					int x = scrollX - radioGroup.getChildAt(2).getLeft();
					scrollView.smoothScrollTo(x, 0);
				}
			}
		});
		// Clicking the first tab checks it, so the listener loads category 0; with no categories,
		// nothing is loaded.
		RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
		if (rb != null) {
			rb.performClick();
		}
	}

	class CJFJsonHandler extends BaseJsonHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				String dataString = response.getString("data");
				
				Gson gson = NetworkApi.getGson();
				Type type = new TypeToken<List<CjfItem>>(){}.getType();
				List<CjfItem> list = gson.fromJson(dataString, type);
				// On any parse failure the exception is only printed, and the grid keeps its
				// earlier items.
				gridAdapter.setData(list);

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onSuccess(statusCode, headers, response);
		}
		
		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			// Widening to long keeps bytesWritten * 100 from overflowing int on large bodies; for
			// example, 9,700 of 10,000 bytes gives 97, which hides the bar and shows the grid.
			int progress = (int) ((long) bytesWritten * 100 / totalSize);
			if (progress > 95) {
				mProgress.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
			}
			mProgress.setProgress(progress);
		}
	}
	
	class CjfItemOnClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(final AdapterView<?> parent,
				final View view, final int position, final long id) {
			Adapter adapter = parent.getAdapter();
			CjfItem item = (CjfItem) adapter.getItem(position);
            taobaoIntent = new Intent(getActivity(), TaobaoViewActivity.class);
            taobaoIntent.putExtra("url", item.clickUrl);
            taobaoIntent.putExtra("title", item.title);

            // Logged-in users, and anyone who has already seen the dialog twice, go straight to
            // the item.
            if (!NetworkApi.userHasLogined(getActivity()) && alertTimes < 2) {
                alertTimes++;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示：");
                builder.setMessage("您还没有登录！未登录将不能自动为您跟单！");
                builder.setPositiveButton("现在登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Opens the login screen only; the chosen item is not opened afterwards on
                        // this path.
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                });

                builder.setNegativeButton("不登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        T.showLong(getActivity(), "取消登录");
                        startActivity(taobaoIntent);
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            } else {
                startActivity(taobaoIntent);
            }
		}
	}

}
