/*
 * Runs one quiz in a landscape WebView and returns its result to the caller. onCreate reads the
 * member id and language from preferences and the content number and play type from the intent,
 * then loads the quiz page. When the page finishes, WebBrowserClient builds a query string from
 * those values and passes it to setParam. The page reports back through quizResultIf: the reload
 * flags are set, the result returns with RESULT_OK and the activity finishes. Pausing or pressing
 * back also ends it, without a result.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizOpenActivity extends Activity {

	// Constants extras
	public static final String QUIZ_RESULT = "quizresult";
	
	private String paramString;
	/**
	 * Defaults to 0 when CONTENT_NUM is absent. Like the other quiz values, it is only sent to the
	 * page after loading.
	 */
	private int contNum = 0;
	private String memberId;
	private String languageIso;
	private int playType;
	private String urlString;
	private WebView mWebView ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PreferenceHotQuiz pref = new PreferenceHotQuiz(this);
		// A missing preference stays null and appears as the text "null" in the query string.
		memberId = pref.getValue("MEMBER_ID", null);
		languageIso = pref.getValue("LANGUAGE_ISO", null);

		contNum = getIntent().getIntExtra("CONTENT_NUM", 0);
		playType = getIntent().getIntExtra("PLAY_TYPE", 0);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.quiz_open);
		
		mWebView = (WebView) findViewById(R.id.webview);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);

		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setWebViewClient(new WebBrowserClient());
		mWebView.addJavascriptInterface(new JavaScriptMethodsQuiz(), "quizResultIf");
		mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, mWebView), "commonScript");
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		urlString = "file:///android_asset/www/pages/quiz/quiz.html";
		
		mWebView.loadUrl(urlString);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {        
		// Finishing here without setResult leaves the caller with RESULT_CANCELED and no
		// quizresult extra.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	final class JavaScriptMethodsQuiz {
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void quizResult(String param) {
			try {
				JSONObject jObj = new JSONObject(param);

				if(jObj.getString("quizresult") != null) {
					// Other screens reload their data after a quiz was played
					PreferenceHotQuiz pref = new PreferenceHotQuiz(getApplicationContext());
					pref.put("PROFILE_RELOAD", "Y");
					pref.put("QUIZHOME_RELOAD", "Y");
					pref.put("BOOKMARK_RELOAD", "Y");
					pref.put("SEARCH_RELOAD", "Y");
				}
				
				Intent intent = new Intent();
				intent.putExtra(QUIZ_RESULT, jObj.getString("quizresult"));
		
				setResult(RESULT_OK, intent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public class WebBrowserClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, final String url) {
			paramString = urlString+"?content_id="+contNum+"&member_id="+memberId+"&lang_cd="+languageIso+"&play_type="+playType;
			view.loadUrl("javascript:setParam("+jsString(paramString)+")");
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return JavaScriptInterface.followLink(view, url);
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
