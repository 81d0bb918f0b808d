/*
 * Shows a following list from a bundled HTML page in a WebView. The page path comes from one of
 * two intent extras, depending on which screen opened it. The query part is stripped for loading,
 * and the full string is passed to the page's setParam after every load. Page scripts can open a
 * profile via clickOnProfileDetail. The close button and back key walk back through WebView
 * history before finishing the activity.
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
 * 팔로잉 리스트
 */
public class FollowingActivity extends Activity {
	private WebView mWebView;
	private Button closeBtn;
	private Button refreshBtn;
	
	private String paramString;
	private String urlString;
	private String v_followingUrl;
	
	public static final String PROFILE_URL_FOLLOWING	= "PROFILE_URL_FOLLOWING";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		 
		// The menu-profile extra is checked first; with neither extra present, v_followingUrl
		// remains null and becomes the text "null" in the path.
		if (intent.hasExtra("FOLLOWING_URL_MENUPROFILE")) {
			v_followingUrl = getIntent().getStringExtra("FOLLOWING_URL_MENUPROFILE");
		} else if (intent.hasExtra("FOLLOWING_URL_PROFILEINFO")) {
			v_followingUrl = getIntent().getStringExtra("FOLLOWING_URL_PROFILEINFO");
		}		
		
		setContentView(R.layout.following);

		mWebView = (WebView)findViewById(R.id.webview);
		closeBtn = (Button)findViewById(R.id.ibtn_close);
		refreshBtn = (Button)findViewById(R.id.ibtn_refresh);
		
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollBarEnabled(false);
		// Exposed to page scripts as window.profileif, alongside the shared window.commonScript
		// helpers.
		mWebView.addJavascriptInterface(new JavaScriptMethods(), "profileif");
		mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, mWebView), "commonScript");
        mWebView.setWebViewClient(new WebBrowserClient());
        mWebView.setOnLongClickListener(new View.OnLongClickListener(){
        	public boolean onLongClick(View v) {
        		return true;
        	} 
        });
           
        // Everything from the first '?' on is dropped from the loaded URL, while paramString keeps
        // it for setParam.
        paramString = "file:///android_asset/www" + v_followingUrl;
        StringTokenizer st = new StringTokenizer(paramString, "?");
        urlString = st.nextToken();
        mWebView.loadUrl(urlString);
        
        closeBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Close steps back through page history first and finishes only when no earlier
				// page remains.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}				
			}      	
		});
        
        refreshBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Reloads through the page itself; the finished load triggers setParam again with
				// the same parameters.
				mWebView.loadUrl("javascript:window.location.reload( true )");
			}      	
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			
			return true ;
		}
		
		return super.onKeyDown(keyCode, event);
	}	
	
	final class JavaScriptMethods {
		@JavascriptInterface
		public void clickOnProfileDetail(String contUrl) {
			// 상세로 이동
			Intent it = new Intent(getApplication(), ProfileInfoActivity.class);
			// contUrl is appended directly after "www" with no slash added, and sent under
			// PROFILE_URL_FOLLOWING.
			it.putExtra(FollowingActivity.PROFILE_URL_FOLLOWING, "file:///android_asset/www" + contUrl);
			startActivity(it);
		}		
	}	
	
	public class WebBrowserClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return JavaScriptInterface.followLink(view, url);
		}

		/**
		 * Fires after every completed load, so the query parameters are re-sent after reloads and
		 * back steps.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// escape so the value stays inside the JavaScript string literal
			String escaped = paramString.replace("\\", "\\\\").replace("'", "\\'");
			view.loadUrl("javascript:setParam('" + escaped + "')");
		}
	}	
}
