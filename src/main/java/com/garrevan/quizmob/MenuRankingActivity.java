/*
 * Shows three ranking pages of the same local asset page in a ViewFlipper, one WebView for each
 * page, and lets the user swipe between them. Touches pass through dispatchTouchEvent to a
 * GestureDetector. Its onFling flips the page, updates the title and the three indicator images,
 * and loads a page's WebView the first time that page comes to the front. When a page finishes
 * loading, WebBrowserClient hands it a parameter string carrying the page index, member and
 * language, marks it loaded in dataLoadFlag, and may open the guideline screen. The back key needs
 * two presses within two seconds, timed through mHandler.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

public class MenuRankingActivity extends Activity {
	
	/**
	 * Extra key under which the profile page URL is passed to ProfileInfoActivity.
	 */
	public static final String PROFILE_URL_MENURANKING = "PROFILE_URL_MENURANKING";
	/**
	 * Used both as the extra key and as its value when opening GuidelineActivity.
	 */
	public static final String MENURANKING = "MENURANKING";
	/**
	 * Extra key read in onCreate for the language code, which each page later receives as lang_cd.
	 */
	public static final String LANGUAGE_ISO = "LANGUAGE_ISO";
	/** GuidElineActivity requestCode */
	public static final int REQUEST_CODE_QUIDELINE = 4001;
	/**
	 * Base asset URL loaded into every WebView; it carries no query, because the parameters reach
	 * the page through setParam instead.
	 */
	private String urlString;
	private String paramString;
	private String guidelineYN;
	private ImageView imageview1;
	private ImageView imageview2;
	private ImageView imageview3;
	private TextView textview;
	private Button refreshBtn;
	private String memberId;
	private String languageIso;
	
	private ViewFlipper mViewFlipper;
	private Animation rightIn, leftIn;
	private Animation rightOut, leftOut;
	/** 뒤로 버튼이 눌러졌을 때?*/
	private boolean mFlag = false;
	
	private Handler mHandler;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Number of pages; it sizes MyWebView, dataLoadFlag and viewOrder, and the switch cases in
     * onFling handle only indexes 0 to 2.
     */
    private static final int VIEW_CNT = 3;
	
    View currentView;
    /**
     * Maps a page index to its WebView's view ID; onCreate sets both to the index, so viewOrder[i]
     * == i and a lookup by ID yields the index.
     */
    int viewOrder[];
    WebView MyWebView[] = new WebView[VIEW_CNT];
    /**
     * Set per page by onPageFinished and indexed by view ID; onFling calls loadUrl only for pages
     * still false, so each page loads on its first appearance.
     */
    boolean dataLoadFlag[] = new boolean[VIEW_CNT];
    
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent getIntent = getIntent();
		// A missing extra leaves memberId null, which string concatenation turns into the text
		// null in the parameter string.
		memberId = getIntent.getStringExtra("MEMBER_ID");
		languageIso = getIntent.getStringExtra(LANGUAGE_ISO);
		

		setContentView(R.layout.menu_ranking);
		
		textview = (TextView)findViewById(R.id.tv_title);
		imageview1 = (ImageView)findViewById(R.id.iv_idx1);
		imageview2 = (ImageView)findViewById(R.id.iv_idx2);
		imageview3 = (ImageView)findViewById(R.id.iv_idx3);
        mViewFlipper = (ViewFlipper) this.findViewById(R.id.details);
        

        refreshBtn = (Button)findViewById(R.id.ibtn_refresh);
        
        refreshBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				/* 전면에 있는 화면의 WebView를 reload한다. */
                currentView = mViewFlipper.getCurrentView();
                // Finds the index whose ID matches the front view and reloads only that WebView
                // through JavaScript, which fires onPageFinished again and so sends setParam
                // again.
                for (int i = 0; i < VIEW_CNT; i++) {
                    if (viewOrder[i] == currentView.getId()) { 
                    	MyWebView[i].loadUrl("javascript:window.location.reload( true )");
                    }
                }
        	}	
        });
        
 
        // Page 0 is shown first, so only the first indicator starts enabled; onFling keeps exactly
        // one of the three enabled.
        imageview1.setEnabled(true);
        imageview2.setEnabled(false);
        imageview3.setEnabled(false);
        
        /* 이하 Flipper Gesture 부분 */
        gestureDetector = new GestureDetector(new MyGestureDetector());
        
        /* WebView를 생성하고 ID와 Content를 설정한다. */
        urlString = "file:///android_asset/www/pages/rank/rank.html";
        
        // Only page 0 loads its URL here; pages 1 and 2 are configured now but load on their first
        // fling into view.
        MyWebView[0] = (WebView) findViewById(R.id.webview0);
        MyWebView[0].setWebViewClient(new WebBrowserClient());
        MyWebView[0].setHorizontalScrollBarEnabled(false); // Disable Horizontal Scrollbar
        MyWebView[0].setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        MyWebView[0].setBackgroundColor(Color.WHITE); 
        
        
        WebSettings webSettings1 = MyWebView[0].getSettings();
        webSettings1.setJavaScriptEnabled(true);
 
	    // Each WebView gets its own bridge objects: profiledetail opens profiles, and commonScript
	    // is bound to this activity and that WebView.
	    MyWebView[0].addJavascriptInterface(new JavaScriptMethods(), "profiledetail" );
	    MyWebView[0].addJavascriptInterface(new JavaScriptInterface(getApplicationContext(),this,MyWebView[0]), "commonScript");  
	    
	    // Consuming the long click keeps the WebView from its default long-press handling.
	    MyWebView[0].setOnLongClickListener( new View.OnLongClickListener(){
	        @Override
	        public boolean onLongClick(View v) {
	            return true;
	        }
	    });
	    
        MyWebView[0].loadUrl(urlString);
        
        MyWebView[1] = (WebView) findViewById(R.id.webview1);
        MyWebView[1].setWebViewClient(new  WebBrowserClient());
        MyWebView[1].setHorizontalScrollBarEnabled(false); // Disable Horizontal Scrollbar
        MyWebView[1].setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        MyWebView[1].setBackgroundColor(Color.WHITE);
        
        WebSettings webSettings2 = MyWebView[1].getSettings();
        webSettings2.setJavaScriptEnabled(true);
 
        
	    MyWebView[1].addJavascriptInterface(new JavaScriptMethods(), "profiledetail" );
	    MyWebView[1].addJavascriptInterface(new JavaScriptInterface(getApplicationContext(),this,MyWebView[1]), "commonScript");  
        
	    MyWebView[1].setOnLongClickListener( new View.OnLongClickListener(){
	        @Override
	        public boolean onLongClick(View v) {
	            return true;
	        }
	    });
        
        MyWebView[2] = (WebView) findViewById(R.id.webview2);
        MyWebView[2].setWebViewClient(new  WebBrowserClient());
        MyWebView[2].setHorizontalScrollBarEnabled(false); // Disable Horizontal Scrollbar
        MyWebView[2].setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        MyWebView[2].setBackgroundColor(Color.WHITE);    
        
        WebSettings webSettings3 = MyWebView[2].getSettings();
        webSettings3.setJavaScriptEnabled(true);
        
        
	    MyWebView[2].addJavascriptInterface(new JavaScriptMethods(), "profiledetail" );
	    MyWebView[2].addJavascriptInterface(new JavaScriptInterface(getApplicationContext(),this,MyWebView[2]), "commonScript");  
	    
	    MyWebView[2].setOnLongClickListener( new View.OnLongClickListener(){
	        @Override
	        public boolean onLongClick(View v) {
	            return true;
	        }
	    });
        
        /* View ID 목록을 설정한다. */
        viewOrder = new int[MyWebView.length];

        
        // IDs 0 to 2 are what onFling, the refresh button and onPageFinished use to map a view
        // back to its array index and load flag.
        for (int i = 0; i < MyWebView.length; i++) {
            viewOrder[i] = i; // set list of View ID
            MyWebView[i].setId(i);  // set View ID
        }
 
        // Flipper Animation
        rightIn = AnimationUtils.loadAnimation(this, R.anim.rank_in_from_right);
        rightOut =  AnimationUtils.loadAnimation(this, R.anim.rank_out_to_right);
        leftIn =  AnimationUtils.loadAnimation(this, R.anim.rank_in_from_left);
        leftOut = AnimationUtils.loadAnimation(this, R.anim.rank_out_to_left);
         
        
        // Set Touch Listener
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        };
       
       // 뒤로 버튼 플래그를 초기화한다.
       mHandler = new Handler() {
           @Override
           public void handleMessage(Message msg) {
            switch(msg.what) {
               case 0 : {
                           mFlag = false;
                       }
                   break;
              
            }
           }
       };
       
	}

	/**
	 * Every touch reaches the detector before any child view; when the detector reports a fling,
	 * the event becomes ACTION_CANCEL before dispatch, so the WebView drops its own gesture
	 * instead of also scrolling or clicking.
	 */
	@Override  	
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev))
            ev.setAction(MotionEvent.ACTION_CANCEL);             
        return super.dispatchTouchEvent(ev);
    }
    
	/**
	 * Accepts a fling as a page turn only when vertical drift is at most 250 px, horizontal travel
	 * exceeds 120 px and horizontal speed exceeds 200 px/s. For example, a drag from x=400 to
	 * x=250 covers 150 px, which passes the distance check and flips to the next page.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	 
	        try {
	            // Returning false leaves the touch unhandled, so dispatchTouchEvent does not
	            // cancel it.
	            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                return false;
	 
	            // right to left swipe
	            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
	                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                mViewFlipper.setOutAnimation(leftOut);
	                mViewFlipper.setInAnimation(rightIn);
	                mViewFlipper.showNext();  
	                int i;
	   
	                // After the flip, the front view's ID is matched to an index; since
	                // viewOrder[i] == i, i equals the ID, and if nothing matches, i stays VIEW_CNT
	                // and no case runs.
	                currentView = mViewFlipper.getCurrentView();
	                for (i = 0; i < VIEW_CNT; i++) {
	                    if (viewOrder[i] == currentView.getId())
	                        break;
	                }  

	                // Each case shows that page's title, enables only its indicator, and loads its
	                // WebView if onPageFinished has not yet flagged it.
	                switch(i) {
	                case 0 : {
	                	textview.setText(getText(R.string.ranking_title1));
                        imageview1.setEnabled(true);
                        imageview2.setEnabled(false);
                        imageview3.setEnabled(false);
                        
	        	        if (!dataLoadFlag[currentView.getId()])
                        	MyWebView[i].loadUrl(urlString);
	                }
		            break;
	                case 1 : {
	                	textview.setText(getText(R.string.ranking_title2));
                        imageview1.setEnabled(false);
                        imageview2.setEnabled(true);
                        imageview3.setEnabled(false);
                        
	        	        if (!dataLoadFlag[currentView.getId()])
                        	MyWebView[i].loadUrl(urlString);
	                }
		            break;
	                case 2: {
	                	textview.setText(getText(R.string.ranking_title3));
                        imageview1.setEnabled(false);
                        imageview2.setEnabled(false);
                        imageview3.setEnabled(true);
                        
		        	    if (!dataLoadFlag[currentView.getId()])
                        	MyWebView[i].loadUrl(urlString);
	                }
		            break;
	                                
	                }
	                // A recognized fling returns true, which makes dispatchTouchEvent cancel the
	                // event.
	                return true;
	            }
	            
	            
	            
	            // left to right swipe
	            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
	                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                // showPrevious wraps from the first page to the last, mirroring showNext in
	                // the other branch.
	                mViewFlipper.setInAnimation(leftIn);
	                mViewFlipper.setOutAnimation(rightOut);
	                mViewFlipper.showPrevious();

                    int i;
                    /* 전면에 있는 화면의 ID를 가져온다.  */
                    currentView = mViewFlipper.getCurrentView();
	                for (i = 0; i < VIEW_CNT; i++) {
	                    if (viewOrder[i] == currentView.getId())
	                        break;
	                } 

	                // Same per-page update as in the right-to-left branch.
	                switch(i) {
	                case 0 : {
	                	textview.setText(getText(R.string.ranking_title1));
                        imageview1.setEnabled(true);
                        imageview2.setEnabled(false);
                        imageview3.setEnabled(false);

	                    if (!dataLoadFlag[currentView.getId()])
                                MyWebView[i].loadUrl(urlString);
	                }
		            break;
                    case 1 : {
                    	textview.setText(getText(R.string.ranking_title2));
                        imageview1.setEnabled(false);
                        imageview2.setEnabled(true);
                        imageview3.setEnabled(false);
 
                        if (!dataLoadFlag[currentView.getId()])
                                MyWebView[i].loadUrl(urlString);
                    }
                    break;
	                
                    case 2 : {
                    	textview.setText(getText(R.string.ranking_title3));
                        imageview1.setEnabled(false);
                        imageview2.setEnabled(false);
                        imageview3.setEnabled(true);
	
                        if (!dataLoadFlag[currentView.getId()])
                            MyWebView[i].loadUrl(urlString);
                    }
                        break;
	                }
                    return true;
                }

	        } catch (Exception e) {
	            // Any exception during the fling is printed, and the fling is reported as
	            // unhandled.
	            e.printStackTrace();
	             
	                }
	        return false;
	    }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
     
	 // The first back press only warns and arms mFlag. A second press within 2000 ms, before
	 // mHandler clears the flag, finishes the activity and still passes the key on to the
	 // superclass.
	 if(keyCode == KeyEvent.KEYCODE_BACK) {
	
         if(!mFlag){
             
             Toast.makeText(getApplication(), R.string.exit_keycode_back, Toast.LENGTH_SHORT).show();
             mFlag = true;
             mHandler.sendEmptyMessageDelayed(0, 2000);
             return true;
         }
         finish(); 
	 }
	 return super.onKeyDown(keyCode, event);
     
    
	}
	
	/**
	 * Bridge exposed to the pages as profiledetail; the page supplies a path under the www asset
	 * folder.
	 */
	final class JavaScriptMethods {
        @JavascriptInterface
        public void clickOnProfileDetail(String v_profileUrl){

        	Intent myIntent = new Intent(getApplication(), ProfileInfoActivity.class);
        	myIntent.putExtra(PROFILE_URL_MENURANKING, "file:///android_asset/www"+v_profileUrl);
        	// If a ProfileInfoActivity is already in the task, the activities above it are closed
        	// and it receives this intent instead of a new instance starting.
        	myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	startActivity(myIntent);		
        }
	}	
	
	public class WebBrowserClient extends WebViewClient {	    		    		    		  
		public void onPageFinished(WebView  view, String url){
			// Runs after every finished load, including reloads, and rebuilds the query with the
			// view ID as type; for example, page 1 gives
			// rank.html?type=1&member_id=...&lang_cd=....
			paramString = urlString+"?type="+view.getId()+"&member_id="+memberId+"&lang_cd="+languageIso;
			// The value is escaped first so that quotes and other symbols cannot end the
			// single-quoted JavaScript string early.
			view.loadUrl("javascript:setParam('"+jsStringLiteral(paramString)+"')");
			
			// Set Rank Url Data Load Complete!
			dataLoadFlag[view.getId()] = true;
			
			// The guideline opens after each finished load while the stored GUIDELINE_MENURANKING
			// value is Y, which is also the default when nothing is stored.
			PreferenceHotQuiz  pref = new PreferenceHotQuiz(getApplicationContext());

			guidelineYN = pref.getValue("GUIDELINE_MENURANKING", "Y");
			if(guidelineYN.equals("Y")){
				Intent guideIntent = new Intent(getApplication(), GuidelineActivity.class);
				guideIntent.putExtra(MENURANKING, MENURANKING);
				guideIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(guideIntent);
			}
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
		/**
		 * Delegates every link to JavaScriptInterface.followLink; returning true keeps the WebView
		 * from loading the URL itself, and false lets it load.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {					    		        
            return JavaScriptInterface.followLink(view, url);
		}
	}
}
