/*
 * Shows one information page (notice, introduction or inquiry) from the bundled web assets.
 * onCreate picks a layout from the infoType extra and loads the asset path from infoDetailUrl with
 * its query removed. WebBrowserClient then passes the full path, query included, to the page's
 * setParam once it has loaded. Web and mail links open in other apps, and every other link is
 * swallowed.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.StringTokenizer;

public class InformationDetailActivity extends Activity{
	
	private WebView mWebView;
	private String paramString;//호출하고자 하는 url parameter
	private String urlString;//호출하고자 하는 url
	private Button closeBtn;
	private String infoType;//notice, info, inquire
	private String infoDetailUrl;//상세 페이지 경로 
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent thisIntent = getIntent();
		
		infoType = thisIntent.getStringExtra("infoType");
		infoDetailUrl = thisIntent.getStringExtra("infoDetailUrl");
		
		if(infoType.equals("notice")){
			setContentView(R.layout.info_notice);
		}else if(infoType.equals("info")){
			setContentView(R.layout.info_introduction);
		} else if(infoType.equals("inquire")){
			setContentView(R.layout.info_inquire);
		}else{
			// An unknown type shows a message and finishes. The return skips the WebView setup,
			// since no layout with a WebView was set.
			Toast.makeText(this, getString(R.string.not_exist_info), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mWebView = (WebView) findViewById(R.id.webview);

		// 자바스크립트 활성화
        WebSettings webSettings = mWebView.getSettings();    
		webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);    
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebView.setWebViewClient(new WebBrowserClient());

        // commonJavaScript 추가
        mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), InformationDetailActivity.this, mWebView), "commonScript");
        // 오래 터치할 경우 아무일도 안 생기도록 함
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		urlString = "file:///android_asset/www"+infoDetailUrl;
		paramString = urlString;
		
		//파라미터를 제외한 url만 로드
		StringTokenizer st = new StringTokenizer(paramString,"?");
		urlString = st.nextToken();
		mWebView.loadUrl(urlString);
		
		closeBtn = (Button)findViewById(R.id.ibtn_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Close always finishes at once, while the back key first walks the WebView
				// history.
				finish();
			}
		});
		
	}
	//Back 이벤트 추가
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);			
		}
		return result;
	}
	
	public class WebBrowserClient extends WebViewClient {
	    @Override
	    public void onPageFinished(WebView view, String url) {
    		// The page receives the full path with its query, so it reads its parameters from this
    		// string rather than from its own location.
    		view.loadUrl("javascript:setParam("+JSONObject.quote(paramString)+")");	
	    }
	    
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// http and https go to a viewer app and mailto to ACTION_SENDTO. Returning true
				// for every URL means any other scheme, including asset links, is neither loaded
				// here nor opened elsewhere.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					view.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url))
					);
				} else if (url.startsWith("mailto:")) {
					Intent i = new Intent(Intent.ACTION_SENDTO,Uri.parse(url));
					startActivity(i);
				}        
			} catch (ActivityNotFoundException e) {
				// 열 앱이 없으면 무시
			}
			return true;
		}
	}
	
	    //Java Script Methods Class
	final class JavaScriptMethods {
	}
}
