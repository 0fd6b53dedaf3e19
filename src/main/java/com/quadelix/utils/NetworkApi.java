/*
 * Puts the app's server access and login state behind one shared AsyncHttpClient and one Gson.
 * Endpoint URLs are built once, when the class loads, from BaseApiUrl. Each named request helper
 * fixes one endpoint and one HTTP verb, then forwards to the client through the get or post
 * overloads; the response reaches the handler the caller passes in. Login state is kept in
 * preferences under three keys: the token, a JSON copy of KaixinUserInfo and a logged-in flag.
 * saveCurrentUser writes that JSON with BaseModel.toString and getCurrentUser parses it with the
 * same @Expose-only settings, while userLogout removes all three keys.
 */
package com.quadelix.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quadelix.models.KaixinUserInfo;

public class NetworkApi {
	
	/** The server's address; the system property kaixinfanli.api points it elsewhere. */
	public static final String BaseApiUrl = System.getProperty("kaixinfanli.api", "https://api.shop.example");
	
	/**
	 * Each URL is joined to BaseApiUrl while the class initialises, so changing the
	 * kaixinfanli.api property after NetworkApi is first used leaves these values as they were.
	 */
	public static final String CjfApi            = BaseApiUrl + "/cjf/items";
	public static final String FanliMallsApi     = BaseApiUrl + "/fanli/malls";
	public static final String USER_REGISTER_API = BaseApiUrl + "/user/register";
	public static final String USER_LOGIN_API    = BaseApiUrl + "/user/login";
	public static final String USER_CHECKIN_API  = BaseApiUrl + "/user/checkin";
	public static final String USER_INFO_API     = BaseApiUrl + "/user/info";
	public static final String USER_TRADELOG_API = BaseApiUrl + "/user/trades";
	public static final String USER_WITHDRAW_API = BaseApiUrl + "/withdraw";
	public static final String USER_LOGOUT_API   = BaseApiUrl + "/user/logout";
	public static final String USER_SETALIPAY_API = BaseApiUrl + "/user/setalipay";
	public static final String WEIBO_OAUTH_API   = BaseApiUrl + "/weibo/oauth";
	public static final String TB_OAUTH_LOGIN	 = BaseApiUrl + "/taobao/oauth";
	public static final String TB_SEARCH_API	 = BaseApiUrl + "/search";
	public static final String TAOBAO_ITEM_TDJ   = BaseApiUrl + "/item/tdj";
	public static final String QQ_OAUTH_API  	 = BaseApiUrl + "/tencent/oauth";
	public static final String SEARCH_SUGGEST_API  	 = BaseApiUrl + "/user/suggest";
	/**
	 * Ends with the query prefix token=, so a token appended to this string becomes the value of
	 * that parameter.
	 */
	public static final String OAUTH_SUCCESS_URL = BaseApiUrl + "/open/peer?token=";
	public static final String WEIBO_REDIRECT_URI = "http://www.shop.example";
	public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * The scopes are concatenated into one comma-separated string with no spaces, e.g.
	 * "email,direct_messages_read,...,invitation_write".
	 */
	public static final String WEIBO_APP_SCOPE = "email,direct_messages_read,direct_messages_write," +
		"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
		+ "follow_app_official_microblog," + "invitation_write";
	
	//withdraw type
	public static final String WITHDRAW_JIFENBAO_TYPE = "jifenbao";
	public static final String WITHDRAW_MALL_TYPE = "mall";
	public static final String WITHDRAW_TAOBAO_TYPE = "taobao";
	
	/**
	 * Preference keys. userLogout removes the token, user-info and logged-in keys.
	 */
	public static final String CURRENTUSER_TOKEN_KEY = "token";
	public static final String CURRENT_USERINFO_KEY = "current_user_info";
	public static final String USER_HAS_LOGINED = "user_has_logined";
	public static final String TRACE_USER_HOLDER = "__uid__";
	
