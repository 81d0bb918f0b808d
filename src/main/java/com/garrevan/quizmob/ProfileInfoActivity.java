/*
 * Shows another member's profile page. The screens that open it pass the full asset URL under
 * their own extra key. The part before '?' is loaded, and the full string goes to setParam after
 * each finished load. The page's profileif bridge opens follower and following lists, passing on
 * the URL the page supplies.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.StringTokenizer;

/*
 * 다른 회원의 프로필
 */
public class ProfileInfoActivity extends Activity {
	private WebView mWebView;
	private Button closeBtn;
	private Button refreshBtn;
	private String paramString;
	private String urlString;

	/**
	 * The follower and following screens read the page-supplied URL under these keys.
	 */
	public static final String FOLLOWER_URL_PROFILEINFO = "FOLLOWER_URL_PROFILEINFO";
	public static final String FOLLOWING_URL_PROFILEINFO = "FOLLOWING_URL_PROFILEINFO";
	// 프로필 화면을 여는 화면들의 키 - 모두 asset 전체 URL
	private static final String[] PROFILE_URLS = { ContentInfoActivity.PROFILE_URL_CONTENTINFO, FollowerActivity.PROFILE_URL_FOLLOWER,
			FollowingActivity.PROFILE_URL_FOLLOWING, NewsActivity.PROFILE_URL_NEWS, MenuRankingActivity.PROFILE_URL_MENURANKING };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every known key is checked, and the last one present in array order wins; for example,
		// an intent carrying both the news and ranking keys loads the ranking URL.
		for (String key : PROFILE_URLS) {
			if (getIntent().hasExtra(key)) {
				paramString = getIntent().getStringExtra(key);
			}
		}

		setContentView(R.layout.profile_info);
		mWebView = (WebView)findViewById(R.id.webview);
		closeBtn = (Button)findViewById(R.id.ibtn_close);
		refreshBtn = (Button)findViewById(R.id.ibtn_refresh);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.addJavascriptInterface(new JavaScriptMethods(), "profileif");
		mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, mWebView), "commonScript");
		mWebView.setWebViewClient(new WebBrowserClient());
		mWebView.setOnLongClickListener(new View.OnLongClickListener(){
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// Only the part before the first '?' is loaded; the query reaches the page through
		// setParam.
		StringTokenizer st = new StringTokenizer(paramString, "?");
		urlString = st.nextToken();
		mWebView.loadUrl(urlString);

		closeBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
			}
		});
		refreshBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Reloads the page currently shown by running script in it. The reload finishes a
				// new load, so onPageFinished sends setParam again.
				mWebView.loadUrl("javascript:window.location.reload( true )");
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Navigation methods for the profileif name. They start the list screens without finishing
	 * this one, so Back from a list returns to this profile.
	 */
	final class JavaScriptMethods {
		@JavascriptInterface
		public void clickOnFollower(String url) {
			Intent it = new Intent(getApplication(), FollowerActivity.class);
			it.putExtra(FOLLOWER_URL_PROFILEINFO, url);
			startActivity(it);
		}

		@JavascriptInterface
		public void clickOnFollowing(String url) {
			Intent it = new Intent(getApplication(), FollowingActivity.class);
			it.putExtra(FOLLOWING_URL_PROFILEINFO, url);
			startActivity(it);
		}
	}

	public class WebBrowserClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return JavaScriptInterface.followLink(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Escapes backslashes before single quotes so the full URL fits inside the
			// single-quoted setParam argument.
			String escaped = paramString.replace("\\", "\\\\").replace("'", "\\'");
			view.loadUrl("javascript:setParam('" + escaped + "')");
		}
	}
}
