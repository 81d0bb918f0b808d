/*
 * Shows the bundled profile page in a WebView and opens native screens for photo upload, photo
 * detail, profile edit, news, followers and following when the page asks for them. The page
 * reloads from the refresh button, after an OK result from upload or edit, and when the
 * PROFILE_RELOAD preference is "Y" on resume or after photo detail; each check resets the flag to
 * "N". After every finished page load, the client passes member and language to setParam and opens
 * the guideline screen while GUIDELINE_MENUPROFILE is "Y". Back must be pressed twice within two
 * seconds to leave.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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

import org.json.JSONObject;

public class MenuProfileActivity extends Activity {

	private String urlString;
	private WebView mWebView;
	private Handler mHandler;
	private boolean mFlag = false;
	private String paramString;
	private String memberId;
	private String languageIso;
	/**
	 * Cached "Y"/"N" copy of GUIDELINE_MENUPROFILE; onResume reads it again, so a value changed
	 * while another screen was in front applies to the next page load.
	 */
	private String guidelineYN;
	private String dataReload;
	public static final String PHOTO_URL_MENUPROFILE = "PHOTO_URL_MENUPROFILE";
	public static final String PHOTO_UPLOAD_MENUPROFILE = "PHOTO_UPLOAD_MENUPROFILE";
	public static final String EDIT_URL_MENUPROFILE = "EDIT_URL_MENUPROFILE";
	public static final String NEWS_URL_MENUPROFILE = "NEWS_URL_MENUPROFILE";
	/**
	 * Used both to read the incoming member id and as the extra key sent to the photo upload
	 * screen.
	 */
	public static final String MEMBER_ID = "MEMBER_ID";
	public static final String FOLLOWER_URL_MENUPROFILE = "FOLLOWER_URL_MENUPROFILE";
	public static final String FOLLOWING_URL_MENUPROFILE = "FOLLOWING_URL_MENUPROFILE";
	public static final String MENUPROFILE = "MENUPROFILE";
	/**
	 * Request codes that let onActivityResult tell the three child screens apart.
	 */
	public static final int PHOTO_UPLOAD = 1001;
	public static final int PHOTO_DETAIL = 1002;
	public static final int PROFILE_EDIT = 1003;
	Button refreshBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//메인페이지로부터 넘어온 Parameter 정보를 받는다.
		memberId = getIntent().getStringExtra(MEMBER_ID);
		languageIso = getIntent().getStringExtra("LANGUAGE_ISO");
		PreferenceHotQuiz mPref = new PreferenceHotQuiz(MenuProfileActivity.this);
		guidelineYN = mPref.getValue("GUIDELINE_MENUPROFILE", "Y");
		// Clearing the flag here means the onResume that follows onCreate does not reload the page
		// it has only just started loading.
		mPref.put("PROFILE_RELOAD", "N");
		
        setContentView(R.layout.menu_profile);
        
        mWebView = (WebView)findViewById(R.id.webview);
        
        WebSettings set = mWebView.getSettings();
        set.setJavaScriptEnabled(true);//JavaScript 사용 여부 설정
        set.setLoadWithOverviewMode(true);//WebView에 컨텐츠를 적용시키기 위해 사용. 자동 스케일링이라고 생각하면 됨
        set.setUseWideViewPort(true);//광역화면 사용여부
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); //scroll 바 스타일 설정  
        mWebView.setHorizontalScrollBarEnabled(false);//Horizontal 스크롤바 사용 여부
        mWebView.setWebViewClient(new WebBrowserClient());//페이지가 열릴때 인스턴스 설정
		mWebView.addJavascriptInterface(new JavaScriptMethods(), "profileif");//JavaScript Method를 mWebView에 추가
		mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, mWebView), "commonScript");
       
		mWebView.setWebViewClient(new WebBrowserClient());//페이지가 열릴때 인스턴스 설정
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {//long click listener
            public boolean onLongClick(View v) {
                return true;//return true를 선언함으로써 long click 막기
            }
        });
		
        urlString = "file:///android_asset/www/pages/profile/profile.html";
		mWebView.loadUrl(urlString);//웹뷰에서 해당 url을 loading
		
		refreshBtn = (Button)findViewById(R.id.ibtn_refresh);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The reload runs inside the page and fires onPageFinished again, so setParam and
				// the guideline check repeat.
				mWebView.loadUrl("javascript:window.location.reload( true )");
			}
		});
    	mHandler = new Handler(){
            public void handleMessage(Message msg){
                if(msg.what == 0){
                	mFlag = false;
                }
            }
        };
        
	}
	protected void onResume() {
		super.onResume();
		PreferenceHotQuiz mPref = new PreferenceHotQuiz(MenuProfileActivity.this);
		dataReload = mPref.getValue("PROFILE_RELOAD", "N");
		// Only an exact "Y" triggers a reload, and resetting it to "N" makes each request cause
		// one reload.
		if(dataReload.equals("Y")){
			mWebView.loadUrl("javascript:window.location.reload( true )");
			mPref.put("PROFILE_RELOAD", "N");
		}
		guidelineYN = mPref.getValue("GUIDELINE_MENUPROFILE", "Y");
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled results change nothing. Photo detail reloads only if it set PROFILE_RELOAD;
		// upload and edit always reload. onActivityResult runs before onResume, so clearing the
		// flag here stops onResume from reloading a second time.
		if(resultCode == RESULT_OK){
			if (requestCode == PHOTO_DETAIL){
				final PreferenceHotQuiz pref = new PreferenceHotQuiz(getApplication().getApplicationContext());
				dataReload = pref.getValue("PROFILE_RELOAD", "N");
				if(dataReload.equals("Y")){
					mWebView.loadUrl("javascript:window.location.reload( true )");			
					pref.put("PROFILE_RELOAD", "N");
				}
			}else if(requestCode == PHOTO_UPLOAD){
				mWebView.loadUrl("javascript:window.location.reload( true )");			
			}else if(requestCode == PROFILE_EDIT){
				mWebView.loadUrl("javascript:window.location.reload( true )");			
			}
		}
	}
	
	final class JavaScriptMethods{
		@JavascriptInterface
		public void clickOnPhotoUpload(String aImageUrl){
			Intent intent = new Intent(getApplication(), PhotoChooseActivity.class);
			intent.putExtra(PHOTO_UPLOAD_MENUPROFILE, "file:///android_asset/www"+aImageUrl);
			intent.putExtra(MEMBER_ID, memberId);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, PHOTO_UPLOAD);
		}
		
		@JavascriptInterface
		public void clickOnPhotoDetail(String aImageNo){
			Intent intent = new Intent(getApplication(), PhotoDetailActivity.class);
			intent.putExtra(PHOTO_URL_MENUPROFILE, aImageNo);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent,PHOTO_DETAIL);
		}
		
		@JavascriptInterface
		public void clickOnProfileEdit(String aMemberId){
			Intent intent = new Intent(getApplication(), ProfileEditActivity.class);
			intent.putExtra(EDIT_URL_MENUPROFILE, aMemberId);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent,PROFILE_EDIT);
		}
		
		@JavascriptInterface
		public void clickOnNews(String aMemberId){
			// Started without a result, so coming back from news, followers or following reloads
			// the page only if PROFILE_RELOAD was set to "Y".
			Intent intent = new Intent(getApplication(), NewsActivity.class);
			intent.putExtra(NEWS_URL_MENUPROFILE, aMemberId);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void clickOnFollower(String aMemberId){
			Intent intent = new Intent(getApplication(), FollowerActivity.class);
			intent.putExtra(FOLLOWER_URL_MENUPROFILE, aMemberId);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void clickOnFollowing(String aMemberId){
			Intent intent = new Intent(getApplication(), FollowingActivity.class);
			intent.putExtra(FOLLOWING_URL_MENUPROFILE, aMemberId);
			startActivity(intent);
		}
		
		
	}
	
	public class WebBrowserClient extends WebViewClient{
		public void onPageFinished(WebView view, String url) {
			paramString = urlString + "?type=0&member_id=" + memberId +"&lang_cd=" + languageIso;
			view.loadUrl("javascript:setParam("+JSONObject.quote(paramString)+")");
			// Runs on every finished load, including reloads and in-page navigation, so the
			// guideline screen keeps opening until GUIDELINE_MENUPROFILE is no longer "Y".
			if(guidelineYN.equals("Y")){
				Intent intent = new Intent(getApplication(), GuidelineActivity.class);
				intent.putExtra(MENUPROFILE, MENUPROFILE);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);	
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Asset URLs stay in the WebView and other URLs go to an external app; a URL no app
			// can open is dropped, and returning true means the WebView never loads it on its own.
			if(url != null && url.startsWith("file:///android_asset/")){
				view.loadUrl(url);
			}else if(url != null){
				try{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}catch(ActivityNotFoundException e){
				}
			}
	    	return true;
	    }
	}
    
	/**
	 * Description : BackKey Event
	 * 			2번 눌러야 종료
	 * @param keyCode
	 * @param event
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The first press shows a toast, sets mFlag and schedules message 0 in 2000 ms to clear it; a
    // second press before then finishes the activity.
    if(keyCode == KeyEvent.KEYCODE_BACK) 
    { 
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
	
	
}
