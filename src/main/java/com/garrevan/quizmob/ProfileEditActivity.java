/*
 * Hosts the nickname edit page from the bundled web assets and reports the save outcome to the
 * caller. The page path comes from the profile menu's EDIT_URL extra. The part before '?' is
 * loaded, the full string is passed to setParam after loading, and the page reports the server's
 * answer through profileeditif.profileedit.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.util.StringTokenizer;

/*
 * 프로필(닉네임) 수정
 */
public class ProfileEditActivity extends Activity {
	private WebView mWebView;
	private Button closeBtn;
	private String paramString;
	private String urlString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.profile_edit);
		mWebView = (WebView)findViewById(R.id.webview);
		closeBtn = (Button)findViewById(R.id.ibtn_close);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		// The page calls profileedit under the name profileeditif, and the shared helpers under
		// commonScript.
		mWebView.addJavascriptInterface(new JavaScriptMethods(), "profileeditif");
		mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, mWebView), "commonScript");
		mWebView.setWebViewClient(new WebBrowserClient());
		mWebView.setOnLongClickListener(new View.OnLongClickListener(){
			public boolean onLongClick(View v) {
				return true;
			}
		});

		paramString = "file:///android_asset/www" + getIntent().getStringExtra(MenuProfileActivity.EDIT_URL_MENUPROFILE);
		StringTokenizer st = new StringTokenizer(paramString, "?");
		urlString = st.nextToken();
		mWebView.loadUrl(urlString);

		closeBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Close steps back through the web history first and finishes only from the first
				// page. Closing this way leaves the result unset, so the caller does not refresh.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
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

	/**
	 * Bridge methods arrive on a WebView background thread, so the result handling is posted to
	 * the UI thread.
	 */
	final class JavaScriptMethods {
		// 저장 결과 - Y이면 프로필 화면을 갱신하도록 RESULT_OK
		@JavascriptInterface
		public void profileedit(final String result) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Anything other than 'Y' shows the failure toast and leaves the edit page
					// open for another try.
					if (result.equals("Y")) {
						Toast.makeText(ProfileEditActivity.this, getString(R.string.profile_success), Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(ProfileEditActivity.this, getString(R.string.profile_failure), Toast.LENGTH_SHORT).show();
					}
				}
			});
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