	/**
	 * Result codes (1001 to 1005) and request codes (20100 to 20102) occupy separate ranges, so no
	 * two of these constants share a value.
	 */
	public static final int LOGIN_RESULT_OK = 1001;
	public static final int LOGIN_RESULT_FAILURE = 1002;
	public static final int LOGOUT_RESULT_OK = 1003;
	public static final int BOUNDING_APLIPAY_OK = 1004;
	public static final int WITHDRAW_RESULT_OK = 1005;
	public static final int OAUTH_REQUEST_CODE = 20100;
	public static final int DO_LOGIN_REQUEST_CODE = 20101;
	public static final int SCANNER_REQUEST_CODE = 20102;
	
	/**
	 * One client is shared by every request method below, so the timeout set in the static block
	 * applies to all of them.
	 */
	static AsyncHttpClient client = new AsyncHttpClient();
	
	private static Gson mGson;
	
	static {
		// 设置超时
		client.setTimeout(10);
		// Uses the same settings as BaseModel.toString, so JSON written by toString and JSON read
		// with this Gson agree on which fields appear.
		mGson = new GsonBuilder().serializeNulls().disableHtmlEscaping()
				                 .excludeFieldsWithoutExposeAnnotation()
				                 .create();
	}

	public static Gson getGson() {
		return mGson;
	}
	
	/**
	 * Returns null in three cases: nothing is stored, the stored string is empty, or parsing
	 * throws. The exception is only printed, so a corrupt entry looks the same to callers as
	 * having no user.
	 */
	public static KaixinUserInfo getCurrentUser(Context context) {
		String userStr = PreferencesUtils.getString(context, CURRENT_USERINFO_KEY);
		KaixinUserInfo kaixinUserInfo = null;
		if (!TextUtils.isEmpty(userStr)) {
			try {
				kaixinUserInfo = NetworkApi.getGson().fromJson(userStr, KaixinUserInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return kaixinUserInfo;
	}
	
	/**
	 * Returns 0 when getCurrentUser gives null, so a stored user whose uid really is 0 cannot be
	 * told apart from no user.
	 */
	public static int getCurrentUserUid(Context context) {
		KaixinUserInfo info = getCurrentUser(context);
		return info == null ? 0 : info.uid;
	}
	
	public static void saveCurrentUser(Context context, KaixinUserInfo userInfo) {
		PreferencesUtils.putString(context, CURRENT_USERINFO_KEY, userInfo.toString());
	}
	
	/**
	 * Reads only the flag, not the token or the stored user. If one of these is written without
	 * the others, this result and getCurrentUser can disagree.
	 */
	public static boolean userHasLogined(Context context) {
		return PreferencesUtils.getBoolean(context, USER_HAS_LOGINED);
	}
	
	/**
	 * Clears local state only. The server-side logout is the separate call userLogoutApi.
	 */
	public static void userLogout(Context context) {
		PreferencesUtils.removeData(context, USER_HAS_LOGINED);
		PreferencesUtils.removeData(context, CURRENT_USERINFO_KEY);
		PreferencesUtils.removeData(context, CURRENTUSER_TOKEN_KEY);
	}
	
	/**
	 * Stores the token under the same key that userLogout removes and getCurrentUserToken reads.
	 */
	public static void setCurrentUserToken(Context context,String token) {
		PreferencesUtils.putString(context, CURRENTUSER_TOKEN_KEY, token);
	}
	
	public static String getCurrentUserToken(Context context) {
		return PreferencesUtils.getString(context, CURRENTUSER_TOKEN_KEY);
	}
	
	/**
	 * Writes the flag that userHasLogined reads. userLogout removes the key instead of setting it
	 * to false.
	 */
	public static void setUserHasLoggined(Context context,boolean result) {
		PreferencesUtils.putBoolean(context, USER_HAS_LOGINED, result);
	}
	
	/**
	 * These overloads pass straight to the shared client. The handler type decides how the library
	 * delivers the response: as raw text, parsed JSON or bytes.
	 */
	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		client.get(url, responseHandler);
	}
	
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler res) {
		client.get(url, params, res);
	}
	
	public static void get(String url, JsonHttpResponseHandler res) {
		client.get(url, res);
	}
	
	public static void get(String url, RequestParams params,
			JsonHttpResponseHandler handler) {
		client.get(url, params, handler);
	}
	
	public static void get(String url, BinaryHttpResponseHandler res) {
		client.get(url, res);
	}
	
	public static void get(String url, RequestParams params,
			BinaryHttpResponseHandler res) {
		client.get(url, params, res);
	}

	/**
	 * POST overloads; params are sent in the request body, not the URL.
	 */
	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler res) {
		client.post(url, params, res);
	}
	
