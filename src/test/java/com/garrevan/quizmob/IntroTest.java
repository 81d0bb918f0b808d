/*
 * Checks where the launch screen sends the user. startOnline fakes an active network of the given
 * type, starts IntroActivity, checks that the settings WebView loads index.html and is handed the
 * saved MEMBER_ID, and returns the page's introif bridge. Each test then calls basicData as the
 * page would and checks which screen is started: the main tabs, login or sign-up. An offline start
 * shows a failure message instead of the WebView and finishes on its own.
 */
package com.garrevan.quizmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

/** Start the app. */
public class IntroTest extends AppTest {
	private IntroActivity.JavaScriptMethods startOnline(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network type chosen here decides which connection toast the intro shows, wifi or
		// mobile.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		IntroActivity intro = start(IntroActivity.class);
		assertEquals("file:///android_asset/www/index.html", shadowOf(web(intro, R.id.webview_setting)).getLastLoadedUrl());
		// With no saved member, the expected query ends in member_id=null, because Java string
		// concatenation turns the null into that text.
		assertEquals("javascript:setParam(" + JSONObject.quote("file:///android_asset/www/index.html?member_id=" + pref().getValue("MEMBER_ID", null)) + ")", loaded(web(intro, R.id.webview_setting)));
		return bridge(intro, R.id.webview_setting, "introif");
	}

	@Test
	public void savedMemberWithAutoLoginGoesToMainTabs() {
		pref().put("MEMBER_ID", "m1");
		// basicData stores its first two arguments as PLAY_URL and STORE_URL and forwards the last
		// as NEWS_CNT. A saved member with state "normal" and LOGIN_AUTO never stored goes
		// straight to MainActivity.
		startOnline(ConnectivityManager.TYPE_WIFI).basicData("http://play/", "http://store/", "normal", "3");
		assertEquals(text(R.string.network_wifi), toast());
		Intent main = next();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("m1", main.getStringExtra("MEMBER_ID"));
		assertEquals("en", main.getStringExtra("LANGUAGE_ISO"));
		assertEquals("3", main.getStringExtra("NEWS_CNT"));
		assertEquals("http://play/", pref().getValue("PLAY_URL", null));
		assertEquals("http://store/", pref().getValue("STORE_URL", null));
		// APP_VERSIONNAME is stored during the same basicData call.
		assertEquals("1.0", pref().getValue("APP_VERSIONNAME", null));
	}

	@Test
	public void savedMemberWithoutAutoLoginOrNotNormalLogsIn() {
		pref().put("MEMBER_ID", "m1");
		// LOGIN_AUTO set to OFF sends a saved member to login even with state "normal". State
		// "none" does the same even with LOGIN_AUTO set to ON.
		pref().put("LOGIN_AUTO", "OFF");
		startOnline(ConnectivityManager.TYPE_MOBILE).basicData("p", "s", "normal", "0");
		assertEquals(text(R.string.network_mobile), toast());
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		pref().put("LOGIN_AUTO", "ON");
		startOnline(ConnectivityManager.TYPE_MOBILE).basicData("p", "s", "none", "0");
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void noMemberSignsUp() {
		// With no saved member, the sign-up screen opens, and its relative sign-up path carries
		// only the language.
		startOnline(ConnectivityManager.TYPE_MOBILE).basicData("p", "s", "none", "0");
		Intent reg = next();
		assertEquals(ProfileRegActivity.class.getName(), reg.getComponent().getClassName());
		assertEquals("/pages/signup/reg.html?lang_cd=en", reg.getStringExtra("SIGNUP_URL"));
	}

	@Test
	public void offlineShowsFailureAndCloses() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is treated as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		IntroActivity intro = start(IntroActivity.class);
		assertEquals(text(R.string.network_fail), toast());
		// Offline, no WebView is created at all; only the failure text is shown.
		assertNull(intro.findViewById(R.id.webview_setting));
		ArrayList<View> shown = new ArrayList<>();
		intro.getWindow().getDecorView().findViewsWithText(shown, text(R.string.network_fail), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		// The screen finishes some time after it starts, so the test polls up to 100 times at 100
		// ms, about ten seconds, before asserting.
		for (int i = 0; i < 100 && !intro.isFinishing(); i++) {
			Thread.sleep(100);
		}
		assertTrue(intro.isFinishing());
	}
}
