/*
 * Every login route ends in the same two server steps. First, a response whose "code" is 200
 * carries a token, which is stored through NetworkApi and sent to getServerUserInfo. Then
 * GetUserInfoHandler saves the returned KaixinUserInfo before finishing. Email/password, Weibo and
 * QQ reach OauthRequestJsonHandler for the first step, while the Taobao route arrives in
 * onActivityResult already holding a token and goes straight to the second. Weibo runs SsoHandler,
 * then WBAuthListener, then a UsersAPI lookup answered by mRequestListener; QQ runs Tencent.login,
 * whose result returns through onActivityResult into tencentLoginListener and then updateUserInfo.
 */
package com.quadelix.kaixinfanli;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.sina.weibo.sdk.utils.LogUtil;
import com.quadelix.models.KaixinUserInfo;
import com.quadelix.utils.AccessTokenKeeper;
import com.quadelix.utils.L;
import com.quadelix.utils.NetworkApi;
import com.quadelix.utils.T;
import com.quadelix.utils.Util;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Login by email and password, or through Taobao (TaobaoOauthActivity), Weibo SSO or QQ. A
 * successful login stores the server token, fetches the server user info, and finishes with result
 * LOGIN_RESULT_OK.
 */
public class LoginActivity extends Activity {
	private static final String TAG = "LoginActivity";
	private ActionBar mActionBar;
	private EditText loginUsername;
	private EditText loginPassword;
	private Button loginButton;

	/**
	 * 微博认证授权回调类。 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
	 * {@link SsoHandler#authorizeCallBack} 后， 该回调才会被执行。 2. 非 SSO
	 * 授权时，当授权结束后，该回调就会被执行。 当授权成功后，请保存该 access_token、expires_in、uid 等信息到 SharedPreferences
	 * 中。
	 */
	class WBAuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mOauth2AccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mOauth2AccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(LoginActivity.this,
						mOauth2AccessToken);
				// The token is read back from AccessTokenKeeper right after writing it, and that
				// stored copy supplies both the uid and the UsersAPI credentials.
				Oauth2AccessToken accessToken = AccessTokenKeeper
						.readAccessToken(LoginActivity.this);
				// show takes a numeric id, so the uid string is parsed to a long here.
				long uid = Long.parseLong(accessToken.getUid());
				
