/*
 * Covers the profile side of the app: the ranking lists, another member's profile and the screens
 * it opens, the member's own profile with its follower, news, photo and edit screens, and the
 * photo guideline. Each screen is started with the extra its opener sends, loads its bare page,
 * and is then handed the full URL with setParam once loading ends. Results and preference flags
 * link the screens. An edit or photo screen's RESULT_OK, PROFILE_RELOAD, or the NICKNAME_STATUS
 * write that raises it, decide whether the profile page reloads.
 */
package com.garrevan.quizmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

/** Ranking, profiles, followers, news, photo detail and profile edit. */
public class ProfileTest extends AppTest {
	/**
	 * The relative profile path that a member page passes when m1 opens the profile of m2 with
	 * type 1. Openers put the asset www prefix in front of it.
	 */
	private static final String PROFILE = "/pages/profile/profile.html?type=1&member_id=m1&target_id=m2";

	/**
	 * Sets GUIDELINE_MENUPROFILE to N so the start queues no guideline intent.
	 */
	private MenuProfileActivity myProfile() {
		pref().put("GUIDELINE_MENUPROFILE", "N");
		return start(MenuProfileActivity.class, "MEMBER_ID", "m1", "LANGUAGE_ISO", "en");
	}

	@Test
	public void rankingListsSwipeAndOpenAProfile() {
		MenuRankingActivity ranking = start(MenuRankingActivity.class, "MEMBER_ID", "m1", "LANGUAGE_ISO", "en");
		assertEquals("javascript:setParam('file:///android_asset/www/pages/rank/rank.html?type=0&member_id=m1&lang_cd=en')", js(loaded((WebView) ranking.findViewById(0))));
		// The guideline start queued by the first load is read here, before remoteLinkGoesOut
		// runs.
		Intent guide = next();
		remoteLinkGoesOut((WebView) ranking.findViewById(0));
		assertEquals("MENURANKING", guide.getStringExtra("MENURANKING"));
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0);
		MotionEvent up = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 250, 300, 0);
		// A 150-pixel leftward swipe with no drift moves to the second ranking page, which then
		// loads rank.html for the first time.
		assertTrue(ranking.new MyGestureDetector().onFling(down, up, 300, 0));
		assertEquals(text(R.string.ranking_title2), ((TextView) ranking.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(ranking.findViewById(R.id.iv_idx2).isEnabled());
		assertEquals("file:///android_asset/www/pages/rank/rank.html", shadowOf((WebView) ranking.findViewById(1)).getLastLoadedUrl());
		ranking.findViewById(R.id.ibtn_refresh).performClick();
		assertEquals("javascript:window.location.reload( true )", shadowOf((WebView) ranking.findViewById(1)).getLastLoadedUrl());
		((MenuRankingActivity.JavaScriptMethods) bridge(ranking, 0, "profiledetail")).clickOnProfileDetail(PROFILE);
		// The profile screen first loads the bare page, then receives the full URL through
		// setParam once the load ends.
		ProfileInfoActivity profile = follow(next());
		assertEquals("file:///android_asset/www/pages/profile/profile.html", shadowOf(web(profile, R.id.webview)).getLastLoadedUrl());
		assertEquals("javascript:setParam('file:///android_asset/www" + PROFILE + "')", loaded(web(profile, R.id.webview)));
		remoteLinkGoesOut(web(profile, R.id.webview));
	}

	@Test
	public void anotherMembersProfileTakesEveryOpenerAndListsFollows() {
		// Each key names the screen that opened the profile. Every one of them must lead to the
		// same page load.
		for (String key : new String[] { "PROFILE_URL_CONTENTINFO", "PROFILE_URL_FOLLOWER", "PROFILE_URL_FOLLOWING", "PROFILE_URL_NEWS", "PROFILE_URL_MENURANKING" }) {
			ProfileInfoActivity profile = start(ProfileInfoActivity.class, key, "file:///android_asset/www" + PROFILE);
			// The key is the assertion message, so a failure names the opener that broke.
			assertEquals(key, "file:///android_asset/www/pages/profile/profile.html", shadowOf(web(profile, R.id.webview)).getLastLoadedUrl());
		}
		ProfileInfoActivity profile = start(ProfileInfoActivity.class, "PROFILE_URL_NEWS", "file:///android_asset/www" + PROFILE);
		ProfileInfoActivity.JavaScriptMethods profileif = bridge(profile, R.id.webview, "profileif");
		profileif.clickOnFollowing("/pages/profile/follow.html?kind=following&member_id=m1&target_id=m2");
		FollowingActivity following = follow(next());
		assertEquals("javascript:setParam('file:///android_asset/www/pages/profile/follow.html?kind=following&member_id=m1&target_id=m2')", loaded(web(following, R.id.webview)));
		remoteLinkGoesOut(web(following, R.id.webview));
		profileif.clickOnFollower("/pages/profile/follow.html?kind=follower&member_id=m1&target_id=m2");
		FollowerActivity followers = follow(next());
		assertEquals("file:///android_asset/www/pages/profile/follow.html", shadowOf(web(followers, R.id.webview)).getLastLoadedUrl());
		remoteLinkGoesOut(web(followers, R.id.webview));
		((FollowerActivity.JavaScriptMethods) bridge(followers, R.id.webview, "profileif")).clickOnProfileDetail(PROFILE);
		// A profile opened from the follower list carries its prefixed URL under
		// PROFILE_URL_FOLLOWER, and one opened from the following list under
		// PROFILE_URL_FOLLOWING, matching the keys tested above.
		assertEquals("file:///android_asset/www" + PROFILE, next().getStringExtra("PROFILE_URL_FOLLOWER"));
		((FollowingActivity.JavaScriptMethods) bridge(following, R.id.webview, "profileif")).clickOnProfileDetail(PROFILE);
		assertEquals("file:///android_asset/www" + PROFILE, next().getStringExtra("PROFILE_URL_FOLLOWING"));
		profile.findViewById(R.id.ibtn_refresh).performClick();
		assertEquals("javascript:window.location.reload( true )", shadowOf(web(profile, R.id.webview)).getLastLoadedUrl());
		// Close steps back in the WebView's history while it can go back, and finishes the screen
		// only when it cannot.
		shadowOf(web(profile, R.id.webview)).setCanGoBack(true);
		profile.findViewById(R.id.ibtn_close).performClick();
		assertFalse(profile.isFinishing());
		shadowOf(web(profile, R.id.webview)).setCanGoBack(false);
		profile.findViewById(R.id.ibtn_close).performClick();
		assertTrue(profile.isFinishing());
	}

	@Test
	public void myProfileOpensItsScreensAndReloads() {
		MenuProfileActivity profile = myProfile();
		assertEquals("javascript:setParam(" + JSONObject.quote("file:///android_asset/www/pages/profile/profile.html?type=0&member_id=m1&lang_cd=en") + ")", loaded(web(profile, R.id.webview)));
		// An apostrophe in the member id is passed through as is. The expected value is
		// JSONObject.quote's double-quoted form, so the apostrophe cannot end the JavaScript
		// string.
		assertEquals("javascript:setParam(" + JSONObject.quote("file:///android_asset/www/pages/profile/profile.html?type=0&member_id=o'k&lang_cd=en") + ")", loaded(web(start(MenuProfileActivity.class, "MEMBER_ID", "o'k", "LANGUAGE_ISO", "en"), R.id.webview)));
		MenuProfileActivity.JavaScriptMethods profileif = bridge(profile, R.id.webview, "profileif");
		profileif.clickOnFollower("/pages/profile/follow.html?kind=follower&member_id=m1&target_id=m1");
		FollowerActivity followers = follow(next());
		assertEquals("javascript:setParam('file:///android_asset/www/pages/profile/follow.html?kind=follower&member_id=m1&target_id=m1')", loaded(web(followers, R.id.webview)));
		profileif.clickOnNews("/pages/profile/news.html?member_id=m1");
		NewsActivity news = follow(next());
		assertEquals("javascript:setParam('file:///android_asset/www/pages/profile/news.html?member_id=m1')", js(loaded(web(news, R.id.webview))));
		remoteLinkGoesOut(web(news, R.id.webview));
		NewsActivity.JavaScriptMethods newsif = bridge(news, R.id.webview, "profileif");
		newsif.clickOnProfileDetail(PROFILE);
		assertEquals("file:///android_asset/www" + PROFILE, next().getStringExtra("PROFILE_URL_NEWS"));
		newsif.clickOnPhotoDetail("/pages/profile/photo.html?no=3&member_id=m1");
		PhotoDetailActivity newsPhoto = follow(next());
		assertEquals("javascript:setParam('file:///android_asset/www/pages/profile/photo.html?no=3&member_id=m1')", loaded(web(newsPhoto, R.id.webview)));
		remoteLinkGoesOut(web(newsPhoto, R.id.webview));

		profileif.clickOnProfileEdit("/pages/profile/edit.html?member_id=m1");
		// The edit screen is started for a result so that a successful edit can reload the
		// profile.
		Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
		ProfileEditActivity editScreen = follow(edit);
		assertEquals("javascript:setParam('file:///android_asset/www/pages/profile/edit.html?member_id=m1')", loaded(web(editScreen, R.id.webview)));
		remoteLinkGoesOut(web(editScreen, R.id.webview));
		ProfileEditActivity.JavaScriptMethods editif = bridge(editScreen, R.id.webview, "profileeditif");
		// "N" shows the failure toast and keeps the edit screen open. "Y" shows the success toast
		// and sets RESULT_OK.
		editif.profileedit("N");
		assertEquals(text(R.string.profile_failure), toast());
		assertFalse(editScreen.isFinishing());
		editif.profileedit("Y");
		assertEquals(text(R.string.profile_success), toast());
		assertEquals(Activity.RESULT_OK, shadowOf(editScreen).getResultCode());
		// An OK result from the edit screen reloads the profile page.
		shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, new Intent());
		assertEquals("javascript:window.location.reload( true )", shadowOf(web(profile, R.id.webview)).getLastLoadedUrl());

		// Finishes the reload's load so that the next reload check sees a new URL.
		loaded(web(profile, R.id.webview));
		profileif.clickOnPhotoDetail("/pages/profile/photo.html?no=3&member_id=m1");
		Intent photo = shadowOf(profile).getNextStartedActivityForResult().intent;
		PhotoDetailActivity photoScreen = follow(photo);
		loaded(web(photoScreen, R.id.webview));
		((JavaScriptInterface) bridge(photoScreen, R.id.webview, "commonScript")).putPrefrence("NICKNAME_STATUS", "Y");
		// Closing the photo screen returns RESULT_OK to the profile.
		photoScreen.findViewById(R.id.ibtn_close).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(photoScreen).getResultCode());
		// This result reloads the page because NICKNAME_STATUS raised PROFILE_RELOAD, and the flag
		// is then written back as N.
		shadowOf(profile).receiveResult(photo, Activity.RESULT_OK, new Intent());
		assertEquals("javascript:window.location.reload( true )", shadowOf(web(profile, R.id.webview)).getLastLoadedUrl());
		assertEquals("N", pref().getValue("PROFILE_RELOAD", null));
		loaded(web(profile, R.id.webview));
		// With the flag now N, the same OK result does not reload, and the last URL stays the
		// setParam call.
		shadowOf(profile).receiveResult(photo, Activity.RESULT_OK, new Intent());
		assertTrue(shadowOf(web(profile, R.id.webview)).getLastLoadedUrl().startsWith("javascript:setParam"));
		// PROFILE_RELOAD set to Y also makes onResume reload the page.
		pref().put("PROFILE_RELOAD", "Y");
		profile.onResume();
		assertEquals("javascript:window.location.reload( true )", shadowOf(web(profile, R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void photoDetailGuidelineShowsUntilClosed() {
		// The photo screen takes its relative page path from the PHOTO_URL_MENUPROFILE extra.
		PhotoDetailActivity photo = start(PhotoDetailActivity.class, "PHOTO_URL_MENUPROFILE", "/pages/profile/photo.html?no=3&member_id=m1");
		loaded(web(photo, R.id.webview));
		Intent guide = next();
		// No GUIDELINE_PHOTODETAIL flag is set yet, so the first load starts the guideline with a
		// PHOTODETAIL extra.
		assertEquals("PHOTODETAIL", guide.getStringExtra("PHOTODETAIL"));
		GuidelineActivity guideline = start(GuidelineActivity.class, guide);
		// The extra is enough for the guideline to pick a background picture.
		assertNotNull(guideline.findViewById(R.id.llayout).getBackground());
		guideline.findViewById(R.id.ibtn_close).performClick();
		assertEquals("N", pref().getValue("GUIDELINE_PHOTODETAIL", null));
		loaded(web(photo, R.id.webview));
		// After the close writes N, a further load starts no guideline.
		assertEquals(null, next());
	}
}