	public static void post(String url, RequestParams params,
			JsonHttpResponseHandler res) {
		client.post(url, params, res);
	}
	
	/**
	 * Exposes the shared client, so any setting changed on it affects every request method in this
	 * class.
	 */
	public static AsyncHttpClient getClient() {
		return client;
	}
	
	/**
	 * Sends a GET to CjfApi with params as the query string.
	 */
	public static void cjfList(RequestParams params,
			JsonHttpResponseHandler handler) {
		get(CjfApi, params, handler);
	}
	
	/**
	 * Takes no params, so the malls list is requested with a bare GET to FanliMallsApi.
	 */
	public static void fanliMalls(JsonHttpResponseHandler handler) {
		get(FanliMallsApi, handler);
	}
	
	/**
	 * Registration, login and check-in are each sent as a POST, with the caller's params as the
	 * form body.
	 */
	public static void userRegister(RequestParams params,
			JsonHttpResponseHandler handler) {
		post(USER_REGISTER_API, params, handler);
	}
	
	public static void userLogin(RequestParams params,
			JsonHttpResponseHandler handler) {
		post(USER_LOGIN_API, params, handler);
	}
	
	public static void userCheckIn(RequestParams params,
			JsonHttpResponseHandler handler) {
		post(USER_CHECKIN_API, params, handler);
	}
	
	/**
	 * Fetches the user's info from the server with a GET. It does not update the copy stored by
	 * saveCurrentUser.
	 */
	public static void getServerUserInfo(RequestParams params,
			JsonHttpResponseHandler handler) {
		get(USER_INFO_API, params, handler);
	}
	
	/**
	 * Sends a POST, so any filter params travel in the body rather than the URL.
	 */
	public static void userTrades(RequestParams params,
			JsonHttpResponseHandler handler) {
		post(USER_TRADELOG_API, params, handler);
	}
	
	/**
	 * Both OAuth helpers POST to endpoints under BaseApiUrl, not to the providers directly.
	 */
	public static void tencentOauth(RequestParams params,
			JsonHttpResponseHandler handler) {
		post(QQ_OAUTH_API, params, handler);
	}
	
	public static void WeiboOauthApi(RequestParams params,
			JsonHttpResponseHandler handler) {
		post(WEIBO_OAUTH_API, params, handler);
	}
	
	/**
	 * getWithdraw and postWithdraw share USER_WITHDRAW_API and differ only in the HTTP verb.
	 */
	public static void getWithdraw(RequestParams params,
			JsonHttpResponseHandler handler) {
		get(USER_WITHDRAW_API, params, handler);
	}
	
	public static void postWithdraw(RequestParams params,
			JsonHttpResponseHandler handler) {
		post(USER_WITHDRAW_API, params, handler);
	}
	
	/**
	 * Tells the server to log out. Local preferences stay as they are until userLogout is called.
	 */
	public static void userLogoutApi(RequestParams params,
			JsonHttpResponseHandler handler) {
		post(USER_LOGOUT_API, params, handler);
	}
	
	/**
	 * Sends the Alipay details in params as a POST to USER_SETALIPAY_API.
	 */
	public static void userSetAlipayApi(RequestParams params,
			JsonHttpResponseHandler handler) {
		post(USER_SETALIPAY_API, params, handler);
	}
	
	/**
	 * Sends a POST with params to TAOBAO_ITEM_TDJ.
	 */
	public static void taobaoTdjApi(RequestParams params ,JsonHttpResponseHandler handler) {
		post(TAOBAO_ITEM_TDJ, params, handler);
	}
	
	/**
	 * Search is a GET, so params become the query string of TB_SEARCH_API.
	 */
	public static void itemSearch(RequestParams params, JsonHttpResponseHandler handler) {
		get(TB_SEARCH_API, params, handler);
	}
}
