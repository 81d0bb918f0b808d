/*
 * Shows search results in a WebView loaded from bundled HTML assets and lets the page's JavaScript
 * start video playback or open a content detail screen. onCreate reads the search word, result
 * path, member id and language from the intent and loads the asset page without its query part.
 * After every page load, WebBrowserClient hands the full path, query included, to the page's
 * setParam function. clickOnPlay stores the clip's id, number, play type and end time in fields.
 * onActivityResult uses those fields to chain the player, then a quiz, then the player again. The
 * "SEARCH_RELOAD" preference makes onResume ask the page to refresh member info once.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garrevan.simpleyoutubeplayer.FullscreenPlayerActivity;

import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentSearchResultActivity extends Activity{
	
	private WebView mWebView;
	private TextView textView;
	private Button closeBtn;
	private Button searchBtn;

	/**
	 * Full asset path including any query string; it is sent back to the page after each load
	 * because the loaded URL drops the query.
	 */
	private String paramString;
	/**
	 * Only the part of paramString before the first '?', which is what the WebView actually loads.
	 */
	private String urlString;
	private String searchWord;
	private String resultUrl;
	private String contId;
	private String memberId;
	private String languageIso;
	
	/**
	 * contNum, playType and startTime are written by clickOnPlay before the player starts and read
	 * back in onActivityResult when the player or quiz returns.
	 */
	private int contNum;
	private int playType;
	private int startTime;
	
	public static final String CONTENT_URL		= "content_url";
	public static final String CONTENT_ID		= "content_id";
	public static final String START_TIME		= "START_TIME";
	public static final String END_TIME			= "END_TIME";
	public static final String PLAY_TYPE		= "PLAY_TYPE";
	public static final String CONTENT_NUM		= "CONTENT_NUM";
	public static final String MEMBER_ID		= "menber_id";
	public static final String BOOKMARK_STATUS	= "BOOKMARK_STATUS";
	public static final String LANGUAGE_ISO		= "LANGUAGE_ISO";	
	
	
	// startActivityForResult()로 호출되는 구분자
	public static final int REQUEST_CODE_ONPLAY	= 1001;
	public static final int REQUEST_CODE_ONQUIZ	= 1002;
	public static final int REQUEST_CODE_REPLAY	= 1003;
	public static final int REQUEST_CODE_DETAIL	= 3001;
	
	// Activity Result를 받는 구분자
	public static final int RESULT_CODE_ONPLAY_COMPLETED	= 2001;
	public static final int RESULT_CODE_ONPLAY_BEFORESTOP	= 2002;
	public static final String RESULT_CODE_ONQUIZ_TRUE		= "TRUE";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		searchWord	= getIntent().getStringExtra("searchWord");
		resultUrl	= getIntent().getStringExtra("resultUrl");
		memberId	= getIntent().getStringExtra(MEMBER_ID);
		languageIso = getIntent().getStringExtra("language_iso");		

		PreferenceHotQuiz pref = new PreferenceHotQuiz(getApplicationContext());
		// Cleared here because onResume always runs right after onCreate, so a leftover "Y" would
		// otherwise reload member info on the first display.
		pref.put("SEARCH_RELOAD", "N");

		setContentView(R.layout.content_search_result);
		
		textView	= (TextView)findViewById(R.id.tv_title);
		closeBtn	= (Button)findViewById(R.id.ibtn_close);
		searchBtn	= (Button)findViewById(R.id.ibtn_search);
		textView.setText(searchWord);
		
		mWebView = (WebView)findViewById(R.id.webview);
		
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);	
        
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollBarEnabled(false);
		// Page scripts reach these objects as window.onPlay and window.commonScript.
		mWebView.addJavascriptInterface(new JavaScriptMethodsOnPlay(), "onPlay");
		mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, mWebView), "commonScript");
        mWebView.setWebViewClient(new WebBrowserClient());
        // Returning true consumes the long press, so the WebView shows no selection or context
        // menu.
        mWebView.setOnLongClickListener(new View.OnLongClickListener(){
        	public boolean onLongClick(View v) {
        		return true;
        	} 
        });
        
        paramString = "file:///android_asset/www" + resultUrl;
        StringTokenizer st = new StringTokenizer(paramString, "?");
        urlString = st.nextToken();
        mWebView.loadUrl(urlString);
		
		closeBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}      	
		});
		
		searchBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Opens the search screen again with the same member and language, then closes
				// this result screen.
				Intent it = new Intent(getApplication(), ContentSearchActivity.class);
				it.putExtra(MenuHomeActivity.MEMBER_ID, memberId);
				it.putExtra(ContentSearchResultActivity.LANGUAGE_ISO, languageIso);
				it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(it);
				
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() { 
		super.onResume();    
			
		PreferenceHotQuiz pref = new PreferenceHotQuiz(getApplicationContext());
		String isReload = pref.getValue("SEARCH_RELOAD", "N");
		
		// The stored value defaults to "N", so the page is asked to refresh only when something
		// has set the flag to "Y"; resetting it makes the refresh happen once.
		if (isReload.equals("Y")) {
			mWebView.loadUrl("javascript:getMemberInfo(false)");
			pref.put("SEARCH_RELOAD", "N");
		}
	} 	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_CODE_ONPLAY) {
			// Only a play type of 1 that ends with RESULT_OK leads to the quiz; cancelled playback
			// or other play types return to the list with nothing further.
			if (resultCode == RESULT_OK && playType == 1) {
				Intent it = new Intent(getApplication(), QuizOpenActivity.class);
				it.putExtra(CONTENT_NUM, contNum);
				it.putExtra(PLAY_TYPE, playType);
				
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(it, REQUEST_CODE_ONQUIZ);
			} 
		} else if (requestCode == REQUEST_CODE_ONQUIZ) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				String rtn_value = extras.getString("quizresult");

				// Only the exact string "TRUE" restarts playback; any other quiz result leaves
				// this screen showing.
				if (rtn_value.equals(ContentSearchResultActivity.RESULT_CODE_ONQUIZ_TRUE)) {				
					Intent it = new Intent();
					it.setComponent(new ComponentName(getPackageName(), FullscreenPlayerActivity.class.getName()));
					it.putExtra(ContentInfoActivity.CONTENT_ID, contId);
					// startTime holds the previous clip's end time, so playback resumes where that
					// clip stopped, with END_TIME 0.
					it.putExtra(START_TIME, startTime);
					it.putExtra(END_TIME, 0);
					it.putExtra(PLAY_TYPE, playType);

					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(it);
				}
			} 
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's own page history and only leaves the activity when there
		// is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	final class JavaScriptMethodsOnPlay {
		@JavascriptInterface
		public void clickOnPlay(String msg) {
			try {
				// Every number arrives as a JSON string and goes through Integer.parseInt. For
				// example, contNum "3", startTime "10", endTime "25" and playType "1" play the
				// clip from 10 to 25 and store contNum 3, playType 1 and startTime 25. A missing
				// key ends in the JSONException handler, and no player is started.
				JSONObject jObj = new JSONObject(msg);
				
				Intent it = new Intent();
			    it.setComponent(new ComponentName(getPackageName(), FullscreenPlayerActivity.class.getName()));    
			    it.putExtra(ContentInfoActivity.CONTENT_ID, jObj.getString("contId"));
			    it.putExtra(START_TIME, Integer.parseInt(jObj.getString("startTime")));
			    it.putExtra(END_TIME, Integer.parseInt(jObj.getString("endTime")));
			    it.putExtra(PLAY_TYPE, Integer.parseInt(jObj.getString("playType")));

				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
			    // The fields are set before startActivityForResult so they are in place when
			    // onActivityResult runs.
			    contId		= jObj.getString("contId");
			    contNum		= Integer.parseInt(jObj.getString("contNum"));
			    playType	= Integer.parseInt(jObj.getString("playType"));
			    startTime	= Integer.parseInt(jObj.getString("endTime"));
				
				startActivityForResult(it, REQUEST_CODE_ONPLAY);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		
		@JavascriptInterface
		public void clickOnDetail(String contUrl, String bookmarkStatus, String contId) {
			Intent it = new Intent(getApplication(), ContentInfoActivity.class);
			// contUrl is joined after "www/" with a slash, unlike resultUrl in onCreate, which is
			// joined straight after "www".
			it.putExtra(CONTENT_URL,		"file:///android_asset/www/" + contUrl);
			it.putExtra(BOOKMARK_STATUS,	bookmarkStatus);
			it.putExtra(CONTENT_ID,			contId);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(it);
		}		
	}	
	
	public class WebBrowserClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return JavaScriptInterface.followLink(view, url);
		}

		/**
		 * Runs after every finished load, including back navigation and reloads, so the page
		 * receives the original query each time.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// escape so the value stays inside the JavaScript string literal
			String escaped = paramString.replace("\\", "\\\\").replace("'", "\\'");
			view.loadUrl("javascript:setParam('" + escaped + "')");
		}
	}
}
