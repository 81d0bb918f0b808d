/*
 * Shows a sign-up page from the bundled assets in a WebView and acts on what the page reports.
 * onCreate looks up the name of the first device account, then loads the page path without its
 * query string. Once a page finishes loading, WebBrowserClient passes the full path to setParam
 * and fills the page's email field with that account name. The page calls back through
 * profileregif. On success, profilereg saves the member id, auto-login flag and language, then
 * opens MainActivity. On failure it shows a toast chosen by result code. provision opens the terms
 * screen, and profilecancel goes back to LoginActivity.
 */
package com.garrevan.quizmob;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;
import java.util.StringTokenizer;

public class ProfileRegActivity extends Activity {

	// Constants extras
	public static final String MEMBER_ID = "MEMBER_ID";
	public static final String LANGUAGE_ISO = "LANGUAGE_ISO";
	public static final String PROVISIONS_TYPE = "provisionType";
	
	private String paramString;
	private String signupURL;
	private String urlString;
	private WebView mWebView ;
	/**
	 * Name of the first account returned by UserEmail, or null when there is none; used to prefill
	 * the email field.
	 */
	private String accountEmail;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("SIGNUP_URL")) {
			signupURL = getIntent().getStringExtra("SIGNUP_URL");
		}else {
			signupURL = getIntent().getStringExtra("SIGNUP_URL");
		}
		
		// Looked up before the page loads so that onPageFinished already has the value.
		accountEmail = UserEmail.getEmail(this.getBaseContext());
		
		setContentView(R.layout.member_reg);
		
		mWebView = (WebView) findViewById(R.id.webview);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		
		mWebView.setWebViewClient(new WebBrowserClient());

		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.addJavascriptInterface(new JavaScriptMethods(), "profileregif");
		mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, mWebView), "commonScript");
		
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		// paramString keeps the query and is sent through setParam; urlString below drops
		// everything from the first '?'.
		paramString = "file:///android_asset/www"+signupURL;
		
		// Load only the page part; the full string is passed to the page via setParam
		StringTokenizer tokenizer = new StringTokenizer(paramString, "?");
		urlString = tokenizer.nextToken();
	
		mWebView.loadUrl(urlString);
	}
	
	final class JavaScriptMethods {

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void profilereg(String result, String resultCode, String memberid) {
			if (result.equals("Y")) {
				PreferenceHotQuiz pref = new PreferenceHotQuiz(getApplication());
				pref.put(MEMBER_ID, memberid);
				pref.put("LOGIN_AUTO", "ON");
				pref.put(LANGUAGE_ISO, Locale.getDefault().getLanguage());
				
				Intent intent = new Intent(getApplication(), MainActivity.class);
				intent.putExtra(MEMBER_ID, memberid);
				intent.putExtra(LANGUAGE_ISO, Locale.getDefault().getLanguage());
				startActivity(intent);
				
				finish();
			}else {
				// Codes 1002 and 1003 each get their own message. Every other code, empty
				// included, gets the generic failure message; a null resultCode throws.
				if (resultCode.equals("1002")) {
					Toast.makeText(ProfileRegActivity.this, getString(R.string.profilereg_email), Toast.LENGTH_LONG).show();
				}else if (resultCode.equals("1003")) {
					Toast.makeText(ProfileRegActivity.this, getString(R.string.profilereg_nickname), Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(ProfileRegActivity.this, getString(R.string.profilereg_failure), Toast.LENGTH_LONG).show();
				}
			}
		}
		
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void provision() {
			// This activity is not finished, so leaving the terms screen returns to the
			// half-filled form.
			Intent intent = new Intent(getApplication(), InfoProvisionActivity.class);
			intent.putExtra(PROVISIONS_TYPE, "service");
			startActivity(intent);
		}
		
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void profilecancel() {
			// Finishing after starting LoginActivity removes the form from the back stack.
			Intent intent = new Intent(getApplication(), LoginActivity.class);
			startActivity(intent);
			
			finish();
		}
	}
	
	public static class UserEmail {

		/**
		 * Returns the name of the account that getAccount picks, or null when the device has no
		 * account of that type.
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
			// Only the first returned account is used, in the order AccountManager gives them.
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
	
	public class WebBrowserClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return JavaScriptInterface.followLink(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			view.loadUrl("javascript:setParam("+jsString(paramString)+")");
			view.loadUrl("javascript:document.getElementById('email').value = "+jsString(accountEmail == null ? "" : accountEmail)+";");
		}
	}

	private static String jsString(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 2);
		sb.append('\'');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c < 128 && Character.isLetterOrDigit(c)) || "/:.?&=_-".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		sb.append('\'');
		return sb.toString();
	}
}
