/*
 * Runs the bookmark tab: a WebView loads the bundled quiz list page, and after each load the page
 * receives a parameter string with index_type=3, the member id and the language. The page calls
 * back through the "onPlay" bridge. clickOnPlay launches the fullscreen player for a result and
 * records the item; when playback returns OK and the type is 1, a quiz opens, and a "TRUE" quiz
 * result starts a replay. clickOnDetail opens ContentInfoActivity. A BOOKMARK_RELOAD preference
 * flag forces a reload on resume, and Back must be pressed twice within two seconds to leave.
 */
package com.garrevan.quizmob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.garrevan.simpleyoutubeplayer.FullscreenPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuBookmarkActivity extends Activity {
	public static final String CONTENT_NUM = "CONTENT_NUM";
	public static final String PLAY_TYPE = "PLAY_TYPE";
	/**
	 * These extra keys differ from MainActivity's; onCreate reads its incoming values under
	 * MainActivity's keys.
	 */
	public static final String MEMBER_ID = "menber_id";
	public static final String LANGUAGE_ISO = "language_iso";
	public static final String CONTENT_ID = "content_id";
	public static final String START_TIME = "START_TIME";
	public static final String END_TIME = "END_TIME";
	public static final String CONTENT_URL = "content_url";
	public static final String BOOKMARK_STATUS = "BOOKMARK_STATUS";
	/**
	 * Request codes let onActivityResult tell the player result apart from the quiz result.
	 */
	public static final int REQUEST_CODE_ONPLAY = 1001;
	public static final int RESULT_CODE_ONPLAY_COMPLETED = 2001;
	public static final int RESULT_CODE_ONPLAY_BEFORESTOP = 2002;
	/**
	 * Compared against the "quizresult" extra returned by the quiz screen.
	 */
	public static final String RESULT_CODE_ONQUIZ_TRUE = "TRUE";
	public static final int REQUEST_CODE_ONQUIZ = 1002;
	public static final int REQUEST_CODE_BOOKMARK = 3001;
	public static final int REQUEST_CODE_REPLAY = 1003;
	private String urlString;
	private String paramString;
	private WebView mWebView;
	private Button refreshBtn;
	private String memberId;
	private String languageIso;
	/**
	 * contNum, playType, contId and startTime are written by clickOnPlay and read later in
	 * onActivityResult, so they always describe the most recently played item.
	 */
	private int contNum;
	private int playType;
	private String contId;
	private int startTime;
	private Handler mHandler;
	/**
	 * True during the 2 s after a first Back press; mHandler clears it.
	 */
	private boolean mFlag = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		memberId = getIntent().getStringExtra(MainActivity.MEMBER_ID);
		languageIso = getIntent().getStringExtra(MainActivity.LANGUAGE_ISO);

		//Preference의 BOOKMARK_RELOAD 초기화 - Y로 변경되면 onResume에서 갱신 후 다시 N으로 변경.
		new PreferenceHotQuiz(getApplicationContext()).put("BOOKMARK_RELOAD", "N");

	    setContentView(R.layout.menu_bookmark);

		//Refresh 버튼
		refreshBtn = (Button)findViewById(R.id.ibtn_refresh);

		mWebView = (WebView)findViewById(R.id.webview);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);         // 안드로이드 내장 줌캔버스 off

		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false); // 가로 스크롤바 숨김

		// JavaScript 객체 추가
		mWebView.addJavascriptInterface(new JavaScriptMethodsOnPlay(), "onPlay");
		mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, mWebView), "commonScript");

		mWebView.setWebViewClient(new WebBrowserClient());

		// 롱클릭 무시
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		//--------------------------
		// content List(컨텐츠 메인 리스트) 불러오기
		//	    urlString : 웹페이지 로드된 파라미터 값 없는 URL(파라미터는 OnPageFinished 메서드에서 구성)
		//--------------------------
		urlString = "file:///android_asset/www/pages/quiz/quizList.html";
		mWebView.loadUrl(urlString);

		//Refresh 버튼 리스너
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloading the page fires onPageFinished again, which re-sends the parameters to
				// the page.
				mWebView.loadUrl("javascript:window.location.reload( true )");
			}

		});

		// 뒤로가기 종료 플래그 해제
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Message 0, sent by onKeyDown after 2000 ms, clears the flag.
				if(msg.what == 0) mFlag = false;
			}
		};
	}	
	
    @Override
    protected void onResume(){
    	super.onResume();

		PreferenceHotQuiz pref = new PreferenceHotQuiz(getApplicationContext());

		// BOOKMARK_RELOAD가 Y이면 강제갱신
		if(pref.getValue("BOOKMARK_RELOAD", "N").equals("Y")) {
			mWebView.loadUrl("javascript:window.location.reload( true )");
			pref.put("BOOKMARK_RELOAD", "N");

			pref.put("QUIZHOME_RELOAD", "Y"); // 퀴즈 홈 화면 강제 갱신 지정
		}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Intent intent;
		switch(requestCode) {
			case REQUEST_CODE_ONPLAY:
				if (resultCode == RESULT_OK) {
					// 동영상 플레이 완료 후 - type 1일 경우에만 퀴즈 Open Activity 노출
					if (playType == 1){
						intent = new Intent(getApplication(), QuizOpenActivity.class);

						intent.putExtra(CONTENT_NUM, contNum);
						intent.putExtra(PLAY_TYPE, playType);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult (intent, REQUEST_CODE_ONQUIZ);
					}
				}
				break;
			case REQUEST_CODE_ONQUIZ:
				if (resultCode == RESULT_OK) {
					// With RESULT_OK, data must be non-null and carry a "quizresult" string.
					String resultcode = data.getExtras().getString("quizresult");

					// TRUE이면 REPLAY 동영상 화면으로 전환
					if(resultcode.equals(RESULT_CODE_ONQUIZ_TRUE)){
						intent = new Intent();
						intent.setComponent (new ComponentName (getPackageName (), FullscreenPlayerActivity.class.getName ()));

						intent.putExtra(ContentInfoActivity.CONTENT_ID, contId);
						// The replay starts at startTime, which clickOnPlay filled from the page's
						// endTime, and passes END_TIME as 0.
						intent.putExtra(START_TIME, startTime);
						intent.putExtra(END_TIME, 0);
						intent.putExtra(PLAY_TYPE, playType);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}
				break;
		}
	}

	// 2번 클릭시 종료
	// 뒤로가기 버튼 이벤트 - up & down 2번 이벤트 중 down 이벤트에서 동작
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press shows a toast, sets mFlag and schedules its reset in 2000 ms. A second
		// press within that window calls finish() and then falls through to super.
		if(keyCode == KeyEvent.KEYCODE_BACK) {

			// 종료 처리 플래그 & 메시지
			if(!mFlag) {
				Toast.makeText(getApplication(), R.string.exit_keycode_back, Toast.LENGTH_SHORT).show();
				mFlag = true;
				mHandler.sendEmptyMessageDelayed(0, 2000);
				return true;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	final class JavaScriptMethodsOnPlay {
		// JavaScript Interface methods
		@JavascriptInterface
		public void clickOnPlay(final String msg) {
			// Expects a JSON object whose fields are strings, e.g.
			// {"contId":"a1","startTime":"30","endTime":"90","playType":"1","contNum":"7"}. A
			// missing key throws JSONException, which is caught, so nothing launches. The numeric
			// fields must parse as ints.
			try {
				JSONObject jObj = new JSONObject(msg);

				Intent intent = new Intent();
				intent.setComponent(new ComponentName (getPackageName (), FullscreenPlayerActivity.class.getName ()));

				intent.putExtra(ContentInfoActivity.CONTENT_ID, jObj.getString("contId"));
				intent.putExtra(START_TIME, Integer.parseInt(jObj.getString("startTime")));
				intent.putExtra(END_TIME, Integer.parseInt(jObj.getString("endTime")));
				intent.putExtra(PLAY_TYPE, Integer.parseInt(jObj.getString("playType")));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// These values are kept for onActivityResult. With the example above, startTime
				// becomes 90, the end of the segment just played.
				contId = jObj.getString("contId");
				contNum = Integer.parseInt(jObj.getString("contNum"));
				playType = Integer.parseInt(jObj.getString("playType"));
				startTime = Integer.parseInt(jObj.getString("endTime"));

				startActivityForResult(intent, REQUEST_CODE_ONPLAY);
			} catch (JSONException e) {
				 e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void clickOnDetail (final String pageUrl, final String bookmarkStatus, final String contId) {
			// 다음화면 이동 - content_id, content_url 항목 intent로 전달.
			Intent intent = new Intent(getApplication(), ContentInfoActivity.class);
			intent.putExtra(CONTENT_URL, "file:///android_asset/www/" + pageUrl);
			intent.putExtra(BOOKMARK_STATUS, bookmarkStatus);
			intent.putExtra(CONTENT_ID, contId);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// onActivityResult has no case for REQUEST_CODE_BOOKMARK, so this result passes
			// through the switch without action.
			startActivityForResult(intent, REQUEST_CODE_BOOKMARK);
		}
	}
	
	public class WebBrowserClient extends WebViewClient {
		 @Override
		 public void onPageFinished(WebView view, String url) {
			// For example, member "m1" with language "ko" gives
			// "...quizList.html?index_type=3&member_id=m1&lang_cd=ko". A null member id or
			// language appears as the text "null".
			paramString = "file:///android_asset/www/pages/quiz/quizList.html?index_type=3&member_id="
						+ memberId + "&lang_cd=" + languageIso;

			view.loadUrl("javascript:setParam(" + JSONObject.quote(paramString) + ")");
		 }

		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url){
			// Only bundled asset URLs stay inside the WebView; any other URL is handed to
			// openExternal, and returning true stops the WebView from loading it itself.
			if (url != null && url.startsWith("file:///android_asset/")) {
				view.loadUrl(url);
			} else {
				openExternal(url);
			}
			return true;
		 }

		 private void openExternal(String url) {
			if (url == null) {
				return;
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		 }
	}
}
