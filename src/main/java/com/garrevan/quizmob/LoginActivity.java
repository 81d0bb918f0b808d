/*
 * Shows a bundled login page in a WebView, but only when the device reports a Wi-Fi or mobile
 * connection. Before loading, it reads the name of the first device account to prefill the email
 * field and settles the UI language to "ko" or "en". When a page finishes loading,
 * WebBrowserClient pushes the language parameter and the email into the page through JavaScript.
 * The page then calls back into JavaScriptMethods: a successful sign-in stores member data in
 * preferences and hands it to MainActivity, while sign-up and password reset open their own
 * activities.
 */
package com.garrevan.quizmob;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.Locale;

public class LoginActivity extends Activity {
	/**
	 * Intent extra and preference keys. MainActivity reads MEMBER_ID, LANGUAGE_ISO and NEWS_CNT
	 * under these same strings, so changing one of them breaks the hand-off.
	 */
	public static final String MEMBER_ID = "MEMBER_ID";
	public static final String LANGUAGE_ISO = "LANGUAGE_ISO";
	public static final String NEWS_CNT = "NEWS_CNT";	
	public static final String SIGNUP_URL = "SIGNUP_URL";
	public static final String PWRESET_URL = "PWRESET_URL";
	private WebView mWebView;
	/**
	 * After an online onCreate this is always "ko" or "en". The bridge methods and the page client
	 * both read it.
	 */
	private String language_iso;
	/**
	 * Base page URL without a query string; onPageFinished appends the language to it to build
	 * paramString.
	 */
	private String urlString;
	private String paramString;
	/**
	 * Null when no account of the queried type exists; onPageFinished then writes an empty string
	 * into the field instead.
	 */
	private String accountEmail;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		//================================================
		// 인터넷 연결상태 체크
		// 인터넷 연결되었을 경우에만 - 기기화면 WebView 실행
		//================================================
		int conn = NetworkUtil.getConnectivityStatus(getApplicationContext());
		// With any other status the activity never sets a content view and mWebView stays null.
		if(conn == NetworkUtil.TYPE_WIFI || conn == NetworkUtil.TYPE_MOBILE) {

			//================================================
			// 단말기 이메일 자동 체크
			//================================================
			accountEmail = UserEmail.getEmail(getBaseContext());

	        setContentView(R.layout.login);

			//================================================
			// Preference에 언어설정 여부 확인
			// 저장값이 없으면 단말 언어 사용 - 한국어가 아니면 영어
			//================================================
	        PreferenceHotQuiz pref = new PreferenceHotQuiz(LoginActivity.this);
	        // A stored preference takes priority over the device locale. For example, a device set
	        // to "fr" with nothing stored reads "fr", which the else branch replaces with "en" and
	        // saves, so later launches read "en".
	        language_iso = pref.getValue(LANGUAGE_ISO, Locale.getDefault().getLanguage());
	        if(language_iso.equals("ko")) {
	        	pref.put(LANGUAGE_ISO, "ko");
	        }else {
	        	language_iso = "en";
	        	pref.put(LANGUAGE_ISO, "en");
	        }

	        mWebView = (WebView)findViewById(R.id.webview);

			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(false);         // 안드로이드 내장 줌캔버스 off

			mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			mWebView.setHorizontalScrollBarEnabled(false); // 가로 스크롤바 숨김

			// The client is installed before loadUrl so that the first page also triggers
			// onPageFinished.
			mWebView.setWebViewClient(new WebBrowserClient());
			// JavaScript객체 추가 -> 자바스크립트에서 자바 메서드 호출
			mWebView.addJavascriptInterface(new JavaScriptMethods(), "signinif");
			// "signinif" and "commonScript" are the global object names the page scripts call, so
			// they must match the names used in the HTML and JavaScript.
			mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, mWebView), "commonScript");

			// 롱클릭 무시
			mWebView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so the WebView's default long-press
					// handling never runs.
					return true;
				}
			});

			urlString = "file:///android_asset/www/pages/signup/login.html";
			mWebView.loadUrl(urlString);
		}
	}
	
	final class JavaScriptMethods {

		// 로그인 성공 후 - 메인페이지 호출 - : 자바스크립트 -> 자바로 로그인 정보 전달
		@JavascriptInterface
		public void signin(String playUrl, String storeUrl, String newsCnt, String memberid, String resultyn) {

			// 로그인 성공 했을 경우에만 -
			if (resultyn.equals("Y")) {

				// Only a resultyn of exactly "Y" counts as success; any other value, including
				// "y", shows the failure toast.
				PreferenceHotQuiz pref = new PreferenceHotQuiz(LoginActivity.this.getApplication());

				// LOGIN_AUTO keeps its stored value, or "ON" when absent, and is written back so
				// the key exists after every successful login.
				String login_auto = pref.getValue("LOGIN_AUTO", "ON");

				// 로그인 성공 후  - 로그인 정보 Preference에 저장 - 자동로그인 실행여부 및 로그인멤버정보
				pref.put(MEMBER_ID, memberid);
				pref.put("LOGIN_AUTO", login_auto);
				pref.put(LANGUAGE_ISO, language_iso);
				pref.put("PLAY_URL", playUrl);
				pref.put("STORE_URL", storeUrl);
				
	        	Intent intent = new Intent(LoginActivity.this.getApplication(), MainActivity.class);
	        	intent.putExtra(MEMBER_ID, memberid);
	        	intent.putExtra(LANGUAGE_ISO, language_iso);
	        	intent.putExtra(NEWS_CNT, newsCnt);
	    		startActivity(intent);
				// finish() removes the login screen from the back stack, so Back from MainActivity
				// does not return here.
				finish();
			} else {
				Toast.makeText(LoginActivity.this, getString(R.string.login_failure), Toast.LENGTH_LONG).show();
			}
        }

		// 회원가입 웹페이지 호출
		@JavascriptInterface
		public void signup (String signupUrl) {
			// The URL passed in by the page is replaced with a local path built from the current
			// language, e.g. "/pages/signup/reg.html?lang_cd=en".
			signupUrl = "/pages/signup/reg.html?lang_cd=" + language_iso;
			// 회원가입 페이지 URL 전달
			Intent intent = new Intent(LoginActivity.this.getApplication(), ProfileRegActivity.class);
			intent.putExtra(SIGNUP_URL, signupUrl);
			// CLEAR_TOP with SINGLE_TOP reuses an existing ProfileRegActivity instead of stacking
			// a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}

		// 비밀번호 찾기 웹페이지 호출
		@JavascriptInterface
		public void pwreset (String pwresetUrl) {
			// 비밀번호 찾기 페이지 URL 전달
			Intent intent = new Intent(LoginActivity.this.getApplication(), ProfilePasswordActivity.class);
			// Unlike signup, the URL from the page is forwarded unchanged.
			intent.putExtra(PWRESET_URL, pwresetUrl);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	public class WebBrowserClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			// Only bundled asset URLs load inside the WebView; everything else goes to
			// openExternal. Returning true stops the WebView from loading the URL itself.
			if (url != null && url.startsWith("file:///android_asset/")) {
				view.loadUrl(url);
			} else {
				openExternal(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			paramString = urlString + "?lang_cd=" + language_iso;
			view.loadUrl("javascript:setParam(" + JSONObject.quote(paramString) + ")");
			view.loadUrl("javascript:document.getElementById('email').value = " + JSONObject.quote(accountEmail == null ? "" : accountEmail) + ";");
		}

		private void openExternal(String url) {
			if (url == null) {
				return;
			}
			try {
				// If no installed app handles the URL, the exception is caught and the navigation
				// is simply dropped.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	// 뷰와 액티비티의 뒤로가기 버튼 동일하게 지정
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean evt_ret = false;
		// Back walks the WebView history first, and the activity handles back only when the
		// history is at its start or, offline, there is no WebView.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			evt_ret = true;

		} else {
			evt_ret = super.onKeyDown(keyCode, event);
		}
		return evt_ret;
	}

	// 이메일 획득 - 첫 번째 Google 계정의 Email 주소만 사용
	public static class UserEmail {
		/**
		 * Returns the name of the first account returned for the type, or null when there is none.
		 */
		static String getEmail(Context context) {
			AccountManager accountManager = AccountManager.get(context);
			Account account = getAccount(accountManager);

			if (account == null) {
				return null;
			} else {
				return account.name;
			}
		}

		private static Account getAccount(AccountManager accountManager) {
			Account[] accounts = accountManager.getAccountsByType("com.google");
			Account account;
			if (accounts.length > 0) {
				account = accounts[0];
			} else {
				account = null;
			}
			return account;
		}
	}
}
