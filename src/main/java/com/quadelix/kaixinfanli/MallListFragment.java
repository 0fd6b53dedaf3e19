/*
 * Loads the list of malls once, when the view is created, and shows it in a grid. A progress bar
 * stands in for the hidden grid until MallDataHandler receives the response. The handler parses
 * the "data" array into Mall objects, attaches the adapter to the grid, fills it, then swaps the
 * bar for the grid. onProgress advances the bar while bytes arrive.
 */
package com.quadelix.kaixinfanli;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadelix.adapters.MallFanliAdapter;
import com.quadelix.models.Mall;
import com.quadelix.utils.L;
import com.quadelix.utils.NetworkApi;
import com.quadelix.utils.T;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MallListFragment extends Fragment {
	private final static String TAG = MallListFragment.class.getSimpleName();
	private GridView mGridView;
	private MallFanliAdapter mallAdapter;
	private ProgressBar mProgressBar;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_mall_list, container, false);
		mGridView = (GridView) v.findViewById(R.id.mallFanliGridView);
		mProgressBar = (ProgressBar) v.findViewById(R.id.mall_progress);
		
		// The grid stays hidden until the first response. If parsing fails, the error is shown.
		prepareProgressBar();
		
		mallAdapter = new MallFanliAdapter(getActivity());
		
		/* 获取商城数据列表 */
		getMallFanliData();
		
		// Overwrites the shared static log tag with this fragment's name.
		L.TAG = TAG;
		
		return v;
	}

	protected void prepareProgressBar() {
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.VISIBLE);
		mGridView.setVisibility(View.GONE);
	}

	private void getMallFanliData() {
		NetworkApi.fanliMalls(new MallDataHandler());
	}

	class MallClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}
	}

	class MallDataHandler extends BaseJsonHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				Gson gson = NetworkApi.getGson();
				String listAsJson = response.getString("data");

				List<Mall> mallData = gson.fromJson(listAsJson,
						new TypeToken<List<Mall>>() {
						}.getType());
				
				// The adapter is attached only here, so the grid has none until a response parses.
				mGridView.setAdapter(mallAdapter);
				mallAdapter.setData(mallData);
			} catch (Exception e) {
				e.printStackTrace();
				T.showShort(getActivity(), R.string.default_error_info);
			}
			// Reached whether or not parsing succeeded, so the grid becomes visible in both cases.
			mProgressBar.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);

			super.onSuccess(statusCode, headers, response);
		}
		
		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			// the total size is unknown (0 or negative) for some responses
			if (totalSize > 0) {
				// Casting to long keeps bytesWritten * 100 from overflowing int once bytesWritten
				// passes about 21 million; for example, 512 of 2048 bytes gives 51200 / 2048 = 25.
				mProgressBar.setProgress((int) ((long) bytesWritten * 100 / totalSize));
			}
			super.onProgress(bytesWritten, totalSize);
		}

	}

}
