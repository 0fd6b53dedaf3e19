/*
 * Opens the Taobao OAuth login page in a WebView and watches each navigation the page makes. When
 * a URL starts with OAUTH_SUCCESS_URL and carries a non-empty token query parameter, the token
 * goes back in the result intent with LOGIN_RESULT_OK and the screen closes. Other URLs, or a
 * success URL without a token, keep loading in the WebView.
 */
package com.quadelix.kaixinfanli;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadelix.utils.L;
import com.quadelix.utils.NetworkApi;

public class TaobaoOauthActivity extends Activity {
	private static final String TAG = TaobaoOauthActivity.class.getSimpleName();
	private WebView mWebView;
	/*
	 * 回调地址：/open/peer?token=xxxx 其中，token值为当前用户token
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taobao_oauth);
		L.TAG = TAG;
		this.prepareActionBar();
		this.prepareWebView();
	}
	
	void prepareWebView() {
		 mWebView = (WebView) findViewById(R.id.oauthWebView);
		WebSettings settings = mWebView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// JavaScript, pop-up windows and DOM storage are turned on for the login page to run in
		// the WebView.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				L.d(url);
				// A prefix match, so a success URL followed by "?token=abc" yields the token
				// "abc".
				if (url.startsWith(NetworkApi.OAUTH_SUCCESS_URL)) {
					L.d("This is called!");
					Uri uri = Uri.parse(url);
					String token = uri.getQueryParameter("token");
					L.d(token);
					// A missing or empty token leaves the screen open and lets the URL load
					// normally.
					if (!TextUtils.isEmpty(token)) {
						Intent intent = new Intent("ACTION_SUCESS");
						intent.putExtra("token", token);
						setResult(NetworkApi.LOGIN_RESULT_OK, intent);
						finish();
					}
				}
				// The superclass returns false, so the WebView loads every URL itself, including
				// the success URL when it does not finish.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// The client is set before loading so redirects from the first page pass through
		// shouldOverrideUrlLoading.
		mWebView.loadUrl(NetworkApi.TB_OAUTH_LOGIN);
	}
	
	void prepareActionBar() {
		ActionBar actionBar = getActionBar() ;
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
