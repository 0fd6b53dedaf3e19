/*
 * Builds the user center page. It shows either a login and register panel or, for a signed-in
 * user, the nickname, avatar, check-in button and three balances read from the stored user in
 * NetworkApi. updateUserInterface picks the panel and runs on every onResume and after a login or
 * withdraw result. Rows open the trade log, the withdraw screen for one of three balance types, or
 * settings; the first four require a signed-in user and open the login screen instead. Every
 * launched screen uses the same request code, and the check-in handler only shows the server's
 * message.
 */
package com.quadelix.kaixinfanli;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelix.models.KaixinUserInfo;
import com.quadelix.utils.NetworkApi;
import com.quadelix.utils.T;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserCenterFragment extends Fragment implements View.OnClickListener {

  private RelativeLayout topLayout;
  private RelativeLayout notLoginedView;
  private RelativeLayout loginedView;
  private RelativeLayout tradeLogLayout;
  private RelativeLayout kaixinGuoLayout;
  private RelativeLayout mallLayout;
  private RelativeLayout jifenbaoLayout;
  private RelativeLayout userSettingLayout;

  private LayoutInflater mInflater;
  private String withdrawType;

  /**
   * Root view kept so updateUserInterface, which runs later from onResume and onActivityResult,
   * can find the balance text views.
   */
  private View mFragmentView;

  private Button loginButton;
  private Button registerButton;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mInflater = inflater;
    View view = inflater.inflate(R.layout.frag_user_center, container, false);
    topLayout = (RelativeLayout) view.findViewById(R.id.userCenterTopLayout);
    notLoginedView = (RelativeLayout) view.findViewById(R.id.notLoginView);
    loginedView = (RelativeLayout) view.findViewById(R.id.userLoginedView);
    tradeLogLayout = (RelativeLayout) view.findViewById(R.id.userTradeLayout);
    kaixinGuoLayout = (RelativeLayout) view.findViewById(R.id.taobaoWithdraw);
    mallLayout = (RelativeLayout) view.findViewById(R.id.mallWithdraw);
    jifenbaoLayout = (RelativeLayout) view.findViewById(R.id.jfbWithdraw);
    userSettingLayout = (RelativeLayout) view.findViewById(R.id.userSettings);
    prepareTopView();
    prepareItemClicks();
    mFragmentView = view;
    return view;
  }

  /**
   * The login and register buttons live inside topLayout, so they are looked up there rather than
   * in the whole view.
   */
  private void prepareTopView() {
    loginButton = (Button) topLayout.findViewById(R.id.loginButton);
    registerButton = (Button) topLayout.findViewById(R.id.registerButton);
    loginButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent login = new Intent(getActivity(), LoginActivity.class);
        // Every screen started from here uses DO_LOGIN_REQUEST_CODE, so onActivityResult handles them
        // all in one place.
        startActivityForResult(login, NetworkApi.DO_LOGIN_REQUEST_CODE);
      }
    });

    registerButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent register = new Intent(getActivity(), RegisterActivity.class);
        startActivityForResult(register, NetworkApi.DO_LOGIN_REQUEST_CODE);
      }
    });
  }

  protected void prepareItemClicks() {
    tradeLogLayout.setOnClickListener(this);
    kaixinGuoLayout.setOnClickListener(this);
    mallLayout.setOnClickListener(this);
    jifenbaoLayout.setOnClickListener(this);
    userSettingLayout.setOnClickListener(this);
  }

  /**
   * Panel choice and balance text both depend on NetworkApi.userHasLogined; when signed out, the
   * three balance lines are hidden rather than cleared.
   */
  protected void updateUserInterface() {
    TextView kaixinguoText = (TextView) mFragmentView.findViewById(R.id.kaixinguoShow);
    TextView cashShowText = (TextView) mFragmentView.findViewById(R.id.cashTextShow);
    TextView jifenbaoText = (TextView) mFragmentView.findViewById(R.id.jifenbaoTextShow);
    if (NetworkApi.userHasLogined(getActivity())) {
      notLoginedView.setVisibility(View.GONE);
      loginedView.setVisibility(View.VISIBLE);
      // User has Logined in, show info of the user
      TextView usernick = (TextView) loginedView.findViewById(R.id.user_nick);
      Button checkInButton = (Button) loginedView.findViewById(R.id.checkIn);
      // Fields of the stored user are read as they are; a withdrawal saves a zeroed balance there,
      // so the next call shows it.
      KaixinUserInfo user = NetworkApi.getCurrentUser(getActivity());
      usernick.setText(user.visitorNick);
      // set avatar
      ImageView avatar = (ImageView) loginedView.findViewById(R.id.loginedAvatar);
      ImageLoader.getInstance().displayImage(user.avatar, avatar);
      // The listener is set again on every refresh, replacing the last one, so a tap still sends
      // only one check-in request.
      checkInButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          RequestParams params = new RequestParams();
          params.put("token", NetworkApi.getCurrentUserToken(getActivity()));
          NetworkApi.userCheckIn(params, new UserCheckInJsonHandler());
        }
      });
      // %.2f gives two decimals, so a point value of 3.5 shows as "有3.50个开心果"; the 集分宝 count uses
      // %d as a whole number.
      kaixinguoText.setText(String.format("有%.2f个开心果", user.point));
      cashShowText.setText(String.format("￥%.2f元现金", user.cash));
      jifenbaoText.setText(String.format("有%d个集分宝", user.jifenbao));
      kaixinguoText.setVisibility(View.VISIBLE);
      cashShowText.setVisibility(View.VISIBLE);
      jifenbaoText.setVisibility(View.VISIBLE);
    } else {
      loginedView.setVisibility(View.GONE);
      notLoginedView.setVisibility(View.VISIBLE);
      kaixinguoText.setVisibility(View.GONE);
      cashShowText.setVisibility(View.GONE);
      jifenbaoText.setVisibility(View.GONE);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Update User view here
    updateUserInterface();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == NetworkApi.DO_LOGIN_REQUEST_CODE) {
      // Only LOGIN_RESULT_OK and WITHDRAW_RESULT_OK refresh at once. Other codes wait for onResume.
      if (resultCode == NetworkApi.LOGIN_RESULT_OK) {
        updateUserInterface();
      }
      if (resultCode == NetworkApi.WITHDRAW_RESULT_OK) {
        updateUserInterface();
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    Intent intent = null;
    int currentObjectId = v.getId();
    // Only these four rows need a signed-in user; settings opens either way.
    if (currentObjectId == R.id.userTradeLayout ||
        currentObjectId == R.id.taobaoWithdraw || currentObjectId == R.id.mallWithdraw
        || currentObjectId == R.id.jfbWithdraw) {
      // have options need to be userHasLogined
      if (!NetworkApi.userHasLogined(getActivity())) {
        T.showShort(getActivity(), "请先登陆");
        intent = new Intent(getActivity(), LoginActivity.class);
        // After signing in, the user returns here and onActivityResult refreshes the panel, but
        // the tapped screen is not opened; the row must be tapped again.
        startActivityForResult(intent, NetworkApi.DO_LOGIN_REQUEST_CODE);
        return;
      }
    }
    // An id not listed leaves intent null, so nothing is started.
    switch (v.getId()) {
      case R.id.userTradeLayout:
        intent = new Intent(getActivity(), TradeLogActivity.class);
        break;
      case R.id.taobaoWithdraw:
        intent = new Intent(getActivity(), WithdrawActivity.class);
        // The "type" extra must be "taobao", "mall" or "jifenbao", the three values
        // WithdrawActivity checks.
        intent.putExtra("type", "taobao");
        break;
      case R.id.mallWithdraw:
        intent = new Intent(getActivity(), WithdrawActivity.class);
        intent.putExtra("type", "mall");
        break;
      case R.id.jfbWithdraw:
        intent = new Intent(getActivity(), WithdrawActivity.class);
        intent.putExtra("type", "jifenbao");
        break;
      case R.id.userSettings:
        intent = new Intent(getActivity(), SettingsActivity.class);
        break;
    }
    if (intent != null) {
      // Started for a result under the shared request code, so any result comes back to
      // onActivityResult, which refreshes only on the two codes it checks.
      startActivityForResult(intent, NetworkApi.DO_LOGIN_REQUEST_CODE);
    }
  }

  /**
   * Only shows the server's message; the balances on screen are not reloaded after a check-in.
   */
  class UserCheckInJsonHandler extends BaseJsonHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
      try {
        // A response without "message" throws here, and the default error text is shown instead.
        String message = response.getString("message");
        T.showLong(getActivity(), message);
      } catch (Exception e) {
        e.printStackTrace();
        T.showShort(getActivity(), R.string.default_error_info);
      }
      super.onSuccess(statusCode, headers, response);
    }
  }

}
