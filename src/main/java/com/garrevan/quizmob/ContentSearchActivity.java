/*
 * Shows the quiz search page from the bundled assets and forwards a search to
 * ContentSearchResultActivity. onCreate reads the member id and language from the Intent and loads
 * a fixed page. WebBrowserClient then gives the page its URL, with member_id and lang_cd appended,
 * through setParam. When the page calls clickOnSearch on "contentsearchif", the word, result URL,
 * member id and language go to the result screen and this screen closes.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.json.JSONObject;

/**
 * 퀴즈 검색 액티비티
 * 
 * 
 */
public class ContentSearchActivity extends Activity {
	private Button closeBtn;
	private String urlString;
	private String paramString;
	private WebView mWebView;
	
	private String memberId;
	private String languageIso;

	/**
	 * Keys used when forwarding to ContentSearchResultActivity. They differ from the "MEMBER_ID"
	 * and "LANGUAGE_ISO" keys read in onCreate, so the receiver must read these.
	 */
	public static final String MEMBER_ID = "menber_id";
	public static final String LANGUAGE_ISO = "language_iso";
	public static final String SEARCH_WORD = "searchWord";
	public static final String RESULT_URL = "resultUrl";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		memberId = this.getIntent().getStringExtra("MEMBER_ID");
		languageIso = this.getIntent().getStringExtra("LANGUAGE_ISO");

		setContentView(R.layout.content_search);
		// ADJUST_PAN shifts the window instead of resizing it when the keyboard opens for the
		// search field.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		closeBtn = (Button) findViewById(R.id.ibtn_close);
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.addJavascriptInterface(new JavaScriptMethods(), "contentsearchif");	
		mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, this.mWebView), "commonScript");
		mWebView.setWebViewClient(new WebBrowserClient());

		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});

		urlString = "file:///android_asset/www/pages/quiz/quizSearch.html";
		mWebView.loadUrl(urlString);

		closeBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ContentSearchActivity.this.finish();
			}
		});

	}

	public class WebBrowserClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// Rebuilt on every page finish. Member "m1" and language "ko" give the page URL plus
			// "?member_id=m1&lang_cd=ko", and a missing extra is appended as the text "null".
			StringBuilder sb = new StringBuilder();
			sb.append(urlString);
			sb.append("?");
			sb.append("member_id=");
			sb.append(memberId);
			sb.append("&");
			sb.append("lang_cd=");
			sb.append(languageIso);
			paramString = sb.toString();
			
			view.loadUrl("javascript:setParam("+JSONObject.quote(paramString)+")");
		}

		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return JavaScriptInterface.followLink(view, url);
		}
	}

	

	/**
	 * HTML5 스크립트 인터페이스 정의.
	 * 
	 *
	 */
	final class JavaScriptMethods {
		
		
		@JavascriptInterface
		public void clickOnSearch(String searchWord, String resultUrl) {
			Intent intent = new Intent(ContentSearchActivity.this.getApplication(), ContentSearchResultActivity.class);
			intent.putExtra(SEARCH_WORD, searchWord);
			intent.putExtra(RESULT_URL, resultUrl);
			intent.putExtra(MEMBER_ID, memberId);
			intent.putExtra(LANGUAGE_ISO, languageIso);
			// Because the activity finishes right after the launch, Back from the results does not
			// return to this search page.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			startActivity(intent);
			ContentSearchActivity.this.finish();
		}
	}
}
