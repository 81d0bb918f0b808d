/*
 * Shows the settings screen as a bundled HTML page in a WebView and stores the changes that page
 * reports back. onCreate reads the member id and language from the launching Intent and the
 * current login and alarm flags from PreferenceHotQuiz, then loads the page. When a page finishes
 * loading, WebBrowserClient hands it those values through the page's setParam function. The page
 * then calls clickOnSetup through the "setupif" bridge to save toggles or open a terms page. For
 * logout or withdrawal it also closes this screen with a result for the caller.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoSetupActivity extends Activity {
	
	/**
	 * 설정 정보 요청을 위한 Request Code
	 */
	public static final int REQUEST_CODE_SETUP = 1001;
	
	/**
	 * 약관 상세페이지 유형을 구별하기 위한 Key
	 */
	public static final String PROVISIONS_TYPE = "provisionType";
	
	/**
	 * Holds this activity so the bridge object can build PreferenceHotQuiz from it inside
	 * clickOnSetup.
	 */
	private Context ThisActivity = null;
	private WebView mWebView; // Webview 연동
	private String memberId; //멤버 아이디값
	private String languageIso; //현재 설정된 언어값 
	
	private String old_login_auto; //기존 자동로그인 설정값
	private String old_language_iso; //기존 언어값
	private String old_alarm_onoff; //기존 알람설정값 
	private String old_alarm_sound; //기존 알람 소리설정값
	private String old_alarm_vibration; //기존 알람 진동설정값
	
	private String new_login_auto; //변경된 자동로그인 설정값
	private String new_language_iso; //변경된 언어값
	private String new_alarm_onoff; //변경된 알람설정값 
	private String new_alarm_sound; //변경된 알람 소리설정값
	private String new_alarm_vibration; //변경된 알람 진동설정값
	
	private String logoutOk; //로그아웃 여부
	private String unsubOk; //탈퇴 여부
	
	private String paramString;//호출하고자 하는 url parameter
	private String urlString;//호출하고자 하는 url
	/**
	 * Auto-login, alarm on/off, sound and vibration flags joined by "_", e.g. "ON_OFF_ON_ON". It
	 * is built only in onCreate, so changes saved by clickOnSetup do not reach it while this
	 * screen stays open.
	 */
	private String configValues;
	
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_setup);
        ThisActivity = this;
		
        // Missing extras come back as null and then appear as the text "null" in the parameter
        // string built in onPageFinished.
        memberId = getIntent().getStringExtra("memberId");
        languageIso = getIntent().getStringExtra("languageIso");
        
        PreferenceHotQuiz pref = new PreferenceHotQuiz(this);
        // "ON" is passed as the fallback for each flag, so a fresh install reports everything as
        // on.
        old_login_auto = pref.getValue("LOGIN_AUTO", "ON");
        old_language_iso = languageIso;
        old_alarm_onoff = pref.getValue("ALARM_ONOFF", "ON");
        old_alarm_sound = pref.getValue("ALARM_SOUND", "ON");
        old_alarm_vibration = pref.getValue("ALARM_VIBRATION", "ON");
        
        // With all four stored flags at their fallback this gives "ON_ON_ON_ON".
        configValues = old_login_auto+"_"+old_alarm_onoff+"_"+old_alarm_sound+"_"+old_alarm_vibration;
        
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true); // enable javascript
		
        // Java Script Interface Method Add!
		mWebView.addJavascriptInterface(new JavaScriptMethods(), "setupif"); // JavaScriptMethods Class
		WebSettings webSettings = mWebView.getSettings();    
        webSettings.setSupportZoom(false);    
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new WebBrowserClient());
        // The page gets two bridges: "setupif" for this screen's own actions and "commonScript"
        // for the shared toasts, dialogs and preference access.
        mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext(), this, mWebView), "commonScript");
        mWebView.setWebViewClient(new WebBrowserClient());
        
        // OnLongClickListener 설정
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			// Returning true consumes the long press, so the WebView's own long-press handling
			// does not run.
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
        // 설정 화면 URL
		urlString = "file:///android_asset/www/pages/setting/setting.html";
		// Only the bare page is loaded. Member id, language and flags reach it later through
		// setParam rather than in the URL.
		mWebView.loadUrl(urlString);
		
		Button closeBtn = (Button)findViewById(R.id.ibtn_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Close first steps back through WebView history and finishes only from the first
				// page, the same as the back key in onKeyDown.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
			}
		});
    }
    
    //Back 이벤트 추가
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);			
		}
		return result;
	}
    
    // Web Settings
    public class WebBrowserClient extends WebViewClient {

        public void onPageFinished(WebView view, String url) {
        	paramString = urlString+"?member_id="+memberId+"&lang_cd="+languageIso+"&config="+configValues;
        	
        	// JSONObject.quote wraps the value in quotes and escapes quotes and backslashes, so it
        	// becomes a valid JavaScript string literal.
        	view.loadUrl("javascript:setParam("+JSONObject.quote(paramString)+")");	
       
        }
        
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Bundled asset pages without ".." load here. Any other address goes to an outside app
			// through ACTION_VIEW, and a missing app is only logged. Returning true keeps the
			// WebView from loading the address itself.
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

    //Java Script Methods Class
	final class JavaScriptMethods {

		// call from HTML Page
		@JavascriptInterface
		public void clickOnSetup(String type, String values) {
			try {

				// Stored values are re-read on every call, so the old_ fields match what is in
				// preferences at that moment.
				PreferenceHotQuiz pref = new PreferenceHotQuiz(ThisActivity);

				old_login_auto = pref.getValue("LOGIN_AUTO", "ON");
				old_language_iso = languageIso;
				old_alarm_onoff = pref.getValue("ALARM_ONOFF", "ON");
				old_alarm_sound = pref.getValue("ALARM_SOUND", "ON");
				old_alarm_vibration = pref.getValue("ALARM_VIBRATION", "ON");
				
				// values must be a JSON object string. Malformed JSON or a missing key throws
				// JSONException, caught below; for "alarm", any puts made before the failing key
				// stay saved.
				JSONObject jObj = new JSONObject(values);
				
				// type selects the action. An unrecognised type only parses values and changes
				// nothing, and a null type is caught by the generic Exception handler.
				if (type.equals("alarm")) {
					new_alarm_onoff = jObj.getString("alarm_onoff");//변경된 알람 설정값
					if(old_alarm_onoff != new_alarm_onoff){
						pref.put("ALARM_ONOFF", new_alarm_onoff);
					}
					
					new_alarm_sound = jObj.getString("alarm_sound");//변경된 알람 소리설정값
					if(old_alarm_sound != new_alarm_sound){
						pref.put("ALARM_SOUND", new_alarm_sound);
					}
					
					new_alarm_vibration = jObj.getString("alarm_vibration");//변경된 알람 진동설정값
					if(old_alarm_vibration != new_alarm_vibration){
						pref.put("ALARM_VIBRATION", new_alarm_vibration);
					}
				}
				else if(type.equals("auto")){//자동로그인여부
					new_login_auto = jObj.getString("auto_onoff");//변경된 자동로그인 설정값
					// Auto-login is written every time, without comparing it to the stored value.
					pref.put("LOGIN_AUTO", new_login_auto);

				}
				else if(type.equals("logout")){
					logoutOk = jObj.getString("logout_ok");

					// Any case of "OK" logs out and ends the screen; any other value leaves the
					// screen open and the member id stored.
					if(logoutOk.equalsIgnoreCase("OK")){
						//MEMBER_ID 값을 null로 변경
						pref.put("MEMBER_ID", null);
						
						//intent 결과 생성하고 설정 엑티비티 종료
						Intent intent = new Intent();        
						// The caller tells logout from withdrawal by the "setup" extra, "logout"
						// or "unsub".
						intent.putExtra("setup", "logout");
						setResult(RESULT_OK, intent);      
						finish();
					}
				}
				else if(type.equals("unsub")){

					unsubOk = jObj.getString("unsub_ok");

					if(unsubOk.equalsIgnoreCase("OK")){
						// All six keys are removed, so the next start falls back to the defaults
						// and, with no member id, goes to signup.
						pref.remove("MEMBER_ID");
						pref.remove("LANGUAGE_ISO");
						pref.remove("LOGIN_AUTO");
						pref.remove("ALARM_ONOFF");
						pref.remove("ALARM_SOUND");
						pref.remove("ALARM_VIBRATION");
						
						//intent 결과 생성하고 설정 엑티비티 종료
						Intent intent = new Intent();        
						intent.putExtra("setup", "unsub");
						setResult(RESULT_OK, intent);      
						finish();
					}
				}
				else if(type.equals("personal")){

					Intent intent =
					new Intent(getApplication(), InfoProvisionActivity.class);
					
					intent.putExtra(PROVISIONS_TYPE, "personal");
					// With CLEAR_TOP and SINGLE_TOP, an InfoProvisionActivity already in the task
					// is reused rather than stacked again; PROVISIONS_TYPE tells it which terms to
					// show.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP); 
					startActivity(intent);
				}
				else if(type.equals("service")){

					Intent intent =
					new Intent(getApplication(), InfoProvisionActivity.class);
					
					intent.putExtra(PROVISIONS_TYPE, "service");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP); 
					startActivity(intent);
				}

			} catch (JSONException e) {
				
				e.printStackTrace();
			} catch (Exception e) {
				// Any other failure, such as a null type, is printed and the call returns without
				// further action.
				System.out.println(e);
			}

		}
		
	}
}
