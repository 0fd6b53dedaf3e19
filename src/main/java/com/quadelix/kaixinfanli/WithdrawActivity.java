/*
 * Runs a withdrawal of one balance type, chosen by the "type" extra: "taobao" uses the point
 * balance, "mall" the cash and "jifenbao" the 集分宝 count. The stored user's balance is shown, and a
 * tap with nothing to withdraw is stopped before any request. Otherwise the type and token are
 * posted. On a server code of 200, the matching stored balance is set to 0 and saved, result 1003
 * is set and the screen closes.
 */
package com.quadelix.kaixinfanli;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quadelix.models.KaixinUserInfo;
import com.quadelix.utils.L;
import com.quadelix.utils.NetworkApi;
import com.quadelix.utils.T;

import org.apache.http.Header;
import org.json.JSONObject;

public class WithdrawActivity extends Activity {

  private Button actionButton;
  private TextView showText;

  public static final String TAG = WithdrawActivity.class.getSimpleName();
  /**
   * Read once in onCreate; prepareWithdraw and the click listener call equals on it, so the extra
   * must be present.
   */
  private String withdrawType;
  /**
   * Snapshot of the stored user taken in onCreate; the text and the zero checks use these values.
   */
  private KaixinUserInfo user;
  private String token;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_withdraw);
    showText = (TextView) findViewById(R.id.showText);
    actionButton = (Button) findViewById(R.id.actionWithdraw);
    withdrawType = getIntent().getStringExtra("type");
    token = NetworkApi.getCurrentUserToken(this);
    user = NetworkApi.getCurrentUser(this);
    L.TAG = TAG;
    prepareActionBar();
    prepareWithdraw();
  }

  void prepareActionBar() {
    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(false);
  }

  void prepareWithdraw() {
    L.d(withdrawType);
    // A type outside the three known values leaves the text and button label as the layout set
    // them.
    if (withdrawType.equals("taobao")) {
      showText.setText(String.format("有%.2f个开心果可提", user.point));
      actionButton.setText("提现开心果");
    } else if (withdrawType.equals("mall")) {
      L.d("this is match mall");
      showText.setText(String.format("共有￥%.2f元现金可提", user.cash));
      actionButton.setText("提现现金");
    } else if (withdrawType.equals("jifenbao")) {
      showText.setText(String.format("共有%d个集分宝可提", user.jifenbao));
      actionButton.setText("提现集分宝");
    }
    showText.setVisibility(View.VISIBLE);
    actionButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (withdrawType.equals("taobao")) {
          // Zero or below blocks the request: a point value of 0 shows the message and returns
          // without posting.
          if (0 >= user.point) {
            T.showLong(WithdrawActivity.this, "没有可以提现的开心果");
            return;
          }
        } else if (withdrawType.equals("mall")) {
          if (0 >= user.cash) {
            T.showLong(WithdrawActivity.this, "没有可以提现的现金");
            return;
          }
        } else if (withdrawType.equals("jifenbao")) {
          if (0 >= user.jifenbao) {
            T.showLong(WithdrawActivity.this, "没有可以提现的集分宝");
            return;
          }
        }
        // Reached for a passing balance, and also for any other type, which has no check.
        actionWithdraw();
      }
    });

  }

  void actionWithdraw() {
    RequestParams params = new RequestParams();
    params.put("type", withdrawType);
    params.put("token", token);
    NetworkApi.postWithdraw(params, new PostWithdrawHandler());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  class PostWithdrawHandler extends BaseJsonHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
      try {
        // A response without "code" throws and shows the default error text; without "message",
        // optString gives an empty string.
        int code = response.getInt("code");
        String message = response.optString("message");
        if (200 == code) {
          // Loaded again instead of using the field, then saved, so other screens reading the
          // stored user see the zeroed balance.
          KaixinUserInfo user = NetworkApi.getCurrentUser(WithdrawActivity.this);
          if ("taobao".equals(withdrawType)) {
            user.point = 0;
          } else if ("mall".equals(withdrawType)) {
            user.cash = 0;
          } else if ("jifenbao".equals(withdrawType)) {
            user.jifenbao = 0;
          }
          NetworkApi.saveCurrentUser(WithdrawActivity.this, user);
          // The caller receives 1003 as the result code in its onActivityResult.
          setResult(1003);
          finish();
        }
        T.showLong(WithdrawActivity.this, message);
      } catch (Exception e) {
        T.showShort(WithdrawActivity.this, R.string.default_error_info);
      }
      super.onSuccess(statusCode, headers, response);
    }

  }

}
