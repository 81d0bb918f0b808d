/*
 * Shows the bundled info page in a WebView and turns its clicks into native screens. onCreate
 * reads the member id and language from the launching intent, sets up the WebView, exposes
 * JavaScriptMethods as "infoif" and a shared script object as "commonScript", then loads the asset
 * page. Each time a page finishes loading, WebBrowserClient hands those values to the page's
 * setParam function. Choosing setup opens a settings screen for a result, and a "logout" or
 * "unsub" answer sends the user to the login screen and closes this one. Leaving with Back takes
 * two presses within two seconds, tracked by mFlag and cleared by mHandler.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Toast;

import org.json.JSONObject;

public class MenuInfoActivity extends Activity {
	
	
	/**
	 * Always the info page address, so onPageFinished builds the parameter string from it rather
	 * than from whatever URL just loaded.
	 */
	private String urlString;	//WebView URL정보
	private WebView mWebView;	//WebView
	private Handler mHandler;
	/**
	 * True from the first Back press until mHandler clears it 2000 ms later; while true, the next
	 * Back press finishes the activity.
	 */
	private boolean mFlag = false;
	private String paramString; //WebView에 넘길 Parameter
	private String memberId; //회원 id
	private String languageIso; //언어 ISO
	/**
	 * Keys written into intents started by the page bridge; the incoming extras are read with the
	 * different keys "MEMBER_ID" and "LANGUAGE_ISO".
	 */
	public static final String INFO_DETAIL_URL = "infoDetailUrl";
	public static final String INFO_TYPE = "infoType";
	public static final String INFO_DETAIL = "infoDetail";
	public static final String MEMBER_ID = "memberId";
	public static final String LANGUAGE_ISO = "languageIso";
	private static final int REQUEST_CODE_SETUP = 1001;
	/**
	 * Kept so the bridge inner class can build PreferenceHotQuiz with this activity as its
	 * context.
	 */
	private Context ThisActivity = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThisActivity = this;
		
		//메인페이지로부터 넘어온 Parameter 정보를 받는다.
		memberId = getIntent().getStringExtra("MEMBER_ID");
		languageIso = getIntent().getStringExtra("LANGUAGE_ISO");
		
        setContentView(R.layout.menu_info);
        
        mWebView = (WebView)findViewById(R.id.webview);
        
        WebSettings set = mWebView.getSettings();
        set.setJavaScriptEnabled(true);//JavaScript 사용 여부 설정
        set.setLoadWithOverviewMode(true);//WebView에 컨텐츠를 적용시키기 위해 사용. 자동 스케일링이라고 생각하면 됨
        set.setUseWideViewPort(true);//광역화면 사용여부
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); //scroll 바 스타일 설정 
        mWebView.setHorizontalScrollBarEnabled(false);//Horizontal 스크롤바 사용 여부
        mWebView.setWebViewClient(new WebBrowserClient());//페이지가 열릴때 인스턴스 설정
		// The page's JavaScript reaches JavaScriptMethods under the name "infoif"; only its
		// @JavascriptInterface methods can be called.
		mWebView.addJavascriptInterface(new JavaScriptMethods(), "infoif");//JavaScript Method를 mWebView에 추가
		mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, mWebView), "commonScript");
       
		mWebView.setWebViewClient(new WebBrowserClient());//페이지가 열릴때 인스턴스 설정
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {//long click listener
            public boolean onLongClick(View v) {
                return true;//return true를 선언함으로써 long click 막기
            }
        });
		
		urlString = "file:///android_asset/www/pages/info/info.html";
		mWebView.loadUrl(urlString);//웹뷰에서 해당 url을 loading
        
    	mHandler = new Handler(){
            public void handleMessage(Message msg){
                if(msg.what == 0){
                	mFlag = false;
                }
            }
        };
        
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result from the setup screen is handled, and both "logout" and "unsub" take
		// the same route; any other value leaves this screen open.
		if (requestCode == REQUEST_CODE_SETUP && resultCode == RESULT_OK){
			String resultData = data.getStringExtra("setup");
			if(resultData.equals("logout")){
				Intent intent = new Intent(getApplication(), LoginActivity.class);
				startActivity(intent);	
				finish();	
			}else if (resultData.equals("unsub")){
				Intent intent = new Intent(getApplication(), LoginActivity.class);
				startActivity(intent);
				finish();	
			}
		}
	}
	
	final class JavaScriptMethods{
		@JavascriptInterface
		public void clickOnInfoDetail(String infoDetail, String infoDetailUrl){
			// The value "setup" opens the setup screen for a result; any other value is passed on
			// as the info type, together with its URL, to the detail screen.
			if(infoDetail.equals("setup")){
				Intent intent = new Intent(getApplication(), InfoSetupActivity.class);
				intent.putExtra(MEMBER_ID, memberId);
				intent.putExtra(LANGUAGE_ISO, languageIso); 
				startActivityForResult(intent, REQUEST_CODE_SETUP);
			}else{
				Intent intent = new Intent(getApplication(), InformationDetailActivity.class);
				intent.putExtra(INFO_TYPE, infoDetail);
				intent.putExtra(INFO_DETAIL_URL, infoDetailUrl);
				startActivity(intent);
			}
		}
		
		@JavascriptInterface
		public void clickOnShared(){
			PreferenceHotQuiz mPref = new PreferenceHotQuiz(ThisActivity);
			// Falls back to the store home page when no STORE_URL is saved; the shared text is
			// recommend_msg1, then the URL, then recommend_msg2.
			String url = mPref.getValue("STORE_URL", "https://play.google.com/store");
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.recommend_msg1)+url+getString(R.string.recommend_msg2));
			share.setType("text/plain");
			startActivity(share);
		}
	}
	
	public class WebBrowserClient extends WebViewClient{
		public void onPageFinished(WebView view, String url) {
			paramString = urlString + "?member_id=" + memberId +"&lang_cd=" + languageIso;
			view.loadUrl("javascript:setParam("+JSONObject.quote(paramString)+")");
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Asset URLs load in this WebView; any other URL goes to an external app, and is
			// dropped if no app can open it. Returning true keeps the WebView from loading the URL
			// by itself.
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
    // The first press shows a toast, sets mFlag and schedules message 0 in 2000 ms. A second press
    // before then finishes the activity and also falls through to super, as other keys do.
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
