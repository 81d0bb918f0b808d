/*
 * Hosts the post-login screen as five tabs, each running its own menu activity with the member id
 * and language passed as extras. A missing member id sends the user back to LoginActivity before
 * any UI is built. Tab height is derived from the screen width and is computed before the tab
 * indicators are created, since the indicator builders read it. When LoginActivity passes a news
 * count other than "0", a custom toast shows that count two seconds after startup.
 */
package com.garrevan.quizmob;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends TabActivity {
	/**
	 * These hold the same strings as LoginActivity's keys, so its extras are read here. The values
	 * are then passed on to each tab activity under these keys.
	 */
	public static final String MEMBER_ID = "MEMBER_ID";
	public static final String LANGUAGE_ISO = "LANGUAGE_ISO";
	public static final String DEVICE_WIDTH = "DEVICE_WIDTH";
	public static final String DEVICE_HEIGHT = "DEVICE_HEIGHT";
	private TabHost tabHost;
	private String memberId;
	private String languageIso;
	/**
	 * onCreate overwrites this with the extra, so it can become null; the news check tests for
	 * null before comparing.
	 */
	private String newsCnt = "0";
	/**
	 * Set in onCreate before any tab is added; makeTabIndicator1 to 5 read it as the indicator
	 * height.
	 */
	int tabHeight;

	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// LoginActivity에서 Intent로 회원정보 전달
		memberId = getIntent().getStringExtra(MEMBER_ID);
		languageIso = getIntent().getStringExtra(LANGUAGE_ISO);
		newsCnt = getIntent().getStringExtra(LoginActivity.NEWS_CNT);
		
		//Intent로 전달받은 멤버정보 값이 없는 경우 - 경고메시지 발생 후 - 로그인 페이지로 재 진입
		if(memberId == null) {
			Toast.makeText(MainActivity.this, getString(R.string.login_failure), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(MainActivity.this.getApplication(), LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
       
		//단말기의 width 추출
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;

		//탭 이미지 높이 - 화면 너비의 11%
		tabHeight = (int)(width * 0.11);

	    setContentView(R.layout.layout_main);

	    tabHost = getTabHost();
	    TabHost.TabSpec tabSpec;
	    Intent intent;

		//탭 홈
	    tabSpec = tabHost.newTabSpec("Home");
		intent = new Intent(this, MenuHomeActivity.class);
		intent.putExtra(MEMBER_ID, memberId);
		intent.putExtra(LANGUAGE_ISO, languageIso);
		// SINGLE_TOP keeps a relaunch of the same tab activity from stacking a new instance on top
		// of itself.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The indicator is a blank TextView whose look comes entirely from its background
		// drawable.
		tabSpec.setIndicator(makeTabIndicator1(""));
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);

		//탭 랭킹
		tabSpec = tabHost.newTabSpec("Ranking");
		intent = new Intent(this, MenuRankingActivity.class);
		intent.putExtra(MEMBER_ID, memberId);
		intent.putExtra(LANGUAGE_ISO, languageIso);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tabSpec.setIndicator(makeTabIndicator2(""));
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);

		//탭 프로필
	    tabSpec = tabHost.newTabSpec("Profile");
		intent = new Intent(this, MenuProfileActivity.class);
		intent.putExtra(MEMBER_ID, memberId);
		intent.putExtra(LANGUAGE_ISO, languageIso);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tabSpec.setIndicator(makeTabIndicator3(""));
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);

		//탭 북마크
		tabSpec = tabHost.newTabSpec("Bookbark");
		intent = new Intent(this, MenuBookmarkActivity.class);
		intent.putExtra(MEMBER_ID, memberId);
		intent.putExtra(LANGUAGE_ISO, languageIso);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tabSpec.setIndicator(makeTabIndicator4(""));
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);

		//탭 정보
		tabSpec = tabHost.newTabSpec("Information");
		intent = new Intent(this, MenuInfoActivity.class);
		intent.putExtra(MEMBER_ID, memberId);
		intent.putExtra(LANGUAGE_ISO, languageIso);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tabSpec.setIndicator(makeTabIndicator5(""));
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);

		// Home, the first tab added, is selected at startup.
		tabHost.setCurrentTab(0);

		//================================================
		// 뉴스 존재 유무 - 토스트 메시지
		//================================================
		if (newsCnt != null) {
			// Any value other than the exact string "0" shows the toast, with the count displayed
			// as the raw string.
			if (!newsCnt.equals("0")) {
				// Toast 커스텀화
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_news_layout,
						(ViewGroup) findViewById(R.id.toast_layout));

				TextView text = (TextView) layout.findViewById(R.id.text);
				text.setText(newsCnt);
				final Toast toast = new Toast(getApplicationContext());
				// Anchored to the bottom, offset 60 px upward.
				toast.setGravity(Gravity.BOTTOM, 0, 60);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);

				// 2초간 대기 후 토스트 메시지 실행
				Handler handler = new Handler();
				// The Handler is created on the UI thread, so the toast is shown on that thread
				// 2000 ms later.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						toast.show();
					}
				}, 2000);// 2초 지연 후 실행
			}
		}
	}

    private TextView makeTabIndicator1(String text) {
        TextView tView = new TextView(this);
        // Weight 1.0 on every indicator lets the five tabs share the row width equally, and each
        // one is tabHeight pixels tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tabHeight, 1.0f);
        // A 1 px left and right margin separates adjacent tab backgrounds.
        params.setMargins(1, 0, 1, 0);
        tView.setLayoutParams(params);
        tView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_home_bg));
        return(tView);
	}	

    private TextView makeTabIndicator2(String text) {
        TextView tView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tabHeight, 1.0f);
        params.setMargins(1, 0, 1, 0);
        tView.setLayoutParams(params);
        tView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_ranking_bg));
        return(tView);
	}	    

    private TextView makeTabIndicator3(String text) {
        TextView tView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tabHeight, 1.0f);
        params.setMargins(1, 0, 1, 0);
        tView.setLayoutParams(params);
        tView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_profile_bg));
        return(tView);
	}	    

    private TextView makeTabIndicator4(String text) {
        TextView tView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tabHeight, 1.0f);
        params.setMargins(1, 0, 1, 0);
        tView.setLayoutParams(params);
        tView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_setup_bg));
        return(tView);
	}	    

    private TextView makeTabIndicator5(String text) {
        TextView tView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tabHeight, 1.0f);
        params.setMargins(1, 0, 1, 0);
        tView.setLayoutParams(params);
        tView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_notice_bg));
        return(tView);
	}	    

}
