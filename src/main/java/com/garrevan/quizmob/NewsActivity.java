/*
 * Shows one news page from the app's assets in a WebView and lets the page open profile and photo
 * screens through a JavaScript bridge. onCreate builds the full asset URL with its query but loads
 * only the part before '?'. After each load, WebBrowserClient passes the full URL to the page's
 * setParam. The close button and the back key step back through the WebView history before leaving
 * the screen.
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

public class NewsActivity extends Activity {
	
	public static final String PHOTO_URL_NEWS = "PHOTO_URL_NEWS";
	public static final String PROFILE_URL_NEWS = "PROFILE_URL_NEWS";
	
    private WebView mWebView;
    private Button closeBtn;
    private Button refreshBtn;
    private String v_newsUrl;
    private String urlString;
    private String paramString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// A missing extra appends the text null to the asset base.
		v_newsUrl = intent.getStringExtra("NEWS_URL_MENUPROFILE");
		
        setContentView(R.layout.news);
        mWebView = (WebView) findViewById(R.id.webview);
        closeBtn = (Button) findViewById(R.id.ibtn_close);
        refreshBtn = (Button) findViewById(R.id.ibtn_refresh);

        
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollBarEnabled(false);
 
        
        mWebView.addJavascriptInterface(new JavaScriptMethods(), "profileif" );
        mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(),this ,mWebView), "commonScript");
        
        mWebView.setWebViewClient(new WebBrowserClient());
        
	    mWebView.setOnLongClickListener( new View.OnLongClickListener(){
	        @Override
	        public boolean onLongClick(View v) {
	            return true;
	        }
	    });
        
        paramString = "file:///android_asset/www"+v_newsUrl;	
        StringTokenizer urlstk = new StringTokenizer(paramString, "?"); 
        urlString = urlstk.nextToken();
        mWebView.loadUrl(urlString);
        
        closeBtn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View view) {
        	        // Closes only when no history is left; otherwise it steps back one page.
        	        if(mWebView.canGoBack()){
        	        mWebView.goBack();
        	        }
        	        else	finish();	
        	}	
        });
        
        refreshBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				mWebView.loadUrl("javascript:window.location.reload( true )");
        	}	
        });
        
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {	boolean returnVal = true;
    	// Back steps through the WebView history; with no history left, the superclass handles the
    	// key.
    	if ( keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
    		mWebView.goBack();
    	}	else	{	returnVal = super.onKeyDown(keyCode, event);	}
        return returnVal;
    }
	
	final class JavaScriptMethods {
        @JavascriptInterface
        public void clickOnProfileDetail(String v_profileUrl){
        	
        	Intent myIntent = new Intent(getApplication(), ProfileInfoActivity.class);
        	// Unlike the photo path, the profile path gets the asset base prefix and starts
        	// without launch flags.
        	myIntent.putExtra(PROFILE_URL_NEWS, "file:///android_asset/www"+v_profileUrl);
        	startActivity(myIntent);
                	
        }
        @JavascriptInterface
        public void clickOnPhotoDetail(String v_photoUrl){
        	
        	Intent myIntent = new Intent(getApplication(), PhotoDetailActivity.class);
        	// The photo URL is passed on as given, with no asset prefix.
        	myIntent.putExtra(PHOTO_URL_NEWS, v_photoUrl);
        	myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	startActivity(myIntent);
                	
        }

	}
	
	public class WebBrowserClient extends WebViewClient {	
		
		public void onPageFinished(WebView view, String url){
	        view.loadUrl("javascript:setParam('"+jsStringLiteral(paramString)+"')");
		}
		private String jsStringLiteral(String value) {
			String s = String.valueOf(value);
			StringBuilder sb = new StringBuilder(s.length());
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
					sb.append(c);
				} else {
					sb.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
				}
			}
			return sb.toString();
		}
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Link handling is left to JavaScriptInterface.followLink, whose result decides
		        // whether the WebView loads the URL itself.
		        return JavaScriptInterface.followLink(view, url);
		}

	}

}
