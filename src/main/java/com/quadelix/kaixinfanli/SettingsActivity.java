/*
 * Settings screen whose four clickable preferences are routed by key through onPreferenceClick.
 * Binding Alipay and logging out require a logged-in user. Clearing the cache runs ClearCacheTask,
 * which reports start and end through the handler's what 0 and 1 messages. Checking updates goes
 * through the Umeng update agent, with a progress dialog that updateListener closes. Logout asks
 * for confirmation and sends the current token; on code 200, LogoutHandler clears local login
 * state and finishes with LOGOUT_RESULT_OK.
 */
package com.quadelix.kaixinfanli;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelix.utils.L;
import com.quadelix.utils.NetworkApi;
import com.quadelix.utils.T;
import com.quadelix.utils.Util;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class SettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {
	private ProgressDialog progressDialog;
	/**
	 * Closes the progress dialog first, then reports the update status. Codes 0–3 each show a
	 * dialog or toast; any other status only closes the dialog.
	 */
	private UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {
			Util.dismissDialog();
			switch (updateStatus) {
			case 0: // has update
				UmengUpdateAgent.showUpdateDialog(SettingsActivity.this,
						updateInfo);
				break;
			case 1: // has no update
				T.showLong(SettingsActivity.this, "没有更新");
				break;
			case 2: // none wifi
				T.showShort(SettingsActivity.this, "没有连接wifi!");
				break;
			case 3: // time out
				T.showShort(SettingsActivity.this, "连接超时！");
				break;
			}
		}
	};

	/**
	 * Created as a field during activity construction on the main thread, so messages sent from
	 * ClearCacheTask's background thread show their toasts on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				T.showShort(SettingsActivity.this, "清理中。。。。");
				break;

			case 1:
				T.showShort(SettingsActivity.this, "清理完成");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.TAG = SettingsActivity.class.getSimpleName();
		prepareActionBar();
		// The preferences must be loaded from XML before preparePreference looks them up by key.
		addPreferencesFromResource(R.xml.settings);
		preparePreference();

	}

	private void preparePreference() {
		// Each key must exist in settings.xml; a missing one makes findPreference return null and
		// this call throw.
		findPreference("bound_alipay").setOnPreferenceClickListener(this);
		findPreference("setting_clear_cache").setOnPreferenceClickListener(this);
		findPreference("user_logout").setOnPreferenceClickListener(this);
		findPreference("check_update").setOnPreferenceClickListener(this);
	}

	private void prepareActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	private void prepareBoundAlipayDialog() {
		startActivity(new Intent(this, BoundAplipayActivity.class));
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		L.d("Fucking the world!");
		String key = preference.getKey();
		if (key.equals("bound_alipay")) {
			if (!NetworkApi.userHasLogined(this)) {
				T.showShort(this, "未登录用户！");
			} else {
				prepareBoundAlipayDialog();
			}
		} else if (key.equals("setting_clear_cache")) {
			new ClearCacheTask().execute();
		} else if (key.equals("check_update")) {
			// The listener is registered before forceUpdate so the check's result reaches it.
			UmengUpdateAgent.setUpdateListener(updateListener);
			UmengUpdateAgent.forceUpdate(this);
			// Shown after the check starts; updateListener dismisses it through
			// Util.dismissDialog.
			Util.showProgressDialog(this, "检测更新中", "检测更新");
		} else if (key.equals("user_logout")) {
			if (!NetworkApi.userHasLogined(this)) {
				T.showShort(this, "未登录用户！");
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("确定要退出？");
				builder.setPositiveButton("确定退出",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								RequestParams params = new RequestParams();
								params.put(
										"token",
										NetworkApi
												.getCurrentUserToken(SettingsActivity.this));
								NetworkApi.userLogoutApi(params,
										new LogoutHandler());
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								T.showShort(SettingsActivity.this, "取消登出");
							}
						});
				builder.show();
			}
		}
		// Returns false on every path, so the preference's default click handling still runs after
		// these actions.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	class LogoutHandler extends BaseJsonHandler {
		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers,
				JSONObject response) {
			try {
				// Read as an int here, unlike the string code elsewhere. A non-200 code or a parse
				// error is ignored silently, and the screen stays open.
				int code = response.getInt("code");
				if (HttpStatus.SC_OK == code) {
					String message = response.getString("message");
					T.showShort(SettingsActivity.this, message);
					// Local login state is cleared before the result is set and the activity
					// finishes.
					NetworkApi.userLogout(SettingsActivity.this);
					SettingsActivity.this.setResult(NetworkApi.LOGOUT_RESULT_OK);
					SettingsActivity.this.finish();
				}
			} catch (Exception e) {
			}
			super.onSuccess(statusCode, headers, response);
		}
	}

	/**
	 * Clears the image loader's disk and memory caches off the main thread; the String result is
	 * always null and unused.
	 */
	class ClearCacheTask extends AsyncTask<Object, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}

		@Override
		protected String doInBackground(Object... params) {
			try {
				Message message = new Message();
				message.what = 0;
				// Sent from the worker thread; the handler shows the "清理中" toast on its own
				// thread.
				handler.sendMessage(message);
				ImageLoader.getInstance().clearDiskCache();
				ImageLoader.getInstance().clearMemoryCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