				// 获取用户信息接口
				mUsersApi = new UsersAPI(LoginActivity.this, "YOUR_WEIBO_APP_KEY", accessToken);
				// The answer arrives in mRequestListener, which forwards the Weibo profile to the
				// server.
				mUsersApi.show(uid, mRequestListener);
				
			} else {
				// 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
				String code = values.getString("code");
				String message = "Obtained the code: " + code;
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginActivity.this,
					"Auth Exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	private UsersAPI mUsersApi;
	private AuthInfo mAuthInfo;
	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	private Oauth2AccessToken mOauth2AccessToken;

	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;
	
	private Tencent mTencent;
	private UserInfo mTencentUserInfo;
	/**
	 * Flipped by the QQ button: a click on an invalid session logs in and sets it; a click on a
	 * valid session with it set logs out, starts loginServerSide and clears it; with it clear, a
	 * click just logs out. Cancelling also clears it.
	 */
	private boolean isServerSideLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);

		// 创建授权认证信息
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"http://www.redirect.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mAuthInfo);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this); 

		prepareLoginView();
		prepareOAuthLoginView();

		L.TAG = TAG;
	}
	
	protected void prepareLoginView() {
		loginButton = (Button) findViewById(R.id.doLoginAction);
		loginUsername = (EditText) findViewById(R.id.loginUsername);
		loginPassword = (EditText) findViewById(R.id.loginPassword);
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleUserLogin();
			}
		});
	}
	
	protected void handleUserLogin() {
		String username, password;
		username = loginUsername.getText().toString();
		password = loginPassword.getText().toString();
		// Blank fields stop here with a toast, and no request is sent.
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			T.showShort(this, R.string.login_not_empty_required);
			return;
		}
		
		RequestParams params = new RequestParams();
		params.put("email", username);
		params.put("passwd", password);
		
		// The reply goes through OauthRequestJsonHandler, the same handler the Weibo and QQ routes
		// use.
		NetworkApi.userLogin(params, new OauthRequestJsonHandler());
	}

	protected void prepareOAuthLoginView() {
		ImageView btnTaobao, btnQQ, btnSina;
		btnTaobao = (ImageView) findViewById(R.id.oauthTaobao);
		btnSina = (ImageView) findViewById(R.id.oauthSina);
		btnQQ = (ImageView) findViewById(R.id.oauthQQ);
		
		btnTaobao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, TaobaoOauthActivity.class);
				// Success is LOGIN_RESULT_OK with a "token" extra.
				startActivityForResult(intent, NetworkApi.OAUTH_REQUEST_CODE);
			}
		});
		
		btnSina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mSsoHandler.authorize(new WBAuthListener());
			}
		});
		
		btnQQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(!mTencent.isSessionValid()) {
					mTencent.login(LoginActivity.this, "all", tencentLoginListener);
					isServerSideLogin = true;
				} else {
					if(isServerSideLogin) {
						mTencent.logout(LoginActivity.this);
						mTencent.loginServerSide(LoginActivity.this, "all", tencentLoginListener);
						isServerSideLogin = false;
					} else {
						mTencent.logout(LoginActivity.this);
						isServerSideLogin = false;
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		
		/* 对各个认证服务的回调进行处理 */
		if(requestCode == 10100) {
			// Results under this request code are passed to the Tencent SDK together with
			// tencentLoginListener, which continues the QQ flow.
			L.d("This is 5.. handler TencentListener!!");
			Tencent.handleResultData(data, tencentLoginListener);
		}
		if(requestCode == NetworkApi.OAUTH_REQUEST_CODE) {
			if(resultCode == NetworkApi.LOGIN_RESULT_OK) {
				// Only LOGIN_RESULT_OK is read; any other code from TaobaoOauthActivity is just
				// logged below and the screen stays open.
				String token = data.getStringExtra("token");
				
				RequestParams params = new RequestParams();
				params.put("token", token);
				// Stored before getServerUserInfo is called, the same order
				// OauthRequestJsonHandler uses.
				NetworkApi.setCurrentUserToken(this, token);
				NetworkApi.getServerUserInfo(params, new GetUserInfoHandler());
				
			}
			L.d("oauth activity returned result code: " + resultCode);
		}
		
		// SSO 授权回调
		if (mSsoHandler != null) {
			// Every result, including 10100 and OAUTH_REQUEST_CODE, also reaches the SSO handler. SSO
			// authorization only completes after authorizeCallBack is called.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private RequestListener mRequestListener = new RequestListener() {

		@Override
		public void onWeiboException(WeiboException e) {
			L.d("Request Listener Exception! " + e.getMessage());
			e.printStackTrace();
		}

		@Override
		public void onComplete(String response) {
			// An empty reply is ignored, leaving the user on the login screen with no message.
			if (!TextUtils.isEmpty(response)) {
				LogUtil.i(TAG, response);
				User user = User.parse(response);
				LogUtil.i(TAG, user.screen_name);
				RequestParams param = new RequestParams();

				param.put("uid", user.id);
				param.put("avatar", user.avatar_large);
				param.put("address", user.location);
				param.put("screenName", user.screen_name);
				// The server's answer goes through the same handler as email login, so a 200 code
				// with a token continues to the user-info fetch.
				NetworkApi.WeiboOauthApi(param, new OauthRequestJsonHandler());
			}
		}
	};
	
	protected IUiListener tencentLoginListener = new BaseUiListener() {
		
		// Runs only after BaseUiListener has rejected null and empty responses.
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
			// updateUserInfo runs even when initOpenidAndToken skipped setting the token, for
			// example because a key was missing.
			updateUserInfo();
		}
	};
	
	private void updateUserInfo() {
		IUiListener listener = new IUiListener() {
			
			@Override
			public void onError(UiError error) {
				
			}
			
			@Override
			public void onComplete(Object response) {
				L.d("--------tencent: " + response.toString());
				
				try {
					RequestParams params = new RequestParams();
					// The profile arrives as a JSONObject; a missing key throws JSONException,
					// which is logged, and no server request is made.
					JSONObject json = (JSONObject)response;
					params.put("figureurl", json.getString("figureurl"));
					params.put("openid", mTencent.getOpenId());
					params.put("figureurl", json.getString("figureurl_qq_1"));
					params.put("nickname", json.getString("nickname"));
					params.put("gender", json.getString("gender"));
					NetworkApi.tencentOauth(params, new OauthRequestJsonHandler());
					
				} catch (Exception e) {
					L.d(e.getMessage());
				}
			}
			
			@Override
			public void onCancel() {
				// A cancelled profile fetch logs out of QQ and clears the flag, so the next click
				// starts a fresh login.
				T.showShort(LoginActivity.this, "已取消登陆");
				mTencent.logout(LoginActivity.this);
				isServerSideLogin = false;
			}
		};
		
		// Built from mTencent's QQ token, which initOpenidAndToken has just filled in.
		mTencentUserInfo = new UserInfo(this, mTencent.getQQToken());
		mTencentUserInfo.getUserInfo(listener);
	}
	
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			// All three values must be non-empty before any is applied, so a partial response
			// leaves mTencent's earlier token and openid in place.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	class OauthRequestJsonHandler extends BaseJsonHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				// code arrives as a string and is parsed: "200" proceeds, while a non-numeric
				// value throws into the catch and shows the default error.
				int code = Integer.valueOf(response.getString("code"));
				if (200 == code) {
					String token = response.getString("token");
					NetworkApi.setCurrentUserToken(LoginActivity.this, token);
					
					RequestParams params = new RequestParams();
					params.put("token", token);
					NetworkApi.getServerUserInfo(params, new GetUserInfoHandler());
				} else {
					// Any other code shows the server's "message" text as the toast.
					String errorInfo = response.getString("message");
					T.showShort(LoginActivity.this, errorInfo);
				}
			} catch (Exception e) {
				T.showShort(LoginActivity.this, R.string.default_error_info);
				e.printStackTrace();
			}
			
			
			super.onSuccess(statusCode, headers, response);
		}
	}
	
	class GetUserInfoHandler extends BaseJsonHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				String code = response.getString("code");
				L.d(response.optString("data"));
				// Same 200 check as the login step; only then is the user marked logged in and
				// saved.
				if(200 == Integer.valueOf(code)) {
					// 获取到服务器返回的用户数据
					String data = response.getString("data");
					Gson gson = NetworkApi.getGson();
					KaixinUserInfo user = gson.fromJson(data, KaixinUserInfo.class);

					// The logged-in flag and the saved user are both written before setResult and
					// finish.
					NetworkApi.setUserHasLoggined(LoginActivity.this, true);
					NetworkApi.saveCurrentUser(LoginActivity.this, user);
					
					// 弹出信息提示。
					T.showShort(LoginActivity.this, R.string.login_success);
					// Tells the caller that login succeeded. TaobaoOauthActivity uses the same value.
					setResult(NetworkApi.LOGIN_RESULT_OK);
					finish();
				} else {
					// 失败信息处理
					String errorMessage = response.getString("message");
					T.showShort(LoginActivity.this, errorMessage);
				}
			} catch (Exception e) {
				e.printStackTrace();
				T.showShort(LoginActivity.this, R.string.default_error_info);
			}
			
			super.onSuccess(statusCode, headers, response);
		}
	}

	
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// Two guards: a null response and an empty JSON object such as {} both show the
			// default error and stop, so doComplete only sees an object with at least one key.
			if (null == response) {
				T.showShort(LoginActivity.this, R.string.default_error_info);
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				T.showShort(LoginActivity.this, R.string.default_error_info);
				return;
			}
			doComplete(jsonResponse);
		}

		/**
		 * Does nothing by default; tencentLoginListener overrides it to continue the QQ flow.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			// Shows the SDK's error detail and dismisses any dialog held by Util.
			Util.toastMessage(LoginActivity.this, "onError: " + e.errorDetail);
			Util.dismissDialog();
		}

		@Override
		public void onCancel() {
			// Cancelling a QQ login resets the flag, so the next button press starts from a plain
			// login when the session is invalid.
			if (isServerSideLogin) {
				isServerSideLogin = false;
			}
		}
	}
}
