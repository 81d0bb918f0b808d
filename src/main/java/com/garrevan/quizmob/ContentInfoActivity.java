/*
 * Shows one quiz's detail page from the app's bundled web assets in a WebView and turns the page's
 * JavaScript calls into native screens. onCreate reads the content URL, bookmark state and content
 * id from the launching Intent and loads the URL without its query string. After each load,
 * WebBrowserClient hands the full string back to the page through setParam. JavaScriptMethods,
 * registered as "onPlay", starts the player, review and profile screens. onActivityResult chains
 * play, then quiz, then replay, using the contId, contNum, playType and startTime fields that
 * clickOnPlayQuiz stores first.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.garrevan.simpleyoutubeplayer.FullscreenPlayerActivity;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 퀴즈 상세를 보여 주는 Activity
 */

public class ContentInfoActivity extends Activity {
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, so each value
	 * must stay distinct from the others.
	 */
	private static final int REQUEST_CODE_ONPLAY = 10002;
	private static final int REQUEST_CODE_ONPLAYQUIZ = 10003;
	private static final int REQUEST_CODE_ONQUIZ = 10004;
	private static final int REQUEST_CODE_REPLAY = 10005;
	private static final int CONTENT_REVIEW = 10001;
	/**
	 * Content id from the launching Intent; clickOnPlayQuiz overwrites it, and the share message
	 * and the post-quiz replay read it.
	 */
	private String contId;

	private Button closeBtn;
	private Button bookmarkBtn;
	private Button sharedBtn;
	private WebView mWebView;
	private String v_contenturl;
	/**
	 * "minus" or "plus" picks the bookmark icon in onCreate; any other value leaves the layout's
	 * default background.
	 */
	private String bookmarkStatus;
	/**
	 * Full content URL including its query; only the part before '?' is loaded, and this whole
	 * string is given to the page through setParam.
	 */
	private String paramString;
	private String urlString;
	private String guidelineYN;

	/**
	 * Set by clickOnPlayQuiz before the player starts, then read back in onActivityResult to open
	 * the quiz and to replay the video.
	 */
	public int playType;
	public int contNum;
	public int startTime;

	public static final String CONTENT_ID = "CONTENT_ID";
	public static final String CONTENT_URL = "CONTENT_URL";
	public static final String PROFILE_URL_CONTENTINFO = "PROFILE_URL_CONTENTINFO";


	public static final String CONTENTINFO = "CONTENTINFO";
	public static final String BOOKMARK_STATUS = "BOOKMARK_STATUS";
	public static final String RESULT_CODE_ONQUIZ_TRUE = "TRUE";

	public static final String CONTENT_NUM = "CONTENT_NUM";
	public static final String PLAY_TYPE = "PLAY_TYPE";
	public static final String START_TIME = "START_TIME";
	public static final String END_TIME = "END_TIME";
	public static final String MEMBER_ID = "MEMBER_ID";
	public static final String LANGUAGE_ISO = "LANGUAGE_ISO";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();

