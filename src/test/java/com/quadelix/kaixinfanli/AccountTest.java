/*
 * Covers creating an account and logging in four ways: by password, through an OAuth web page, and
 * through two outside sign-in screens. Each path ends with the account tab showing the user's nick
 * and balances. Every sign-in screen's result is returned to the screen that started it, step by
 * step back to MainActivity, before the tab is checked.
 */
package com.quadelix.kaixinfanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.quadelix.utils.NetworkApi;

import org.junit.Test;

import standin.SignInActivity;

/** Register, and the four ways to log in, each ending on the 我的 tab. */
public class AccountTest extends AppTestBase {

	/**
	 * The logged-in view must have replaced the logged-out one, and the nick and the three balance
	 * texts, joined with single spaces, must match.
	 */
	private static void assertShowsUser(MainActivity main, String nick, String balances) {
		assertEquals(View.GONE, main.findViewById(R.id.notLoginView).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.userLoginedView).getVisibility());
		assertEquals(nick, text(main, R.id.user_nick));
		assertEquals(balances, text(main, R.id.kaixinguoShow) + " " + text(main, R.id.cashTextShow) + " "
				+ text(main, R.id.jifenbaoTextShow));
	}

	@Test
	public void registerShowsTheNewUserAtOnce() throws Exception {
		MainActivity main = accountTab();
		final RegisterActivity register = tap(main, R.id.registerButton, RegisterActivity.class);
		((EditText) register.findViewById(R.id.loginUsername)).setText("new@shop.example");
		((EditText) register.findViewById(R.id.loginPassword)).setText("secret");
		register.findViewById(R.id.doRegisterAction).performClick();
		waitUntil("registered", register::isFinishing);
		returnResult(main, register);
		// The expected nick is the part of the entered email before the at-sign, and a new account
		// starts with zero balances.
		assertShowsUser(main, "new", "有0.00个开心果 ￥0.00元现金 有0个集分宝");
	}

	@Test
	public void registerErrorsOnlyShowMessages() throws Exception {
		MainActivity main = accountTab();
		final RegisterActivity register = tap(main, R.id.registerButton, RegisterActivity.class);
		// With both fields empty the required-fields message appears and the screen stays open.
		register.findViewById(R.id.doRegisterAction).performClick();
		assertEquals(register.getString(R.string.reg_not_empty_required), toast());
		assertFalse(register.isFinishing());

		((EditText) register.findViewById(R.id.loginUsername)).setText("demo@shop.example");
		((EditText) register.findViewById(R.id.loginPassword)).setText("secret");
		register.findViewById(R.id.doRegisterAction).performClick();
		waitUntil("taken", () -> "该邮箱已被注册".equals(toast()));
		// An email already registered gives the server's message, and result code 1002 must be set
		// on the register screen.
		assertEquals(1002, shadowOf(register).getResultCode());
	}

	@Test
	public void passwordLoginShowsNickAndBalances() throws Exception {
		MainActivity main = accountTab();
		logIn(main, "demo@shop.example", "123456");
		assertShowsUser(main, "开心小王", "有35.50个开心果 ￥12.80元现金 有120个集分宝");
	}

	@Test
	public void passwordLoginErrorsOnlyShowMessages() throws Exception {
		MainActivity main = accountTab();
		// Empty fields are rejected with the local message. A wrong password gets the server's
		// message, the login screen stays open and the tab stays logged out.
		LoginActivity login = logIn(main, "", "");
		assertEquals(login.getString(R.string.login_not_empty_required), toast());
		login = logIn(main, "demo@shop.example", "wrong");
		assertEquals("邮箱或密码错误", toast());
		assertFalse(login.isFinishing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.notLoginView).getVisibility());
	}

	/** Waits for the login screen to close after the sign-in, then hands its result back. */
	private static void finishLogin(MainActivity main, final LoginActivity login) throws Exception {
		waitUntil("user info", login::isFinishing);
		returnResult(main, login);
	}

	@Test
	public void taobaoLoginSignsInOnTheServersPage() throws Exception {
		MainActivity main = accountTab();
		LoginActivity login = tap(main, R.id.loginButton, LoginActivity.class);
		TaobaoOauthActivity oauth = tap(login, R.id.oauthTaobao, TaobaoOauthActivity.class);
		WebView page = (WebView) oauth.findViewById(R.id.oauthWebView);
		// The OAuth screen's page must start at NetworkApi.TB_OAUTH_LOGIN.
		assertEquals(NetworkApi.TB_OAUTH_LOGIN, shadowOf(page).getLastLoadedUrl());
		// The user signs in on that page; the server redirects to the success url.
		String redirect = request("/taobao/oauth?nick=tb_alice").getHeaderField("Location");
		// The Location header of the server's redirect is handed to the WebViewClient as if the
		// page had navigated there; the nick expected afterwards is the one sent in that request.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
		returnResult(login, oauth);
		finishLogin(main, login);
		assertShowsUser(main, "tb_alice", "有0.00个开心果 ￥0.00元现金 有0个集分宝");
	}

	/** Signs in on the service's screen that the login screen started, as the user "alice". */
	private static void signInAsAlice(LoginActivity login, int button) {
		SignInActivity signIn = tap(login, button, SignInActivity.class);
		// The sign-in form is the content view's first child; its first child takes the user name
		// and its second submits.
		ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("alice");
		form.getChildAt(1).performClick();
		returnResult(login, signIn);
	}

	@Test
	public void weiboLoginMakesAnAccountForTheWeiboUser() throws Exception {
		MainActivity main = accountTab();
		LoginActivity login = tap(main, R.id.loginButton, LoginActivity.class);
		signInAsAlice(login, R.id.oauthSina);
		finishLogin(main, login);
		// The expected nick ends in the name's hash code with the sign bit masked off as a long,
		// so a negative hash such as -1 becomes 2147483647.
		assertShowsUser(main, "微博用户" + ("alice".hashCode() & 0x7fffffffL), "有0.00个开心果 ￥0.00元现金 有0个集分宝");
	}

	@Test
	public void qqLoginMakesAnAccountForTheQqUser() throws Exception {
		MainActivity main = accountTab();
		LoginActivity login = tap(main, R.id.loginButton, LoginActivity.class);
		signInAsAlice(login, R.id.oauthQQ);
		finishLogin(main, login);
		// Here the suffix is the first six characters of the name-based UUID of the name's bytes,
		// which Java derives with MD5 as a version 3 UUID.
		assertEquals("QQ用户" + java.util.UUID.nameUUIDFromBytes("alice".getBytes()).toString().substring(0, 6),
				text(main, R.id.user_nick));
	}
}
