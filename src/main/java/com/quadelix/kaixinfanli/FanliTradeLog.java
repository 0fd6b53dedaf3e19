/*
 * Shows the user's trade history in a pull-to-refresh list, filtered by the trade type picked in a
 * radio group. prepareView wires up the list and requests type 1 first. Each later pull maps the
 * checked radio button to a type string and calls NetworkApi.userTrades. TradeJsonHandler parses
 * the "data" array into TradeItem objects, hands them to the shared adapter, and ends the refresh
 * animation on both success and failure.
 */
package com.quadelix.kaixinfanli;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.quadelix.adapters.TradeLogAdapter;
import com.quadelix.models.TradeItem;
import com.quadelix.utils.L;
import com.quadelix.utils.NetworkApi;
import com.quadelix.utils.T;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FanliTradeLog extends Activity {
	private static final String TAG = FanliTradeLog.class.getSimpleName();
	
	private PullToRefreshListView tradeListView;
	private TradeLogAdapter adapter;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fanli_trade_log);
		adapter = new TradeLogAdapter(this);

		// L.TAG is a shared static tag, so log lines from here on carry this screen's name until
		// another screen overwrites it.
		L.TAG = TAG;
		
		prepareActionBar();
		prepareView();
	}
	
	protected void prepareActionBar() {
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
	}
	
	protected void getTradeData() {
		// Turns the checked button's position into a 1-based index: the second button gives 1 + 1
		// = 2, which becomes "mall". With no button checked, the lookup finds no view,
		// indexOfChild returns -1 and the index is 0.
		int index = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId())) + 1;
		getTradeData(index);
	}
	
	protected void getTradeData(int index) {
		TradeJsonHandler handler = new TradeJsonHandler();
		RequestParams params = new RequestParams();
		// Any index other than 1 or 2 leaves the type empty, and the empty value is still sent.
		String type = "";
		switch(index) {
		case 1:
			type = "taobao";
			break;
		case 2:
			type = "mall";
			break;
		}
		params.put("type", type);
		NetworkApi.userTrades(params, handler);
	}
	
	protected void prepareView() {
		/* Fetch the TradeLog ListView Data */
		tradeListView = (PullToRefreshListView) findViewById(R.id.tradeListView);
		radioGroup = (RadioGroup) findViewById(R.id.tradeType);
		// BOTH lets a pull in either direction fire the same listener, which reissues the request
		// for the currently checked type.
		tradeListView.setMode(PullToRefreshBase.Mode.BOTH);
		tradeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), 
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				L.d("Refresh Loading!");
				getTradeData();
				
			}
		});
		tradeListView.setAdapter(adapter);
		
		// The first load always asks for type 1, whatever button the layout has checked.
		getTradeData(1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	class TradeJsonHandler extends BaseJsonHandler {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				String tradesStr = response.getString("data");
				L.d(tradesStr);
				Gson gson = NetworkApi.getGson();
				List<TradeItem> tradeList = gson.fromJson(tradesStr, new TypeToken<List<TradeItem>>(){}.getType());
				adapter.setTradeData(tradeList);
			} catch (Exception e) {
				e.printStackTrace();
				T.showShort(FanliTradeLog.this, R.string.default_error_info);
			}
			
			// Runs even after a parse error, because the catch above only shows a toast;
			// onRefreshComplete must follow on every path or the refresh indicator stays up.
			super.onSuccess(statusCode, headers, response);
			tradeListView.onRefreshComplete();
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			tradeListView.onRefreshComplete();
		}
	}

}
