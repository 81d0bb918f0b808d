/*
 * Drives the home screen's swipeable quiz lists under Robolectric. It starts MenuHomeActivity with
 * a member and a language, checks which list page each WebView loads and the setParam query it
 * receives, then flings between pages and checks the title, indicator dots, refresh, search and
 * reload on resume. Other tests cover the one-time guideline, which the GUIDELINE_MENUHOME
 * preference controls, and the play, replay and detail calls that the page makes through its
 * onPlay bridge.
 */
package com.garrevan.quizmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

/** The home quiz lists, and play, quiz and replay from them. */
public class HomeTest extends AppTest {
	/**
	 * Sets GUIDELINE_MENUHOME to N before the start so the first page load opens no
	 * GuidelineActivity. Its intent would otherwise sit first in the queue that next() reads, as
	 * guidelineShowsUntilClosed shows.
	 */
	private MenuHomeActivity home() {
		pref().put("GUIDELINE_MENUHOME", "N");
		return start(MenuHomeActivity.class, "MEMBER_ID", "m1", "LANGUAGE_ISO", "en");
	}

	/**
	 * Builds a down/up pair 100 ms apart at y=300 and feeds it straight to the activity's gesture
	 * listener with a horizontal velocity of 300. driftY moves the up point vertically. The result
	 * says whether the listener took the pair as a page swipe.
	 */
	private boolean fling(MenuHomeActivity home, float fromX, float toX, float driftY) {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0);
		MotionEvent up = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 300 + driftY, 0);
		return home.new MyGestureDetector().onFling(down, up, 300, 0);
	}

	@Test
	public void listsLoadAndSwipeFlipsTitleDotsAndPages() {
		MenuHomeActivity home = home();
		WebView first = (WebView) home.findViewById(0);
		WebView second = (WebView) home.findViewById(1);
		assertEquals("file:///android_asset/www/pages/quiz/quizList.html", shadowOf(first).getLastLoadedUrl());
		// The second list page loads nothing until it is first shown.
		assertNull(shadowOf(second).getLastLoadedUrl());
		assertEquals("javascript:setParam('file:///android_asset/www/pages/quiz/quizList.html?index_type=0&member_id=m1&lang_cd=en')", js(loaded(first)));
		remoteLinkGoesOut(first);
		// A 150-pixel leftward move with 300 pixels of vertical drift is refused, and so is a
		// 100-pixel move with none. A 150-pixel move with no drift flips to the second page.
		assertFalse(fling(home, 400, 250, 300));
		assertFalse(fling(home, 400, 300, 0));
		assertTrue(fling(home, 400, 250, 0));
		assertEquals(text(R.string.home_title2), ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		// Only the dot of the page now shown is enabled.
		assertFalse(home.findViewById(R.id.iv_idx1).isEnabled());
		assertTrue(home.findViewById(R.id.iv_idx2).isEnabled());
		assertEquals("file:///android_asset/www/pages/quiz/quizList.html", shadowOf(second).getLastLoadedUrl());
		assertEquals("javascript:setParam('file:///android_asset/www/pages/quiz/quizList.html?index_type=1&member_id=m1&lang_cd=en')", js(loaded(second)));
		// Coming back to the first page does not reload its list. The page is called with
		// javascript:getMemberInfo(false) instead.
		assertTrue(fling(home, 250, 400, 0));
		assertEquals(text(R.string.home_title1), ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("javascript:getMemberInfo(false)", shadowOf(first).getLastLoadedUrl());
		// A second rightward swipe from the first page wraps round to the third page, WebView id
		// 2.
		assertTrue(fling(home, 250, 400, 0));
		assertEquals(text(R.string.home_title3), ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(home.findViewById(R.id.iv_idx3).isEnabled());
		// Refresh reloads only the page now shown, here WebView id 2.
		home.findViewById(R.id.ibtn_refresh).performClick();
		assertEquals("javascript:window.location.reload( true )", shadowOf((WebView) home.findViewById(2)).getLastLoadedUrl());
		home.findViewById(R.id.ibtn_search).performClick();
		Intent search = next();
		assertEquals(ContentSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("m1", search.getStringExtra("MEMBER_ID"));
		// With QUIZHOME_RELOAD set to Y, onResume sends getMemberInfo(false) to the current page
		// and writes the flag back as N, so the refresh happens once per request.
		pref().put("QUIZHOME_RELOAD", "Y");
		home.onResume();
		assertEquals("javascript:getMemberInfo(false)", shadowOf((WebView) home.findViewById(2)).getLastLoadedUrl());
		assertEquals("N", pref().getValue("QUIZHOME_RELOAD", null));
	}

	@Test
	public void guidelineShowsUntilClosed() {
		// No guideline preference is set, so the first finished load of list 0 starts
		// GuidelineActivity with a MENUHOME extra.
		MenuHomeActivity home = start(MenuHomeActivity.class, "MEMBER_ID", "m1", "LANGUAGE_ISO", "en");
		loaded((WebView) home.findViewById(0));
		Intent guide = next();
		assertEquals("MENUHOME", guide.getStringExtra("MENUHOME"));
		// Closing the guideline writes GUIDELINE_MENUHOME as N, so the next load of the same page
		// starts nothing.
		start(GuidelineActivity.class, guide).findViewById(R.id.ibtn_close).performClick();
		assertEquals("N", pref().getValue("GUIDELINE_MENUHOME", null));
		loaded((WebView) home.findViewById(0));
		assertNull(next());
	}

	@Test
	public void playQuizReplayThenContentInfo() {
		MenuHomeActivity home = home();
		// Fetches the object that the activity registered on WebView 0 under the name onPlay.
		MenuHomeActivity.JavaScriptMethodsOnPlay onPlay = bridge(home, 0, "onPlay");
		onPlay.clickOnPlay(CLIP);
		// CLIP carries playType 1, so RESULT_OK for the intent that playQuizReplay returns goes on
		// to open ContentInfoActivity.
		shadowOf(home).receiveResult(playQuizReplay(home), Activity.RESULT_OK, new Intent());
		Intent info = next();
		assertEquals(ContentInfoActivity.class.getName(), info.getComponent().getClassName());
		// member_id and lang_cd come from the start extras. content_id, bookmark and assetcount
		// must come from CLIP, since nothing else in the test supplies them.
		assertEquals("file:///android_asset/www/pages/quiz/quizInfo.html?member_id=m1&content_id=7&lang_cd=en&bookmark=minus&assetcount=1", info.getStringExtra("CONTENT_URL"));
		assertEquals("vid1", info.getStringExtra("CONTENT_ID"));
		// A finished play also raises PROFILE_RELOAD, which ProfileTest shows makes the profile
		// page reload on resume.
		assertEquals("Y", pref().getValue("PROFILE_RELOAD", null));
		// With playType 0, an OK result from the started screen opens nothing further.
		onPlay.clickOnPlay(CLIP.replace("\"playType\":\"1\"", "\"playType\":\"0\""));
		shadowOf(home).receiveResult(next(), Activity.RESULT_OK, new Intent());
		assertNull(next());
		// clickOnDetail puts the asset www prefix in front of the relative page path and passes
		// the bookmark status through unchanged.
		onPlay.clickOnDetail("pages/quiz/quizInfo.html?content_id=7", "plus", "vid1");
		Intent detail = next();
		assertEquals("file:///android_asset/www/pages/quiz/quizInfo.html?content_id=7", detail.getStringExtra("CONTENT_URL"));
		assertEquals("plus", detail.getStringExtra("BOOKMARK_STATUS"));
	}
}
