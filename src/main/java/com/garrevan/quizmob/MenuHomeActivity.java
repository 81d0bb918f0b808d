/*
 * Hosts three WebViews in a ViewFlipper that show the same local quiz-list page, each asked for a
 * different list by the index_type parameter, and switches between them with horizontal flings.
 * Pages call back into Java through the "onPlay" bridge to start video playback or open a detail
 * screen. Playback, quiz and replay then run as a chain through onActivityResult, with contId,
 * contNum, playType and startTime carrying state between stages. Shared preference flags such as
 * QUIZHOME_RELOAD tell onResume to refresh the visible page after that chain has run.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garrevan.simpleyoutubeplayer.FullscreenPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuHomeActivity extends Activity {
	
	/**
	 * Holds the three WebViews, so getCurrentView() and its id tell which list is on screen.
	 */
	private ViewFlipper mViewFlipper;
	/**
	 * Indexed 0 to 2. Each view's id is set to its own index in onCreate, so index and view id
	 * match.
	 */
	WebView[] MyWebView=new WebView[3];
	/**
	 * Maps an array index to a view id. Every lookup loop compares viewOrder[j] with the current
	 * view's id to find the WebView to act on. As filled here, viewOrder[j] equals j.
	 */
	int[] viewOrder=new int[3];
	/**
	 * Indexed by view id and set in onPageFinished. It lets a swipe refresh an already loaded page
	 * by script instead of loading it again.
	 */
	boolean[] dataLoadFlag=new boolean[3];
	private String urlString;
	private String paramString;
	private String memberId;
	private String languageIso;
	private TextView textview;
	private ImageView imageview1,imageview2,imageview3;
	int v_ActiveId = 0 ;
	/**
	 * Set in clickOnPlay from the clip's endTime, then used as the START_TIME of the replay after
	 * a passed quiz.
	 */
	private int startTime;
	/**
	 * Remembered from the last clickOnPlay. Only value 1 leads from finished playback to the quiz.
	 */
	private int playType;
	private String contId;
	private int contNum;
	public static final int REQUEST_CODE_ONPLAY = 1001;
	public static final int REQUEST_CODE_ONQUIZ = 1002;
	public static final int REQUEST_CODE_REPLAY = 1003;
	public static final int RESULT_CODE_ONPLAY_COMPLETED = 2001;
	public static final int RESULT_CODE_ONPLAY_BEFORESTOP = 2002;
	public static final String RESULT_CODE_ONQUIZ_TRUE = "TRUE";
	public static final String PLAY_TYPE = "PLAY_TYPE";
	public static final String START_TIME = "START_TIME";
	public static final String END_TIME = "END_TIME";
	public static final String CONTENT_ID = "CONTENT_ID";
	public static final String CONTENT_NUM = "CONTENT_NUM";
	public static final String MEMBER_ID = "MEMBER_ID";
	public static final String LANGUAGE_ISO = "LANGUAGE_ISO";
	public static final String CONTENT_URL = "CONTENT_URL";
	public static final String BOOKMARK_STATUS = "BOOKMARK_STATUS";
	public static final int REQUEST_CODE_DETAIL = 3001;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final int VIEW_CNT = 3;
	private Animation leftIn, leftOut, rightIn, rightOut;
	private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    View currentView;
    private static Handler mHandler;
    /**
     * True during the 2000 ms after a first back press. It is cleared when mHandler receives
     * message 0.
     */
    private boolean mFlag = false;
    private Button searchBtn;
    private Button refreshBtn;
    public static final String MENUHOME = "MENUHOME";
	private String guidelineYN;
	public static final int REQUEST_CODE_QUIDELINE = 4001;
	
    /**
     * Reads member and language from the launching intent and resets QUIZHOME_RELOAD to "N", so an
     * old flag does not cause a reload on the first onResume. It then sets up all three WebViews
     * the same way. Only webview0 loads the page here; webview1 and webview2 load it on the first
     * swipe to them, because their dataLoadFlag is still false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.memberId = getIntent().getStringExtra("MEMBER_ID");
		this.languageIso = getIntent().getStringExtra("LANGUAGE_ISO");
        PreferenceHotQuiz pref = new PreferenceHotQuiz(this);
        pref.put("QUIZHOME_RELOAD", "N");
        setContentView(R.layout.menu_home);
        this.textview= (TextView)findViewById(R.id.tv_title);
        this.imageview1= (ImageView)findViewById(R.id.iv_idx1);
        this.imageview2= (ImageView)findViewById(R.id.iv_idx2);
        this.imageview3= (ImageView)findViewById(R.id.iv_idx3);
        this.mViewFlipper = (ViewFlipper) findViewById(R.id.details);
		this.searchBtn = (Button) findViewById(R.id.ibtn_search);
        refreshBtn=(Button)findViewById(R.id.ibtn_refresh);
        imageview1.setEnabled(true);
        imageview2.setEnabled(false);
        imageview3.setEnabled(false);
        this.gestureDetector = new GestureDetector(new MyGestureDetector());

        this.urlString = "file:///android_asset/www/pages/quiz/quizList.html";
        MyWebView[0] = (WebView )findViewById(R.id.webview0);
        MyWebView[0].setWebViewClient(new WebBrowserClient());
        MyWebView[0].setHorizontalScrollBarEnabled(false);
        MyWebView[0].setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        MyWebView[0].setBackgroundColor(Color.WHITE);
        MyWebView[0].getSettings().setJavaScriptEnabled(true);
        // Every WebView gets its own bridge objects, so pages in any of the three views can call
        // onPlay and commonScript.
        MyWebView[0].addJavascriptInterface(new JavaScriptMethodsOnPlay(), "onPlay");
		MyWebView[0].addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, MyWebView[0]), "commonScript");
		MyWebView[0].setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// 웹뷰 내에서 텍스트 선택 또는 이미지 저장을 하지 못하게 true 로 지정 
				return true;
			}
		});
		MyWebView[0].setId(0);
		viewOrder[0]=0;
       	MyWebView[0].loadUrl(urlString);
       	
       	MyWebView[1] = (WebView )findViewById(R.id.webview1);
        MyWebView[1].setWebViewClient(new WebBrowserClient());
        MyWebView[1].setHorizontalScrollBarEnabled(false);
        MyWebView[1].setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        MyWebView[1].setBackgroundColor(Color.WHITE);
        MyWebView[1].getSettings().setJavaScriptEnabled(true);
        MyWebView[1].addJavascriptInterface(new JavaScriptMethodsOnPlay(), "onPlay");
      	MyWebView[1].addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, MyWebView[1]), "commonScript");
		MyWebView[1].setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// 웹뷰 내에서 텍스트 선택 또는 이미지 저장을 하지 못하게 true 로 지정 
				return true;
			}
		});
		MyWebView[1].setId(1);
		viewOrder[1]=1;
				
		MyWebView[2] = (WebView )findViewById(R.id.webview2);
		MyWebView[2].setWebViewClient(new WebBrowserClient());
        MyWebView[2].setHorizontalScrollBarEnabled(false);
        MyWebView[2].setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        MyWebView[2].setBackgroundColor(Color.WHITE);
        MyWebView[2].getSettings().setJavaScriptEnabled(true);
        MyWebView[2].addJavascriptInterface(new JavaScriptMethodsOnPlay(), "onPlay");
      	MyWebView[2].addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, MyWebView[2]), "commonScript");
		MyWebView[2].setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// 웹뷰 내에서 텍스트 선택 또는 이미지 저장을 하지 못하게 true 로 지정 
				return true;
			}
		});
		MyWebView[2].setId(2);
		viewOrder[2]=2;
      	
      	// 애니메이션 셋팅
        this.rightIn = AnimationUtils.loadAnimation(this, R.anim.film_in_from_right);
        this.rightOut = AnimationUtils.loadAnimation(this, R.anim.film_out_to_right);
        this.leftIn = AnimationUtils.loadAnimation(this, R.anim.film_in_from_left);
        this.leftOut = AnimationUtils.loadAnimation(this, R.anim.film_out_to_left);
        
        // This listener forwards to the same detector that dispatchTouchEvent uses.
        this.gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        };
        
        // set click listener to refresh
		refreshBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Finds the array slot whose id matches the visible view, so only that page
				// reloads.
				currentView = mViewFlipper.getCurrentView();
				for (int j =0; j<VIEW_CNT ; j++){
					if(viewOrder[j]==currentView.getId()){
						MyWebView[j].loadUrl("javascript:window.location.reload( true )");
					}
				}
			};
		});
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplication(), ContentSearchActivity.class);
				intent.putExtra(MEMBER_ID, memberId);
				intent.putExtra(LANGUAGE_ISO, languageIso);
				startActivity(intent);
			}
		});
		
		// Message 0 is sent 2000 ms after the first back press and ends the double-press window
		// that onKeyDown opens.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==0) mFlag = false;
			}
		};
		
    }
  
    /**
     * Refreshes only the visible page, and only when another step has set QUIZHOME_RELOAD to "Y"
     * (the replay branch of onActivityResult does this). The flag is put back to "N" once the page
     * is refreshed, so later resumes do nothing until it is set again.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	PreferenceHotQuiz pref = new PreferenceHotQuiz(this);
        if(pref.getValue("QUIZHOME_RELOAD", "N").equals("Y")){
        	currentView = mViewFlipper.getCurrentView();
			for (int j =0; j<VIEW_CNT ; j++){
				if(viewOrder[j]==currentView.getId()){
		        	MyWebView[j].loadUrl("javascript:getMemberInfo(false)");
		        	pref.put("QUIZHOME_RELOAD", "N");
		        }
			}	
        }
    }
    
    /**
     * An IllegalArgumentException thrown by the superclass detach is swallowed here and does not
     * propagate.
     */
    public void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
        	return;
        }
	}
  
	/**
	 * Chains the play, quiz and replay steps. A finished playback with playType 1 opens the quiz
	 * for contNum. A quiz returning RESULT_OK with quizresult "TRUE" replays contId from startTime
	 * with END_TIME 0. Any return from the replay sets four reload flags and opens the content
	 * info page. Playback with another playType, or a failed quiz, ends the chain without starting
	 * anything.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_CODE_ONPLAY && resultCode == Activity.RESULT_OK && playType == 1){//  FullscreenPlayerActivity
			Intent intent = new Intent(getApplication(), QuizOpenActivity.class); //  QuizOpenActivity
			intent.putExtra(CONTENT_NUM, contNum);
			intent.putExtra(PLAY_TYPE, playType);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivityForResult(intent, REQUEST_CODE_ONQUIZ);
		} else if(requestCode==REQUEST_CODE_ONQUIZ){
			if(resultCode == Activity.RESULT_OK){
				Bundle extras = data.getExtras();
				String quizresult = extras.getString("quizresult");
				if (quizresult.equals(RESULT_CODE_ONQUIZ_TRUE)) {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(getPackageName(), FullscreenPlayerActivity.class.getName()));
					intent.putExtra(CONTENT_ID, contId);
					intent.putExtra(START_TIME, startTime);
					intent.putExtra(END_TIME, 0);
					intent.putExtra(PLAY_TYPE, playType);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(intent, REQUEST_CODE_REPLAY);
				}
			}	
		} else if(requestCode==REQUEST_CODE_REPLAY){
			PreferenceHotQuiz pref = new PreferenceHotQuiz(getApplicationContext());
			pref.put("PROFILE_RELOAD", "Y");
			pref.put("QUIZHOME_RELOAD", "Y");
			pref.put("SEARCH_RELOAD", "Y");
			pref.put("BOOKMARK_RELOAD", "Y");

			// Passed to the info page as assetcount, so the URL ends with "assetcount=1".
			int assetcount =1;

			// For example, member "m1", contNum 42 and language "en" give
			// "pages/quiz/quizInfo.html?member_id=m1&content_id=42&lang_cd=en&bookmark=minus&assetcount=1".
			String pageUrl="pages/quiz/quizInfo.html?member_id="+memberId+"&content_id="+contNum+"&lang_cd="+languageIso+"&bookmark=minus&assetcount="+assetcount;
			Intent intent = new Intent(getApplication(), ContentInfoActivity.class);
			intent.putExtra(CONTENT_URL, "file:///android_asset/www/"+pageUrl);
			intent.putExtra(BOOKMARK_STATUS, "minus");
			intent.putExtra(CONTENT_ID, contId);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} 
	}
	
	/**
	 * Every touch first goes to the gesture detector. When it reports the event handled, as
	 * onFling does for a recognised swipe, the event is turned into ACTION_CANCEL. The WebView
	 * then sees a cancelled touch rather than a tap or scroll on the page.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// swipe listener 우선
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * The first back press only shows a toast, sets mFlag and schedules its reset in 2000 ms. A
	 * second press inside that window finishes the activity and then still passes the key to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!mFlag){
				Toast.makeText(getApplication(), R.string.exit_keycode_back, Toast.LENGTH_SHORT).show();
				mFlag = true;
	            mHandler.sendEmptyMessageDelayed(0, 2000);
	            return true;
			}else{
			    this.finish();
			}
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	final class JavaScriptMethodsOnPlay {
		 /**
		  * Expects a JSON object whose contId, startTime, endTime, playType and contNum values are
		  * strings, with the numbers parsed by Integer.parseInt. The fields it saves let
		  * onActivityResult carry on after playback. startTime is set to endTime so a later replay
		  * resumes where the clip stopped. A JSONException, such as a missing key, is printed and
		  * no player starts.
		  */
		 @JavascriptInterface
		 public void clickOnPlay(String jsonData) {
		  try {
			    JSONObject jObj = new JSONObject(jsonData);
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(getPackageName(), FullscreenPlayerActivity.class.getName()));
				intent.putExtra(CONTENT_ID, jObj.getString("contId"));
				intent.putExtra(START_TIME, Integer.parseInt(jObj.getString("startTime")));
				intent.putExtra(END_TIME, Integer.parseInt(jObj.getString("endTime")));
				intent.putExtra(PLAY_TYPE, Integer.parseInt(jObj.getString("playType")));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				contId = jObj.getString("contId");
				contNum = Integer.parseInt(jObj.getString("contNum"));
				playType = Integer.parseInt(jObj.getString("playType"));
				startTime = Integer.parseInt(jObj.getString("endTime"));
				startActivityForResult(intent, REQUEST_CODE_ONPLAY);
		  } catch (JSONException e) {
				e.printStackTrace();
		  }
		 }
		 /**
		  * pageUrl is relative to the bundled www folder. The bookmark and contId values go to the
		  * detail screen unchanged.
		  */
		 @JavascriptInterface
		 public void clickOnDetail(String pageUrl, String bookmark, String contId){
			 Intent intent = new Intent(getApplication(), ContentInfoActivity.class);
			 intent.putExtra(CONTENT_URL, "file:///android_asset/www/"+pageUrl);
			 intent.putExtra(BOOKMARK_STATUS, bookmark);
			 intent.putExtra(CONTENT_ID, contId);
			 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 startActivity(intent);
		 }
	}
	
	/**
	 * The same client is used by all three WebViews. It tells them apart by view id.
	 */
	public class WebBrowserClient extends WebViewClient { 
        public WebBrowserClient() { 
        } 
        /**
         * Passes this view's query string to the page's setParam function. index_type is the view
         * id, 0 to 2, so each view asks for its own list. Each time a page finishes, the guideline
         * screen opens while the GUIDELINE_MENUHOME preference is "Y", which is also its default.
         */
        @Override
		public void onPageFinished(WebView view, String url) {
        	// For view 1, member "m1" and language "en", this gives
        	// ".../quizList.html?index_type=1&member_id=m1&lang_cd=en".
        	paramString=urlString+"?index_type="+view.getId()+"&member_id="+memberId+"&lang_cd="+languageIso;
        	view.loadUrl("javascript:setParam('"+escapeJsString(paramString)+"')");
        	// Lets later swipes to this view refresh it with getMemberInfo(false) instead of
        	// loading urlString again.
        	dataLoadFlag[view.getId()]=true;
        	
        	PreferenceHotQuiz pref = new PreferenceHotQuiz(getApplicationContext());
        	guidelineYN = pref.getValue("GUIDELINE_MENUHOME", "Y");
            if(guidelineYN.equals("Y")){
				Intent intent = new Intent(getApplication(), GuidelineActivity.class);
				intent.putExtra(MENUHOME, MENUHOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
        }
		@Override 
        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
            // The return value of JavaScriptInterface.followLink decides whether the WebView loads
            // the URL itself.
            return JavaScriptInterface.followLink(view, url);
        } 
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The error is only logged; the WebView's own error handling from the superclass call
			// stays in place.
			Log.d("onReceivedError", failingUrl+" "+errorCode);
		}
	} 
    
    /**
     * Turns horizontal flings into flipper page changes. It then updates the title, the three
     * index dots and the content of the page that comes into view.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    	
		@Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			
			try {

				// A fling counts as a swipe only if it drifts at most 250 px vertically, moves
				// more than 120 px horizontally and is faster than 200 px/s horizontally. For
				// example, from x=400 to x=250 at 900 px/s is a right-to-left swipe of 150 px, so
				// it shows the next view.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    MenuHomeActivity.this.mViewFlipper.setOutAnimation(MenuHomeActivity.this.leftOut);
                    MenuHomeActivity.this.mViewFlipper.setInAnimation(MenuHomeActivity.this.rightIn);
                    MenuHomeActivity.this.mViewFlipper.showNext();
                    currentView = mViewFlipper.getCurrentView();
                    // Finds the slot of the view now shown. Slot j picks the title string, enables
                    // only the matching dot and chooses between a script refresh and a first load.
                    for (int j =0; j<VIEW_CNT ; j++){
        				if(viewOrder[j]==currentView.getId()){
        					switch (j) { 
                                case 0: 
                                	textview.setText(getText(R.string.home_title1));
                                	imageview1.setEnabled(true);
                                	imageview2.setEnabled(false);
                                	imageview3.setEnabled(false);
	                            	// dataLoadFlag is indexed by view id, which equals j here.
	                            	if (dataLoadFlag[currentView.getId()])
	                            			MyWebView[j].loadUrl("javascript:getMemberInfo(false)");
	                            		else
	                            			MyWebView[j].loadUrl(urlString);
	                                break; 
                                case 1: 
                                	textview.setText(getText(R.string.home_title2));
                                	imageview1.setEnabled(false);
                                	imageview2.setEnabled(true);
                                	imageview3.setEnabled(false);
	                            	if (dataLoadFlag[currentView.getId()])
	                            			MyWebView[j].loadUrl("javascript:getMemberInfo(false)");
	                            		else
	                            			MyWebView[j].loadUrl(urlString);
	                                    break; 
                                case 2: 
                                	textview.setText(getText(R.string.home_title3));
                                	imageview1.setEnabled(false);
                                	imageview2.setEnabled(false);
                                	imageview3.setEnabled(true);
	                            	if (dataLoadFlag[currentView.getId()])
	                            			MyWebView[j].loadUrl("javascript:getMemberInfo(false)");
	                            		else
	                            			MyWebView[j].loadUrl(urlString);
	                                    break; 
        				    } 
        				    break;
        				}
                	}
                    // Returning true makes dispatchTouchEvent cancel the touch, so the swipe is
                    // not also handled by the page.
                    return true;
                // left to right swipe
                }else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    MenuHomeActivity.this.mViewFlipper.setInAnimation(MenuHomeActivity.this.leftIn);
                    MenuHomeActivity.this.mViewFlipper.setOutAnimation(MenuHomeActivity.this.rightOut);
                    MenuHomeActivity.this.mViewFlipper.showPrevious();
                    currentView = mViewFlipper.getCurrentView();
                	for (int j =0; j<VIEW_CNT ; j++){
        				if(viewOrder[j]==currentView.getId()){
        					switch (j) { 
                                case 0: 
                                	textview.setText(getText(R.string.home_title1));
                                	imageview1.setEnabled(true);
                                	imageview2.setEnabled(false);
                                	imageview3.setEnabled(false);
	                            	if (dataLoadFlag[currentView.getId()])
	                            			MyWebView[j].loadUrl("javascript:getMemberInfo(false)");
	                            	else
	                                	MyWebView[j].loadUrl(urlString);
	                                break; 
                                case 1: 
                                	textview.setText(getText(R.string.home_title2));
                                	imageview1.setEnabled(false);
                                	imageview2.setEnabled(true);
                                	imageview3.setEnabled(false);
	                            	if (dataLoadFlag[currentView.getId()])
	                            			MyWebView[j].loadUrl("javascript:getMemberInfo(false)");
	                            	else
	                                	MyWebView[j].loadUrl(urlString);
	                                    break; 
                                case 2: 
                                	textview.setText(getText(R.string.home_title3));
                                	imageview1.setEnabled(false);
                                	imageview2.setEnabled(false);
	                            	imageview3.setEnabled(true);
	                            	if (dataLoadFlag[currentView.getId()])
	                            			MyWebView[j].loadUrl("javascript:getMemberInfo(false)");
	                            	else
	                                	MyWebView[j].loadUrl(urlString);
	                                    break; 
        					}
        					break;
        				}
                	}
                    return true;
                }
                
			} catch (Exception e) {
				// Any exception raised while handling the fling is printed, and the fling is then
				// reported as not handled.
				e.printStackTrace();
			}
			return false;
		}
		
	}
    
	
	
}
