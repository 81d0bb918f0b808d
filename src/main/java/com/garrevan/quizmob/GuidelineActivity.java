/*
 * Shows a guide image over one of five screens and records that it has been seen. The caller
 * passes an extra whose key names the screen, and that extra's value is then compared with the
 * same five names to choose the image. Korean images are used when the stored "LANGUAGE_ISO"
 * preference, or the device language by default, is "ko"; otherwise English ones are used. Closing
 * writes "N" to the matching GUIDELINE_ preference. With none of the five keys present, the
 * activity shows a toast and ends.
 */
package com.garrevan.quizmob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Locale;

public class GuidelineActivity extends Activity{
	private String callURL;
	private String languageIso;

	private Button closeBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		 
		// The first key found decides which extra is read, but the value, not the key, drives the
		// later image and preference choices.
		if (intent.hasExtra("MENUHOME")) {
			callURL = getIntent().getStringExtra("MENUHOME");
		} else if (intent.hasExtra("MENURANKING")) {
			callURL = getIntent().getStringExtra("MENURANKING");
		} else if (intent.hasExtra("MENUPROFILE")) {
			callURL = getIntent().getStringExtra("MENUPROFILE");
		} else if (intent.hasExtra("CONTENTINFO")) {
			callURL = getIntent().getStringExtra("CONTENTINFO");
		} else if (intent.hasExtra("PHOTODETAIL")) {
			callURL = getIntent().getStringExtra("PHOTODETAIL");
		} else {
			Toast.makeText(this, getString(R.string.notexist_contentid), Toast.LENGTH_SHORT).show(); 	
			finish();
			// Returning here keeps the layout and view lookups from running on an activity that is
			// already finishing.
			return;
		}

		PreferenceHotQuiz pref = new PreferenceHotQuiz(getApplicationContext());
		// Any value other than "ko" selects English images; for example "ja" gives
		// guideline_home_en for MENUHOME.
		languageIso = pref.getValue("LANGUAGE_ISO", Locale.getDefault().getLanguage());
		
		// Display Layout
		setContentView(R.layout.guideline_layout);
		
		LinearLayout llay = (LinearLayout)findViewById(R.id.llayout);
		
		// 1. 메인
		if (callURL.equals("MENUHOME")) {
			if (languageIso.equals("ko")) {
				llay.setBackgroundResource(R.drawable.guideline_home_ko);
			} else {
				llay.setBackgroundResource(R.drawable.guideline_home_en); 
			}
		} else if (callURL.equals("MENURANKING")) { 
			if (languageIso.equals("ko")) {
				llay.setBackgroundResource(R.drawable.guideline_ranking_ko);
			} else {
				llay.setBackgroundResource(R.drawable.guideline_ranking_en); 
			}			
		} else if (callURL.equals("MENUPROFILE")) {
			if (languageIso.equals("ko")) {
				llay.setBackgroundResource(R.drawable.guideline_profile_ko);
			} else {
				llay.setBackgroundResource(R.drawable.guideline_profile_en); 
			}						
		} else if (callURL.equals("CONTENTINFO")) {
			if (languageIso.equals("ko")) {
				llay.setBackgroundResource(R.drawable.guideline_contentinfo_ko);
			} else {
				llay.setBackgroundResource(R.drawable.guideline_contentinfo_en); 
			}							
		} else if (callURL.equals("PHOTODETAIL")) {
			if (languageIso.equals("ko")) {
				llay.setBackgroundResource(R.drawable.guideline_photodetail_ko);
			} else {
				llay.setBackgroundResource(R.drawable.guideline_photodetail_en); 
			}							
		}
		
		closeBtn = (Button)findViewById(R.id.ibtn_close);
		// The close button image follows the same language rule as the background.
		if (languageIso.equals("ko")) {
			closeBtn.setBackgroundResource(R.drawable.action_guideclose_ko);
		} else {
			closeBtn.setBackgroundResource(R.drawable.action_guideclose_en);
		}
		
		closeBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				PreferenceHotQuiz pref = new PreferenceHotQuiz(getApplicationContext());
				
				// 1. 메인
				if (callURL.equals("MENUHOME")) {
					pref.put("GUIDELINE_MENUHOME", "N");
				} else if (callURL.equals("MENURANKING")) {
					pref.put("GUIDELINE_MENURANKING", "N"); 
				} else if (callURL.equals("MENUPROFILE")) {
					pref.put("GUIDELINE_MENUPROFILE", "N"); 
				} else if (callURL.equals("CONTENTINFO")) {
					pref.put("GUIDELINE_CONTENTINFO", "N"); 
				} else if (callURL.equals("PHOTODETAIL")) {
					pref.put("GUIDELINE_PHOTODETAIL", "N"); 
				}
				
				finish();
			}      	
		});
	}
}
