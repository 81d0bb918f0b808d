/*
 * Bridge object that the activities expose to page JavaScript as "commonScript". It gives pages a
 * base web address, toasts, page reload, a few preference reads and writes, dialogs, and screen
 * size in dp. Dialog answers go back to the page by calling its confirmResult function with "C",
 * "Y" or "N", posted through runOnUiThread. One spinner is tracked in progressDialog so start and
 * stop calls pair up. The horizontal progress bar runs on its own thread for the requested seconds
 * and then closes itself.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.Locale;

public class JavaScriptInterface {
    private Context mContext;
    private Activity mActivity;
    private WebView mWebView;
    /**
     * Shared by all dialogs. Each button click sets it just before posting, and the posted
     * Runnable reads it when it runs.
     */
    String returnValue;
    /**
     * Kept as a field, so a key not handled in getPrefrence returns whatever the previous call
     * found, or null if none.
     */
    String resultValues;

    // web main 페이지 url
    private String HOME_URL = "http://app.example:9001/";
    

    /**
     * 생성자. Context를 저장해둔다.
     * @param context
     */
    public JavaScriptInterface(Context context, Activity activity, WebView webView) {
        mContext = context;
        mActivity = activity;
        mWebView = webView;
    }
    
    //ProgressDialog 객체
    protected static final String PROGRESS_DIALOG = null;
    public ProgressDialog progressDialog = null;

    //web URL정보 가져오기
    @JavascriptInterface
    public String getHomeUrl() {
    	// Returns the fixed base address held in HOME_URL.
    	return HOME_URL;
    }
    
    @JavascriptInterface
    public void showToast(String msg) {
        Toast.makeText(mWebView.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void loadUrl(String msg) {
    	//#### WebView를 reload하기 ####
		mWebView.loadUrl("javascript:window.location.reload( true )");
    }
    /**
	* 환경변수 등록 메소드
	* @param keyCode 환경변수명
	* @param codeValue 환결변수 값
	*/
    @JavascriptInterface
    public void putPrefrence(String keyCode, String codeValue){

		PreferenceHotQuiz pref = new PreferenceHotQuiz(mActivity);

		// Only NICKNAME_STATUS is accepted, and its value is stored under PROFILE_RELOAD; any
		// other key does nothing.
		if (keyCode.equals("NICKNAME_STATUS")){
			pref.put("PROFILE_RELOAD", codeValue);
		}
	}
    
    /**
	* 환경변수 가져오는 메소드
	* @param keyCode 환경변수명
	*/
	@JavascriptInterface
	public String getPrefrence(String keyCode){

		PreferenceHotQuiz pref = new PreferenceHotQuiz(mActivity);

		if (keyCode.equals("APP_VERSIONNAME")){
			// A missing version falls back to "0.0.1", and a missing language falls back to the
			// current device language.
			resultValues = pref.getValue("APP_VERSIONNAME", "0.0.1");
		}else if(keyCode.equals("LANGUAGE_ISO")){
			resultValues = pref.getValue("LANGUAGE_ISO", Locale.getDefault().getLanguage());
		}else if(keyCode.equals("MEMBER_ID")){
			resultValues = pref.getValue("MEMBER_ID", null);
		}

		return resultValues;
	}

	/* AlertDialog 레이아웃 정의 */
    @JavascriptInterface
    public void showAlertOne(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mWebView.getContext());
		builder.setMessage(msg);
		builder.setPositiveButton(mActivity.getString(R.string.comfirm_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// "C" is sent only when the button is pressed. The dialog is cancelable by
				// default, so dismissing it with back sends nothing.
				returnValue = "C";
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mWebView.loadUrl("javascript:confirmResult(\"" + returnValue + "\")");
	                }
	            });
			}
		});
		builder.show();
    }
    /**
     * AlertDialog 버전2 레이아웃 정의
     * @param msg
     */
    @JavascriptInterface
    public void showAlertTwo(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mWebView.getContext());
		builder.setMessage(msg);
		// Not cancelable, so the page always gets either "Y" or "N".
		builder.setCancelable(false);
		builder.setPositiveButton(mActivity.getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				returnValue = "Y";
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mWebView.loadUrl("javascript:confirmResult(\"" + returnValue + "\")");
					}
				});
     		}
 		});
 		builder.setNegativeButton(mActivity.getString(R.string.alert_no), new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int id) {
				returnValue = "N";
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mWebView.loadUrl("javascript:confirmResult(\"" + returnValue + "\")");
					}
				});
				dialog.cancel();
 			}
 		});
 		AlertDialog alert = builder.create();
 		alert.show();
    }

	/* PrograssDialog 레이아웃 정의 */
    @JavascriptInterface
    public void ProgressDialogStart(String msg) {
    	// A second start while a spinner is tracked does nothing. The message shown is always
    	// "Loading...", whatever msg is.
    	if (progressDialog == null) {
    		progressDialog = new ProgressDialog(mWebView.getContext());
    		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		progressDialog.setMessage("Loading...");
    		progressDialog.setCanceledOnTouchOutside(false);
    		// Back can cancel the spinner, but the field stays set, so later start calls do
    		// nothing until ProgressDialogStop runs.
    		progressDialog.setCancelable(true);
    		progressDialog.show();
		}
    }

    /* PrograssDialog 종료 */
    @JavascriptInterface
    public void ProgressDialogStop(String msg) {
    	if (progressDialog != null) {
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    }

    /* PrograssBar 레이아웃 정의 */
    @JavascriptInterface
    public void ProgressBarStart(String title, String msg, int seconds) {
		//프로그래스바 모양으로 구현
		ProgressDialog progressDialog = new ProgressDialog(mWebView.getContext());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(title);
		progressDialog.setMessage(msg);
		progressDialog.setMax(100);
		progressDialog.setCancelable(true);
		progressDialog.show();

		// This dialog is local and never stored in the field, so only its own ProgressBarStop
		// thread closes it.
		new ProgressBarStop(progressDialog, seconds).start();
    }

    /* 쓰레드 함수 정의 */
    private class ProgressBarStop extends Thread {
		/**
		 * The bar advances in 100 steps of one percent each.
		 */
		private final int mWaitTime = 100;
		private ProgressDialog progressDialog = null;
		private int mSeconds;

		public ProgressBarStop(ProgressDialog progressDialog, int seconds) {
			super();
			this.progressDialog = progressDialog;
			this.mSeconds = seconds;
		}

		@Override
		public void run() {
			super.run();
            try {
			for (int iWait = 0; iWait < mWaitTime; iWait++) {
				// Each step waits seconds × 10 ms, so 100 steps take the requested time, e.g.
				// seconds = 5 gives 50 ms per step and 5000 ms in total.
				sleep(mSeconds * 10); // 100단계로 seconds초
				progressDialog.setProgress(iWait+1);
			}
            } catch (Exception e) {
            }
			// If sleeping is interrupted, the loop ends early but the dialog is still dismissed
			// here.
			progressDialog.dismiss();
		}
    }

    /**
     * shouldOverrideUrlLoading에서 호출: 앱의 페이지(file:///android_asset/)만 브리지가 있는 WebView에 싣고,
     * 다른 주소는 바깥 앱에 넘긴다(열 앱이 없으면 무시).
     */
    static boolean followLink(WebView view, String url) {
        if (url.startsWith("file:///android_asset/")) {
            view.loadUrl(url);
        } else {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
            }
        }
        return true;
    }

    @JavascriptInterface
    public int getScreenWidth() {
    	DisplayMetrics metrics = new DisplayMetrics();
    	mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    	float dpi = metrics.density;
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display dis = wm.getDefaultDisplay();
		// Pixels divided by density give dp, truncated by the cast, e.g. 1080 px at density 3.0
		// gives 360.
		int deviceWidth = (int) (dis.getWidth()/dpi);

		return deviceWidth;
    }

    //스크린 높이 구하기
    @JavascriptInterface
    public int getScreenHeight() {
    	DisplayMetrics metrics = new DisplayMetrics();
    	mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    	float dpi = metrics.density;
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display dis = wm.getDefaultDisplay();
		// Same conversion as getScreenWidth, e.g. 1920 px at density 3.0 gives 640.
		int deviceHeight = (int) (dis.getHeight()/dpi);

		return deviceHeight;
    }

}
