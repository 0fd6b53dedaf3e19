package com.quadelix.kaixinfanli;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.quadelix.utils.L;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The JSON handler that the screens' handlers extend. The screens read the replies themselves;
 * here the replies that no screen reads and the failures are only logged. Every failure ends in
 * the JSONObject overload, the one that screens override.
 */
public class BaseJsonHandler extends JsonHttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		L.d("unexpected array reply: " + statusCode);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		L.d("unexpected text reply: " + statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		L.d("request failed: " + statusCode + " " + throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
		onFailure(statusCode, headers, throwable, (JSONObject) null);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		onFailure(statusCode, headers, throwable, (JSONObject) null);
	}
}
