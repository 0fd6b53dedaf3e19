/*
 * Shows the signed-in user's trade records in a list, with a radio group choosing between the
 * "taobao" and "mall" trade types. Every load goes through getTradeData, which hides the list,
 * shows the progress bar and sends the user token and type to NetworkApi.userTrades.
 * TradeJsonHandler parses the response's "data" field into TradeItem objects for the adapter. On
 * success or failure it hides the progress bar, shows the list again and ends any refresh. The
 * first load happens in onCreate, when the first radio button is clicked.
 */
package com.quadelix.kaixinfanli;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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

public class TradeLogActivity extends Activity {

  private static final String TAG = TradeLogActivity.class.getSimpleName();
  private PullToRefreshListView mPullView;
  private RadioGroup radioGroup;
  private ProgressBar mProgressBar;
  private ListView actualListView;
  private TradeLogAdapter mAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_trade_log);
    mPullView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
    radioGroup = (RadioGroup) findViewById(R.id.tradeType);
    mProgressBar = (ProgressBar) findViewById(R.id.progress);
    // Pulling is off from the start; the refresh listener set below always reloads type 1
    // ("taobao"), whichever radio button is checked.
    mPullView.setMode(PullToRefreshBase.Mode.DISABLED);
    mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label is the current moment with date and time in abbreviated form, set as the
        // last-updated text before the reload starts.
        String label = DateUtils.formatDateTime(getApplicationContext(),
            System.currentTimeMillis(),
            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Do work to refresh the list here.
        getTradeData(1);
      }
    });

    // L.TAG is a shared static field; WithdrawActivity sets it too, so log lines carry the tag of
    // whichever screen was created last.
    L.TAG = TAG;
    mAdapter = new TradeLogAdapter(this);
    actualListView = mPullView.getRefreshableView();
    actualListView.setAdapter(mAdapter);
    // Must come after the adapter and actualListView are set: the click on the first radio button
    // calls getTradeData at once, which uses actualListView.
    prepareRadioGroup();
    prepareProgressBar();
    prepareActionBar();
  }

  /**
   * Resets the bar to 0 out of 100 and shows it; getTradeData calls this before every request, and
   * the handler hides it again.
   */
  protected void prepareProgressBar() {
    mProgressBar.setMax(100);
    mProgressBar.setProgress(0);
    mProgressBar.setVisibility(View.VISIBLE);
  }

  protected void prepareRadioGroup() {
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, final int checkedId) {
        // The tab is chosen by the checked button's place: the first loads type 1 ("taobao"), the
        // other type 2 ("mall").
        if (group.indexOfChild(group.findViewById(checkedId)) == 0) {
          getTradeData(1);
        } else {
          getTradeData(2);
        }
      }
    });

    // Clicking the first button checks it, which fires the listener above and loads type 1 when
    // the screen opens; with no child at index 0 nothing loads.
    RadioButton rb1 = (RadioButton) radioGroup.getChildAt(0);
    if (rb1 != null) {
      rb1.performClick();
    }
  }

  protected void prepareActionBar() {
    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(false);
  }

  /**
   * Index 1 maps to "taobao" and 2 to "mall"; any other value sends an empty type string.
   */
  protected void getTradeData(int index) {
    // The list stays hidden until TradeJsonHandler's onSuccess or onFailure makes it visible
    // again.
    actualListView.setVisibility(View.GONE);
    prepareProgressBar();
    TradeJsonHandler handler = new TradeJsonHandler();
    String tradeType = "";
    switch (index) {
      case 1:
        tradeType = "taobao";
        break;
      case 2:
        tradeType = "mall";
        break;
    }
    RequestParams params = new RequestParams();
    params.put("token", NetworkApi.getCurrentUserToken(this));
    params.put("type", tradeType);
    NetworkApi.userTrades(params, handler);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  class TradeJsonHandler extends BaseJsonHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
      // If "data" is missing or is not a list of trades, the error is shown and the list keeps
      // what it had.
      try {
        String dataString = response.getString("data");
        L.d(dataString);
        Gson gson = NetworkApi.getGson();
        // The TypeToken keeps the generic List<TradeItem> type, which Gson needs to build
        // TradeItem elements instead of plain maps.
        List<TradeItem> items = gson.fromJson(dataString, new TypeToken<List<TradeItem>>() {
        }.getType());
        mAdapter.setTradeData(items);
      } catch (Exception e) {
        e.printStackTrace();
        T.showShort(TradeLogActivity.this, R.string.default_error_info);
      }
      // Runs whether or not parsing failed, so the progress bar does not stay up after any
      // successful response.
      mProgressBar.setVisibility(View.GONE);
      actualListView.setVisibility(View.VISIBLE);
      mPullView.onRefreshComplete();
      super.onSuccess(statusCode, headers, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
        JSONObject errorResponse) {
      // Same view restore as onSuccess, so a failed request also leaves the list visible and the
      // refresh finished.
      super.onFailure(statusCode, headers, throwable, errorResponse);
      mProgressBar.setVisibility(View.GONE);
      actualListView.setVisibility(View.VISIBLE);
      mPullView.onRefreshComplete();
    }

  }

}
