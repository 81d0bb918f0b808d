/*
 * Shows one photo's detail page from the bundled web assets. The page path comes from the profile
 * menu's extra or, when that is absent, from the news screen's extra. The query reaches the page
 * through setParam after loading, and each finished load may also open the guideline screen until
 * its preference is set to stop.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.StringTokenizer;

/*
 * 사진 상세
 */
public class PhotoDetailActivity extends Activity {
	public static final String PHOTODETAIL = "PHOTODETAIL";
	private WebView mWebView;
	private Button closeBtn;
	private String paramString;
	private String urlString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The profile menu's extra takes precedence when both extras are present.
		String photoUrl = getIntent().hasExtra(MenuProfileActivity.PHOTO_URL_MENUPROFILE)
				? getIntent().getStringExtra(MenuProfileActivity.PHOTO_URL_MENUPROFILE)
				: getIntent().getStringExtra(NewsActivity.PHOTO_URL_NEWS);

		setContentView(R.layout.photo_detail);
		mWebView = (WebView)findViewById(R.id.webview);
		closeBtn = (Button)findViewById(R.id.ibtn_close);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, mWebView), "commonScript");
		mWebView.setWebViewClient(new WebBrowserClient());
		mWebView.setOnLongClickListener(new View.OnLongClickListener(){
			public boolean onLongClick(View v) {
				return true;
			}
		});

		paramString = "file:///android_asset/www" + photoUrl;
		StringTokenizer st = new StringTokenizer(paramString, "?");
		urlString = st.nextToken();
		mWebView.loadUrl(urlString);

		closeBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					// Closing from the first page reports RESULT_OK. Back at the first page falls
					// through to the default handling, which leaves the result at its default.
					setResult(RESULT_OK);
					finish();
				}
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

	public class WebBrowserClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return JavaScriptInterface.followLink(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Escapes backslashes first and then single quotes, so the full asset URL fits inside
			// the single-quoted setParam argument.
			String escaped = paramString.replace("\\", "\\\\").replace("'", "\\'");
			view.loadUrl("javascript:setParam('" + escaped + "')");
			PreferenceHotQuiz pref = new PreferenceHotQuiz(getApplicationContext());
			// The guideline opens while GUIDELINE_PHOTODETAIL is unset or 'Y'. The flags reuse a
			// guideline activity already at the top rather than stacking a new one on every page
			// load.
			if (pref.getValue("GUIDELINE_PHOTODETAIL", "Y").equals("Y")) {
				Intent intent = new Intent(getApplication(), GuidelineActivity.class);
				intent.putExtra(PHOTODETAIL, PHOTODETAIL);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
	}
}
