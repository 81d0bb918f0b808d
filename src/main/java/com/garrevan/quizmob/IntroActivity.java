/*
 * Startup screen that records the device language, checks connectivity, and either loads the
 * bundled index page or shows a failure layout and closes after three seconds. After the page
 * loads, setParam receives the stored member id. The page answers through the "introif" bridge's
 * basicData with store URLs, member status and news count. That answer picks the next screen:
 * MainActivity for a normal member with auto-login on, LoginActivity for other stored members, and
 * ProfileRegActivity when no member id is stored. The app version name is saved so pages can read
 * it through commonScript.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class IntroActivity extends Activity {
	
	/**
	 * MEMBER_ID, LANGUAGE_ISO, NEWS_CNT and SIGNUP_URL serve as Intent extra names in basicData;
	 * the preference calls here spell the same keys as literals.
	 */
	public static final String LANGUAGE_ISO = "LANGUAGE_ISO";
	public static final String APP_VERSIONNAME = "APP_VERSIONNAME";
	public static final String NEWS_CNT = "NEWS_CNT";
	public static final String PLAY_URL = "PLAY_URL";
	public static final String STORE_URL = "STORE_URL";
	public static final String MEMBER_ID = "MEMBER_ID";
	public static final String SIGNUP_URL = "SIGNUP_URL";
	Handler handler;
	private WebView mWebView; // Webview 연동
	private String urlString;//호출하고자 하는 url
	private String paramString;//호출하고자 하는 url parameter
	private String member_id;
	private String language_iso;
	private String login_auto; 
	
	final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        
        //앱의 상태 불러오기
		PreferenceHotQuiz pref = new PreferenceHotQuiz(this);
		// A null fallback means "no stored member", which sends basicData down the signup path.
		member_id = pref.getValue("MEMBER_ID", null);
		login_auto = pref.getValue("LOGIN_AUTO", "ON");
		
        //사용자의 언어 확인후 저장
		language_iso = Locale.getDefault().getLanguage();
		// Only Korean is kept. Every other device language is stored and used as "en", e.g. "ja"
		// becomes "en".
		if(language_iso.equals("ko")){
			pref.put("LANGUAGE_ISO", "ko");
		}else{
			language_iso = "en";
			pref.put("LANGUAGE_ISO", "en");
		}
		
        
        // Only WiFi and mobile count as connected; any other status from NetworkUtil shows the
        // failure layout.
        int conn = NetworkUtil.getConnectivityStatus(getApplicationContext());
        if (conn == NetworkUtil.TYPE_WIFI || conn == NetworkUtil.TYPE_MOBILE) {
            if (conn == NetworkUtil.TYPE_WIFI) {
                Toast.makeText(getApplicationContext(), getString(R.string.network_wifi), Toast.LENGTH_SHORT).show();
            } else if(conn == NetworkUtil.TYPE_MOBILE) {
                Toast.makeText(getApplicationContext(), getString(R.string.network_mobile), Toast.LENGTH_SHORT).show();
            }
            
            //###intro화면레이아웃 load###
            setContentView(R.layout.intro);
            
        	mWebView = (WebView) findViewById(R.id.webview_setting);
        	WebSettings webSettings = mWebView.getSettings();    
			webSettings.setJavaScriptEnabled(true);//enable javascript 

            mWebView.setWebViewClient(new WebBrowserClient());
	        mWebView.setHorizontalScrollBarEnabled(false);

	        // Java Script Interface Method Add!
			mWebView.addJavascriptInterface(new JavaScriptMethods(), "introif");
	        // commonJavaScript 추가
			mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), IntroActivity.this, mWebView), "commonScript");
	       
			// OnLongClickListener 설정
	        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					return true;
				}
			});
	        
			urlString = "file:///android_asset/www/index.html";
			mWebView.loadUrl(urlString); 
			
	    	//#### Preference 변수 추가하기 ####
    		putPrefrence("APP_VERSIONNAME",getVersionName(IntroActivity.this)); 

        } else {
            //###network_fail 화면 레이아웃 load###
            setContentView(R.layout.network_fail);
            Toast.makeText(getApplicationContext(), getString(R.string.network_fail), Toast.LENGTH_LONG).show();
            // The Timer runs on its own thread. After 3000 ms it finishes the activity, then
            // cancels itself so that thread ends.
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                public void run() {
                    IntroActivity.this.finish();
                    t.cancel();
                }
            }, 3000); //3초
        }
    }

    /**
	* 환경변수 등록 메소드
	* @param keyCode 환경변수명
	* @param codeValue 환결변수 값
	*/
    public void putPrefrence(String keyCode, String codeValue){

		// Only three keys are accepted; any other key is silently ignored.
		PreferenceHotQuiz pref = new PreferenceHotQuiz(this);

		if (keyCode.equals("APP_VERSIONNAME")){
			pref.put("APP_VERSIONNAME", codeValue);
		}else if(keyCode.equals("PLAY_URL")){
			pref.put("PLAY_URL", codeValue);
		}else if(keyCode.equals("STORE_URL")){
			pref.put("STORE_URL", codeValue);
		}
	}
    
    /**
	 * package의 version값 뽑아오는 함수
	 * @param context
	 * @return version
	 */
	public static String getVersionName(Context context) {
		PackageInfo pkInfo;
		// Stays null if the package lookup fails, so null is then stored as the version name.
		String version = null;

		try {
			pkInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pkInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
    
    // Web Settings
    public class WebBrowserClient extends WebViewClient {

        public void onPageFinished(WebView view, String url) {
        	// Only the member id is passed; with no stored member this becomes "member_id=null".
        	paramString = urlString+"?member_id="+member_id;        	
        	view.loadUrl("javascript:setParam("+JSONObject.quote(paramString)+")");	
       
        }
        
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Bundled assets without ".." stay in this WebView; every other URL is handed to an
			// outside app, and a missing app is only logged.
			if (url.startsWith("file:///android_asset/") && !url.contains("..")) {
				view.loadUrl(url); 
			} else {
				try {
					view.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url))
					);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
    }
    
 	//Java Script Interface Class
	final class JavaScriptMethods {

		// call from HTML Page
		@JavascriptInterface
		public void basicData(String playUrl, String storeUrl, String memStatus, String newsCnt) {
			
			//#### Preference 변수 추가하기 ####
    		putPrefrence("PLAY_URL",playUrl); 
    		putPrefrence("STORE_URL",storeUrl);
    		
    		// Routing needs both a stored id and the page-reported status "normal" with auto-login
    		// "ON" to reach MainActivity; otherwise it goes to LoginActivity.
    		if(member_id != null){
    			if(memStatus.equals("normal") && login_auto.equals("ON")){
    				Intent intent = new Intent(getApplication(), MainActivity.class);
    				intent.putExtra(MEMBER_ID, member_id);
    				intent.putExtra(LANGUAGE_ISO, language_iso);
    				intent.putExtra(NEWS_CNT, newsCnt);
    				startActivity(intent);
    				finish();
    			}
    			else{
		        	Intent intent = new Intent(getApplication(), LoginActivity.class);			
		        	startActivity(intent);
		        	finish();
    			}
    		}else{
    			// The language travels as a query parameter, e.g.
    			// "/pages/signup/reg.html?lang_cd=en".
    			String signupUrl = "/pages/signup/reg.html?lang_cd="+language_iso;
    			
    			Intent intent = new Intent(getApplication(), ProfileRegActivity.class);
	    		// 프로필 등록 URL 전달
	    		intent.putExtra(SIGNUP_URL, signupUrl);
	    		// Every branch finishes this screen after starting the next, so back from that
	    		// screen does not return to the intro.
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		startActivity(intent);
	    		finish();
    		}
    		
		}
		
	}
}
