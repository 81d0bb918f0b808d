package com.garrevan.quizmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import org.junit.Test;

/** Log in, sign up, reset the password. */
public class SignInTest extends AppTest {
	@Test
	public void loginSavesMemberAndOpensTabs() {
		shadowOf(AccountManager.get(app())).addAccount(new Account("me@example.com", "com.google"));
		LoginActivity login = start(LoginActivity.class);
		assertEquals("file:///android_asset/www/pages/signup/login.html", shadowOf(web(login, R.id.webview)).getLastLoadedUrl());
		assertEquals("javascript:document.getElementById('email').value = \"me@example.com\";", loaded(web(login, R.id.webview)));
		LoginActivity.JavaScriptMethods signinif = bridge(login, R.id.webview, "signinif");
		signinif.signin("http://play/", "http://store/", "2", "m7", "N");
		assertEquals(text(R.string.login_failure), toast());
		assertFalse(login.isFinishing());
		signinif.signin("http://play/", "http://store/", "2", "m7", "Y");
		Intent main = next();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("m7", main.getStringExtra("MEMBER_ID"));
		assertEquals("2", main.getStringExtra("NEWS_CNT"));
		assertEquals("m7", pref().getValue("MEMBER_ID", null));
		assertEquals("ON", pref().getValue("LOGIN_AUTO", null));
		assertEquals("http://play/", pref().getValue("PLAY_URL", null));
		assertTrue(login.isFinishing());
	}

	@Test
	public void languageOtherThanKoreanIsStoredAsEnglish() {
		pref().put("LANGUAGE_ISO", "ja");
		assertEquals("javascript:document.getElementById('email').value = \"\";", loaded(web(start(LoginActivity.class), R.id.webview)));
		assertEquals("en", pref().getValue("LANGUAGE_ISO", null));
		pref().put("LANGUAGE_ISO", "ko");
		LoginActivity login = start(LoginActivity.class);
		assertEquals("ko", pref().getValue("LANGUAGE_ISO", null));
		((LoginActivity.JavaScriptMethods) bridge(login, R.id.webview, "signinif")).signup("ignored");
		assertEquals("/pages/signup/reg.html?lang_cd=ko", next().getStringExtra("SIGNUP_URL"));
	}

	@Test
	public void passwordResetOpensAndClosesOnSuccess() {
		LoginActivity login = start(LoginActivity.class);
		((LoginActivity.JavaScriptMethods) bridge(login, R.id.webview, "signinif")).pwreset("/pages/signup/password.html?lang_cd=en");
		ProfilePasswordActivity password = start(ProfilePasswordActivity.class, next());
		assertEquals("file:///android_asset/www/pages/signup/password.html", shadowOf(web(password, R.id.webview)).getLastLoadedUrl());
		assertEquals("javascript:setParam('file:///android_asset/www/pages/signup/password.html?lang_cd=en')", loaded(web(password, R.id.webview)));
		remoteLinkGoesOut(web(password, R.id.webview));
		ProfilePasswordActivity.JavaScriptMethods profilepwif = bridge(password, R.id.webview, "profilepwif");
		profilepwif.profilepw("N", "unknown");
		assertFalse(password.isFinishing());
		profilepwif.profilepw("Y", "sent");
		assertTrue(password.isFinishing());
		ProfilePasswordActivity again = start(ProfilePasswordActivity.class, "PWRESET_URL", "/pages/signup/password.html");
		again.findViewById(R.id.ibtn_close).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void backWalksWebViewHistoryFirst() {
		LoginActivity login = start(LoginActivity.class);
		shadowOf(web(login, R.id.webview)).setCanGoBack(true);
		assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web(login, R.id.webview)).getGoBackInvocations());
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(start(LoginActivity.class).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void signUpSavesMemberOrExplainsFailure() {
		ProfileRegActivity reg = start(ProfileRegActivity.class, "SIGNUP_URL", "/pages/signup/reg.html?lang_cd=en");
		assertEquals("file:///android_asset/www/pages/signup/reg.html", shadowOf(web(reg, R.id.webview)).getLastLoadedUrl());
		remoteLinkGoesOut(web(reg, R.id.webview));
		ProfileRegActivity.JavaScriptMethods profileregif = bridge(reg, R.id.webview, "profileregif");
		profileregif.profilereg("N", "1002", "");
		assertEquals(text(R.string.profilereg_email), toast());
		profileregif.profilereg("N", "1003", "");
		assertEquals(text(R.string.profilereg_nickname), toast());
		profileregif.profilereg("N", "1001", "");
		assertEquals(text(R.string.profilereg_failure), toast());
		profileregif.provision();
		assertEquals("service", next().getStringExtra("provisionType"));
		profileregif.profilereg("Y", "1000", "m9");
		assertEquals("m9", next().getStringExtra("MEMBER_ID"));
		assertEquals("m9", pref().getValue("MEMBER_ID", null));
		assertTrue(reg.isFinishing());
		ProfileRegActivity cancelled = start(ProfileRegActivity.class, "SIGNUP_URL", "/pages/signup/reg.html");
		((ProfileRegActivity.JavaScriptMethods) bridge(cancelled, R.id.webview, "profileregif")).profilecancel();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}
}
