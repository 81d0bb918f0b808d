/*
 * Wraps one private SharedPreferences file shared across the app, storing string values that are
 * written synchronously with commit.
 */
package com.garrevan.quizmob;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 앱 전체가 같이 쓰는 환경변수 저장소
 */
public class PreferenceHotQuiz {
	private static final String PREF_NAME = "com.garrevan.quizmob";
	private final SharedPreferences mPref;

	public PreferenceHotQuiz(Context context) {
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defaultValue) {
		return mPref.getString(key, defaultValue);
	}

	/** null 값은 키를 지운다. */
	public void put(String key, String value) {
		// Putting null deletes the key, so a later getValue returns the caller's default.
		if (value == null) {
			remove(key);
		} else {
			mPref.edit().putString(key, value).commit();
		}
	}

	public void remove(String key) {
		mPref.edit().remove(key).commit();
	}
}
