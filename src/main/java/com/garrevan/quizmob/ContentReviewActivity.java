/*
 * Shows a review page from the bundled assets in a WebView and reports back to the caller.
 * onCreate prefixes the received CONTENT_URL path with the asset root and loads it without its
 * query; after load, WebBrowserClient passes the full string to the page's setParam. The page's
 * "contentreview" object closes the screen, and only clickOnReview sets RESULT_OK, which makes
 * ContentInfoActivity reload its page.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.json.JSONObject;

import java.util.StringTokenizer;

/**
 * 컨텐츠 리뷰 액티비티
 * 
 * 
 */
public class ContentReviewActivity extends Activity {
	private Button closeBtn;
	private WebView mWebView;
	private String contentUrl;
	private String paramString;
	private String urlString;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.content_review);
		contentUrl = this.getIntent().getStringExtra(ContentInfoActivity.CONTENT_URL);

		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.addJavascriptInterface(new JavaScriptMethods(), "contentreview");
		mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, this.mWebView), "commonScript");
		mWebView.setWebViewClient(new WebBrowserClient());
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		// contentUrl is a path under the asset www folder. For example, "/pages/r.html?id=5" loads
		// ".../www/pages/r.html", while setParam receives the whole string with "?id=5".
		paramString = "file:///android_asset/www"+contentUrl;

		StringTokenizer tkString = new StringTokenizer(paramString, "?");
		urlString = tkString.nextToken();

		mWebView.loadUrl(urlString);
		closeBtn = (Button) findViewById(R.id.ibtn_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContentReviewActivity.this.finish();
			}
		});

	}

	public class WebBrowserClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			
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
		public void clickOnReview(String json) {
			Intent intent = new Intent();
			
			// RESULT_OK is the only signal the caller uses; it reads no extras from this empty
			// Intent.
			ContentReviewActivity.this.setResult(Activity.RESULT_OK, intent);
			ContentReviewActivity.this.finish();
		}
		@JavascriptInterface
		public void clickOnCancle(String json) {
			ContentReviewActivity.this.finish();
		}
		
	}
}