		// The upper-case extra key is checked first, then the lower-case
		// "content_url"/"content_id" pair; with neither present the screen closes with a toast.
		if (intent.hasExtra(CONTENT_URL)) {
			v_contenturl = getIntent().getStringExtra(CONTENT_URL);
			bookmarkStatus = getIntent().getStringExtra(BOOKMARK_STATUS);
			contId = getIntent().getStringExtra(CONTENT_ID);
			
		} else if (intent.hasExtra("content_url")) {
			v_contenturl = getIntent().getStringExtra("content_url");
			bookmarkStatus = getIntent().getStringExtra(BOOKMARK_STATUS);
			contId = getIntent().getStringExtra("content_id");
			
		} else if (intent.hasExtra("content_url")) {
			v_contenturl = getIntent().getStringExtra("content_url");
			bookmarkStatus = getIntent().getStringExtra(BOOKMARK_STATUS);
			contId = getIntent().getStringExtra("content_id");
			
		} else {
			Toast.makeText(this, this.getString(R.string.notexist_contentid), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		// An absent or empty content id ends the activity before any layout is inflated.
		if(contId == null || contId.equals("")) {
			Toast.makeText(this, this.getString(R.string.notexist_contentid), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		setContentView(R.layout.content_info);
		closeBtn = (Button) findViewById(R.id.ibtn_close);
		bookmarkBtn = (Button) findViewById(R.id.ibtn_bookmark);
		sharedBtn = (Button) findViewById(R.id.ibtn_shared);

		mWebView = (WebView) findViewById(R.id.webview);
		final WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new WebBrowserClient());

		// 자바스크립트 객체를 등록

		mWebView.addJavascriptInterface(new JavaScriptMethods(), "onPlay");
		// The page reaches this activity's JavaScriptMethods as the object "onPlay", registered
		// just above, and reaches the shared helpers as "commonScript".
		mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, this.mWebView), "commonScript");


		// Returning true consumes every long press, so the WebView's own long-press handling never
		// runs.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});

		paramString = v_contenturl;

		// With "?" as the only delimiter, the first token is the text before the first '?', e.g.
		// "a/b.html?x=1" gives "a/b.html".
		StringTokenizer tkString = new StringTokenizer(paramString, "?");
		urlString = tkString.nextToken();

		// Only file: URLs whose normalized path lies under /android_asset/www/ are loaded; any
		// other URL closes the screen.
		if (!isAssetPage(urlString)) {
			Toast.makeText(this, this.getString(R.string.notexist_contentid), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		mWebView.loadUrl(urlString);
		// "minus" shows the action_bmark_p icon and "plus" shows action_bmark_m; clickOnBookmark
		// applies the same mapping later.
		if (bookmarkStatus.equals("minus")) {
			bookmarkBtn.setBackgroundResource(R.drawable.action_bmark_p);
		} else if (bookmarkStatus.equals("plus")) {
			bookmarkBtn.setBackgroundResource(R.drawable.action_bmark_m);
		}

		// Runs the page's bookmarkAction() and sets the reload flags; the icon itself changes only
		// when clickOnBookmark is called.
		bookmarkBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mWebView.loadUrl("javascript:bookmarkAction()");
				PreferenceHotQuiz preference = new PreferenceHotQuiz(getApplicationContext());
				preference.put("QUIZHOME_RELOAD", "Y");
				preference.put("SEARCH_RELOAD", "Y");
				preference.put("BOOKMARK_RELOAD", "Y");
			}
		});

