/*
 * Registers a new account and then logs it in. A button click reads the two text fields and posts
 * them to the register endpoint. On a success code, the returned token is stored and sent to fetch
 * the user's info. GetUserInfoHandler decodes that info with Gson, marks the user as logged in,
 * saves the user and finishes with LOGIN_RESULT_OK. A non-200 register code shows the server
 * message and finishes with LOGIN_RESULT_FAILURE.
 */
package com.quadelix.kaixinfanli;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quadelix.models.KaixinUserInfo;
import com.quadelix.utils.L;
import com.quadelix.utils.NetworkApi;
import com.quadelix.utils.T;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	ActionBar mActionBar;
	EditText mUsernameEditText;
	EditText mPasswordEditText;
	Button mRegisterButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		prepareRegisterView();
	}

	/**
	 * Binds the layout's fields and button; must run after setContentView, or findViewById returns
	 * null and setting the listener fails.
	 */
	protected void prepareRegisterView() {
		mUsernameEditText = (EditText) findViewById(R.id.loginUsername);
		mPasswordEditText = (EditText) findViewById(R.id.loginPassword);
		mRegisterButton = (Button) findViewById(R.id.doRegisterAction);
		mRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleUserRegister();
			}
		});
	}

	protected void handleUserRegister() {
		String username = mUsernameEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();

		// TextUtils.isEmpty is true for null or zero length, so a whitespace-only value still
		// passes and is sent.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			RequestParams params = new RequestParams();
			// The username field's text goes to the server under the "email" key.
			params.put("email", username);
			params.put("passwd", password);
			NetworkApi.userRegister(params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						String code = response.getString("code");
						// The code arrives as a string, e.g. "200", which parses to 200 and equals
						// SC_OK; a non-numeric code throws and is only printed by the catch below.
						if (Integer.valueOf(code) == HttpStatus.SC_OK) {
							String token = response.getString("token");
							// The token is stored locally before the user-info request, so it is
							// kept even if that second request fails.
							NetworkApi.setCurrentUserToken(RegisterActivity.this, token);
							RequestParams params = new RequestParams();
							params.put("token", token);
							NetworkApi.getServerUserInfo(params, new GetUserInfoHandler());
						}else {
							String message = response.getString("message");
							T.showLong(RegisterActivity.this, message);
							setResult(NetworkApi.LOGIN_RESULT_FAILURE);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after the handling above, whether or not it threw.
					super.onSuccess(statusCode, headers, response);
				}
			});
		} else {
			T.showShort(this, R.string.reg_not_empty_required);
		}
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
	 * Handles the user-info reply that completes registration; on a non-200 code it shows the
	 * message but leaves the screen open so the user can retry.
	 */
	class GetUserInfoHandler extends BaseJsonHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				String code = response.getString("code");
				// Logs the raw data before the code is checked, so failed replies are logged too.
				L.d(response.optString("data"));
				if (HttpStatus.SC_OK == Integer.valueOf(code)) {
					String data = response.getString("data");
					Gson gson = NetworkApi.getGson();
					KaixinUserInfo user = gson.fromJson(data, KaixinUserInfo.class);
					// The logged-in flag and saved user are written before the result is set and
					// the activity finishes.
					NetworkApi.setUserHasLoggined(RegisterActivity.this, true);
					NetworkApi.saveCurrentUser(RegisterActivity.this, user);
					T.showShort(RegisterActivity.this, R.string.login_success);
					RegisterActivity.this.setResult(NetworkApi.LOGIN_RESULT_OK);
					RegisterActivity.this.finish();
				} else {
					String message = response.getString("message");
					T.showShort(RegisterActivity.this, message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse or decode error shows a generic error message instead of finishing.
				T.showShort(RegisterActivity.this, R.string.default_error_info);
			}
			super.onSuccess(statusCode, headers, response);
		}
	}
}
