/*
 * Collects a mobile number, an Alipay account email and an account name, and sends them with the
 * current user's token to the binding endpoint. When the server answers with code 200, the locally
 * saved user is updated from the same fields and the activity finishes with a result for its
 * caller. A code of 500 shows the server's message instead.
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

import com.loopj.android.http.RequestParams;
import com.quadelix.models.KaixinUserInfo;
import com.quadelix.utils.NetworkApi;
import com.quadelix.utils.T;

import org.apache.http.Header;
import org.json.JSONObject;

public class BoundAplipayActivity extends Activity {
	
	private EditText mobile;
	private EditText alipayEmail;
	private EditText alipayName;
	
	private Button actionButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound_aplipay);
		
		mobile = (EditText) findViewById(R.id.mobile);
		alipayEmail = (EditText) findViewById(R.id.alipayEmail);
		alipayName = (EditText) findViewById(R.id.alipayName);
		
		actionButton = (Button) findViewById(R.id.actionBoundAlipay);
		
		
		prepareActionBar();
		prepareActionButton();
	}

	protected void prepareActionButton() {
		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobileText = mobile.getText().toString();
				String alipayNameText = alipayName.getText().toString();
				String alipayEmailText = alipayEmail.getText().toString();
				// Email and name must be non-empty, or the click does nothing; the mobile number
				// may be empty and is sent as is.
				if(TextUtils.isEmpty(alipayEmailText) || TextUtils.isEmpty(alipayNameText)) {
					return; 
				}
				RequestParams params = new RequestParams();
				params.put("name", alipayNameText);
				params.put("email", alipayEmailText);
				params.put("mobile", mobileText);
				params.put("token", NetworkApi.getCurrentUserToken(BoundAplipayActivity.this));
				
				NetworkApi.userSetAlipayApi(params, new BoundAlipayHandler());
			}
		});
	}

	protected void prepareActionBar() {
		ActionBar actionBar = getActionBar();
		// Makes the home icon act as Up, which onOptionsItemSelected handles by finishing.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}
	
	class BoundAlipayHandler extends BaseJsonHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				// A response without an integer code throws here and ends in the generic error
				// toast below; codes other than 200 and 500 show nothing.
				int code = response.getInt("code");
				String message = response.optString("message");
				if (200 == code) {
					KaixinUserInfo user = NetworkApi.getCurrentUser(BoundAplipayActivity.this);
					// The fields are read again when the reply arrives, so any edits made after
					// the click are what get saved locally.
					user.mobile = mobile.getText().toString();
					user.alipayName = alipayName.getText().toString();
					user.alipayEmail = alipayEmail.getText().toString();
					
					// Writes the updated user back through NetworkApi; until this call the change
					// lives only on this object.
					NetworkApi.saveCurrentUser(BoundAplipayActivity.this, user);
					
					// The caller gets BOUNDING_APLIPAY_OK only on this path. Leaving through the home
					// button sets no result.
					BoundAplipayActivity.this.setResult(NetworkApi.BOUNDING_APLIPAY_OK);
					BoundAplipayActivity.this.finish();
				} else if (500 == code) {  // 服务器错误 
					T.showShort(BoundAplipayActivity.this, message);
				} 
			} catch (Exception e) {
				T.showShort(BoundAplipayActivity.this, R.string.default_error_info);
			}
			// Runs even when parsing throws, because the catch above handles every exception.
			super.onSuccess(statusCode, headers, response);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
