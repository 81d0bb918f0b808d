/*
 * Shows a password-reset page from the app's bundled assets in a WebView and closes when the page
 * reports success. onCreate loads only the page path. After each load,
 * WebBrowserClient.onPageFinished passes the full path, query string included, to the page's
 * setParam function, quoting it with jsString. The page calls back through two JavaScript bridges:
 * profilepwif, whose profilepw call ends the activity on "Y", and the shared commonScript. The
 * close button also ends the activity.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.StringTokenizer;

public class ProfilePasswordActivity extends Activity {

	// Constants extras
	public static final String JSCALLBACK_URL = "JSCALLBACK_URL";
	
	/**
	 * Asset URL with its query string kept; it is handed to the page after every load.
	 */
	private String paramString;
	private String pwResetURL;
	private String urlString;
	private WebView mWebView ;
	private Button closeBtn;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra is appended to the asset root as it is, so it should begin with '/'. If the
		// extra is missing, the URL contains the text "null".
		pwResetURL = getIntent().getStringExtra("PWRESET_URL");
		
		setContentView(R.layout.member_password);
		
		mWebView = (WebView) findViewById(R.id.webview);
		
		closeBtn = (Button)findViewById(R.id.ibtn_close);
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		
		mWebView.setWebViewClient(new WebBrowserClient());

		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.addJavascriptInterface(new JavaScriptMethods(), "profilepwif");
		mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, mWebView), "commonScript");
		
		// Returning true consumes long presses, so the WebView's own long-press handling, such as
		// text selection, does not start.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		paramString = "file:///android_asset/www"+pwResetURL;
		
		// Load only the page part; the full string is passed to the page via setParam
		StringTokenizer tokenizer = new StringTokenizer(paramString, "?");
		urlString = tokenizer.nextToken();
	
		mWebView.loadUrl(urlString);
	}
	
	final class JavaScriptMethods {

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void profilepw(String result, String msg) {
			// Any result other than "Y" leaves the page open. msg is not used, and a null result
			// throws.
			if (result.equals("Y")) {
				finish();
			}
		}
	}
	
	public class WebBrowserClient extends WebViewClient {

		/**
		 * Returning true stops the WebView from loading the URL itself;
		 * JavaScriptInterface.followLink makes that choice.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return JavaScriptInterface.followLink(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			view.loadUrl("javascript:setParam("+jsString(paramString)+")");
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