		// The share text is shared_txt1, then the stored PLAY_URL prefix with contId appended,
		// then shared_txt2 and STORE_URL. Stored values override the built-in defaults, so contId
		// "abc" yields the default watch prefix followed by "abc".
		sharedBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PreferenceHotQuiz preference = new PreferenceHotQuiz(ContentInfoActivity.this);
				String playUrl = preference.getValue("PLAY_URL", "https://www.youtube.com/watch?v=");
				String StoreUrl = preference.getValue("STORE_URL", "https://play.google.com/store");
				String sharedMsg = ContentInfoActivity.this.getString(R.string.shared_txt1) + playUrl + contId + ContentInfoActivity.this.getString(R.string.shared_txt2)+StoreUrl;

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, sharedMsg);
				ContentInfoActivity.this.startActivity(sendIntent);
			}
		});

		// Steps back through the WebView's history first, and finishes the activity only when
		// there is nothing left to go back to.
		closeBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
			}
		});
	}

	
	private static boolean isAssetPage(String url) {
		try {
			URI uri = new URI(url).normalize();
			String path = uri.getPath();
			return "file".equals(uri.getScheme()) && path != null && path.startsWith("/android_asset/www/");
		} catch (URISyntaxException e) {
			return false;
		}
	}

	// Quiz Open 화면 이동.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child screens are ignored, so none of the branches below run for
		// them.
		if (resultCode != Activity.RESULT_OK)
			return;

		// Review and plain play only need the page reloaded so it shows updated data.
		if (requestCode == CONTENT_REVIEW) {
			mWebView.loadUrl("javascript:window.location.reload( true )");
		} else if (requestCode == REQUEST_CODE_ONPLAY) {
			mWebView.loadUrl("javascript:window.location.reload( true )");
		} else if (requestCode == REQUEST_CODE_ONPLAYQUIZ) {
			mWebView.loadUrl("javascript:window.location.reload( true )");
			
			//퀴즈 있을때 퀴즈 액티비티 호출
			Intent intent = new Intent(getApplication(), QuizOpenActivity.class);
			intent.putExtra(CONTENT_NUM, contNum); // 컨텐츠 일련번호.
			intent.putExtra(PLAY_TYPE, playType);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, REQUEST_CODE_ONQUIZ);
		} else if (requestCode == REQUEST_CODE_ONQUIZ) {
			// 퀴즈 오픈 액티비티 정답 리턴값 받음.
			Bundle extras = data.getExtras();
			String quizresult = extras.getString("quizresult");
			
			// Only a "TRUE" quizresult replays. The replay starts at startTime, which
			// clickOnPlayQuiz filled from the clip's endTime, and sends END_TIME 0.
			if(quizresult.equals(ContentInfoActivity.RESULT_CODE_ONQUIZ_TRUE)) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(getPackageName(), FullscreenPlayerActivity.class.getName()));
				intent.putExtra(CONTENT_ID, contId);
				intent.putExtra(START_TIME, startTime);
				intent.putExtra(END_TIME, 0);
				intent.putExtra(PLAY_TYPE, playType);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, REQUEST_CODE_REPLAY);
			}
		} else if (requestCode == REQUEST_CODE_REPLAY) {
			// The replay's return only writes a log line.
			Log.d(this.getClass().getName()," =============REQUEST_CODE_REPLAY===========================");
		}
	}

	/**
	 * Hands the page its parameters after each load and routes link clicks out of the WebView.
	 */
	public class WebBrowserClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			
			// JSONObject.quote escapes paramString into a JavaScript string literal, so quotes or
			// backslashes in the URL cannot break the injected setParam call.
			view.loadUrl("javascript:setParam(" + JSONObject.quote(paramString) + ")");
			//방안내 화면 사용유무
			guidelineYN = new PreferenceHotQuiz(getApplicationContext()).getValue("GUIDELINE_CONTENTINFO", "Y");
			if(guidelineYN.equals("Y")) {
				Intent intent = new Intent(getApplication(), GuidelineActivity.class);
				intent.putExtra(CONTENTINFO, CONTENTINFO);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				ContentInfoActivity.this.startActivity(intent);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Always returns true, so the WebView never navigates by itself. http and https links
			// go to an external viewer, mailto goes to a compose app, and other schemes are
			// dropped; a missing handler app is ignored.
			try {
				if (url.startsWith("http:") || url.startsWith("https:")) {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else if (url.startsWith("mailto:")) {
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					ContentInfoActivity.this.startActivity(i);
				}
			} catch (ActivityNotFoundException e) {
				// 열 앱이 없으면 무시
			}
			return true;
		}
	}
	/**
	 * HTML5 스크립트 인터페이스 정의.
	 * 
	 */
	final class JavaScriptMethods {
		
		/**
		 * Sets the reload flags, then plays the JSON's contId from the start with PLAY_TYPE 0 and
		 * END_TIME 0; malformed JSON only prints a stack trace.
		 */
		@JavascriptInterface
		public void clickOnPlay(String json) {
			try {
				
				PreferenceHotQuiz preference = new PreferenceHotQuiz(getApplicationContext());
				preference.put("PROFILE_RELOAD", "Y");
				preference.put("QUIZHOME_RELOAD", "Y");
				preference.put("SEARCH_RELOAD", "Y");
				preference.put("BOOKMARK_RELOAD", "Y");
				
				
				JSONObject jObj = new JSONObject(json);

				Intent intent = new Intent();
				intent.setComponent(new ComponentName(getPackageName(), FullscreenPlayerActivity.class.getName()));
				intent.putExtra(CONTENT_ID, jObj.getString("contId"));
				intent.putExtra(START_TIME, 0);
				intent.putExtra(END_TIME, 0);
				intent.putExtra(PLAY_TYPE, 0);
				startActivityForResult(intent, REQUEST_CODE_ONPLAY);
				
			} catch (final JSONException e) {
				e.printStackTrace();
			}

		}

		/**
		 * 퀴즈가 있는 경우의 액션
		 * 
		 * @param json
		 *            : json String
		 * 			   contNum(컨텐츠 일련번호), playType(컨텐츠 Type) 필요
		 */

		@JavascriptInterface
		public void clickOnPlayQuiz(String json) {
			// Every field arrives as a string and is parsed to int. For example, contNum "3",
			// playType "1", startTime "10" and endTime "40" send START_TIME 10 and END_TIME 40,
			// and store contNum 3, playType 1 and startTime 40.
			try {
				
				PreferenceHotQuiz preference = new PreferenceHotQuiz(getApplicationContext());
				preference.put("PROFILE_RELOAD", "Y");
				preference.put("QUIZHOME_RELOAD", "Y");
				preference.put("SEARCH_RELOAD", "Y");
				preference.put("BOOKMARK_RELOAD", "Y");
				
				JSONObject jObj = new JSONObject(json);
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(getPackageName(), FullscreenPlayerActivity.class.getName()));
				intent.putExtra(CONTENT_ID, jObj.getString("contId"));
				intent.putExtra(START_TIME, Integer.parseInt(jObj.getString("startTime")));
				intent.putExtra(END_TIME, Integer.parseInt(jObj.getString("endTime")));
				intent.putExtra(PLAY_TYPE, Integer.parseInt(jObj.getString("playType")));
				
				intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP| android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				// These fields must be set before the player returns, because onActivityResult
				// reads them to open the quiz and then the replay.
				contId = jObj.getString("contId");
				contNum = Integer.parseInt(jObj.getString("contNum"));
				playType = Integer.parseInt(jObj.getString("playType"));
				startTime = Integer.parseInt(jObj.getString("endTime"));
				startActivityForResult(intent, REQUEST_CODE_ONPLAYQUIZ);
				
			} catch (final JSONException e) {
				e.printStackTrace();
			}

		}

		@JavascriptInterface
		public void clickOnReview(String json) {
			// The argument is sent as CONTENT_URL; ContentReviewActivity prefixes it with the
			// asset root, and a RESULT_OK from it reloads this page.
			Intent intent = new Intent(getApplication(), ContentReviewActivity.class);
			intent.putExtra(CONTENT_URL, json);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			startActivityForResult(intent, CONTENT_REVIEW);
		}

		@JavascriptInterface
		public void clickOnProfile(String json) {
			Intent intent = new Intent(getApplication(), ProfileInfoActivity.class);
			// The page supplies a path relative to the asset www folder, e.g. "/pages/p.html"
			// becomes the full asset URL of that page.
			intent.putExtra(PROFILE_URL_CONTENTINFO, "file:///android_asset/www"+json);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			startActivity(intent);
		}

		@JavascriptInterface
		public void clickOnBookmark(final String msg) {
			// JavaScript interface methods run off the UI thread, so the icon and toast changes
			// are posted with runOnUiThread; the extra Thread does nothing but that posting.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ContentInfoActivity.this.runOnUiThread(new Runnable() {

						public void run() {
							if (msg.equals("minus")) {
								bookmarkBtn.setBackgroundResource(R.drawable.action_bmark_p);
								Toast.makeText(getApplicationContext(), ContentInfoActivity.this.getString(R.string.content_bookmark_minus), Toast.LENGTH_SHORT).show();
							} else if (msg.equals("plus")) {
								bookmarkBtn.setBackgroundResource(R.drawable.action_bmark_m);
								Toast.makeText(getApplicationContext(), ContentInfoActivity.this.getString(R.string.content_bookmark_plus), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
			thread.start();
			// The reload flags are written on the calling thread right away, without waiting for
			// the UI update.
			PreferenceHotQuiz preference = new PreferenceHotQuiz(getApplicationContext());
			preference.put("QUIZHOME_RELOAD", "Y");
			preference.put("SEARCH_RELOAD", "Y");
			preference.put("BOOKMARK_RELOAD", "Y");

		}
	}
}
