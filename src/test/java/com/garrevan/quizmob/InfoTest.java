/*
 * Exercises the information side of the app: the bookmark list, the information tab with its
 * share, detail and settings entries, the detail and terms screens, the settings page, the
 * per-screen guideline, and the common JavaScript bridge that every page gets. Each test starts an
 * activity with the extras its caller would send and lets the WebView finish loading to check the
 * setParam URL handed to the page. It then calls the page's bridge methods directly and checks the
 * intents, results, preferences, toasts and dialogs they produce. Preferences are the state shared
 * between screens: reload flags, switch values and guideline flags written by one screen are read
 * by another.
 */
package com.garrevan.quizmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Locale;

/** Bookmarks, the information tab, settings, details, terms, guidelines and page services. */
public class InfoTest extends AppTest {
	@Test
	public void bookmarksListPlayAndReload() {
		MenuBookmarkActivity bookmarks = start(MenuBookmarkActivity.class, "MEMBER_ID", "m1", "LANGUAGE_ISO", "en");
		// The bookmarks use index_type=3 of the same quiz list page that the home lists use with 0
		// and 1.
		assertEquals("javascript:setParam(" + JSONObject.quote("file:///android_asset/www/pages/quiz/quizList.html?index_type=3&member_id=m1&lang_cd=en") + ")", loaded(web(bookmarks, R.id.webview)));
		MenuBookmarkActivity.JavaScriptMethodsOnPlay onPlay = bridge(bookmarks, R.id.webview, "onPlay");
		onPlay.clickOnPlay(CLIP);
		// The intent that playQuizReplay returns is not needed here; the point is that the play
		// chain runs from the bookmark list as it does from home.
		playQuizReplay(bookmarks);
		onPlay.clickOnDetail("pages/quiz/quizInfo.html?content_id=7", "plus", "vid1");
		// The detail screen started from the bookmarks stays open once it has been created.
		assertFalse(follow(shadowOf(bookmarks).getNextStartedActivity()).isFinishing());
		// BOOKMARK_RELOAD set to Y makes onResume reload the page. It also raises QUIZHOME_RELOAD,
		// so the home lists refresh on their next resume.
		pref().put("BOOKMARK_RELOAD", "Y");
		bookmarks.onResume();
		assertEquals("javascript:window.location.reload( true )", shadowOf(web(bookmarks, R.id.webview)).getLastLoadedUrl());
		assertEquals("Y", pref().getValue("QUIZHOME_RELOAD", null));
		// Finishes the reload's page load before pressing refresh, so the reload checked next is
		// the refresh's own.
		loaded(web(bookmarks, R.id.webview));
		bookmarks.findViewById(R.id.ibtn_refresh).performClick();
		assertEquals("javascript:window.location.reload( true )", shadowOf(web(bookmarks, R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void informationOpensDetailsSharesAndLeavesOnLogout() {
		// The share text reads STORE_URL, so it must be stored before the share call.
		pref().put("STORE_URL", "https://store/");
		MenuInfoActivity info = start(MenuInfoActivity.class, "MEMBER_ID", "m1", "LANGUAGE_ISO", "en");
		assertEquals("javascript:setParam(" + JSONObject.quote("file:///android_asset/www/pages/info/info.html?member_id=m1&lang_cd=en") + ")", loaded(web(info, R.id.webview)));
		MenuInfoActivity.JavaScriptMethods infoif = bridge(info, R.id.webview, "infoif");
		infoif.clickOnShared();
		// The shared text puts STORE_URL between two fixed sentences.
		assertEquals("I play quizzes on QuizMob. Get it here: https://store/\nSee you there!", next().getStringExtra(Intent.EXTRA_TEXT));
		// Each detail type has its own title string, at the same index in both arrays. The loop
		// checks that this title appears exactly once in the started screen's window.
		int[] layouts = { R.string.notice_detail, R.string.introduction_detail, R.string.inquire_detail };
		String[] types = { "notice", "info", "inquire" };
		for (int i = 0; i < 3; i++) {
			// The detail path is relative. The screen puts the asset www prefix in front of it
			// before handing it to the page through setParam.
			infoif.clickOnInfoDetail(types[i], "/pages/info/detail.html?type=" + types[i] + "&lang_cd=en");
			InformationDetailActivity detail = follow(next());
			assertEquals("javascript:setParam(" + JSONObject.quote("file:///android_asset/www/pages/info/detail.html?type=" + types[i] + "&lang_cd=en") + ")", loaded(web(detail, R.id.webview)));
			ArrayList<View> title = new ArrayList<>();
			detail.getWindow().getDecorView().findViewsWithText(title, text(layouts[i]), View.FIND_VIEWS_WITH_TEXT);
			assertEquals(1, title.size());
		}
		// "setup" is the only type started for a result. It passes the member as memberId and
		// ignores the URL argument.
		infoif.clickOnInfoDetail("setup", "");
		Intent setup = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("m1", setup.getStringExtra("memberId"));
		// A result of "other" leaves the information tab open. "unsub" starts LoginActivity and
		// finishes the tab.
		shadowOf(info).receiveResult(setup, Activity.RESULT_OK, new Intent().putExtra("setup", "other"));
		assertFalse(info.isFinishing());
		shadowOf(info).receiveResult(setup, Activity.RESULT_OK, new Intent().putExtra("setup", "unsub"));
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(info.isFinishing());
	}

	@Test
	public void detailLinksGoOutAndUnknownTypesAreRefused() {
		InformationDetailActivity detail = start(InformationDetailActivity.class, "infoType", "inquire", "infoDetailUrl", "/pages/info/detail.html?type=inquire");
		// A mailto link becomes an ACTION_SENDTO intent and an http link an ACTION_VIEW intent,
		// both started outside the WebView.
		shadowOf(web(detail, R.id.webview)).getWebViewClient().shouldOverrideUrlLoading(web(detail, R.id.webview), "mailto:help@example.com");
		assertEquals(Intent.ACTION_SENDTO, next().getAction());
		shadowOf(web(detail, R.id.webview)).getWebViewClient().shouldOverrideUrlLoading(web(detail, R.id.webview), "http://example.com/");
		assertEquals(Intent.ACTION_VIEW, next().getAction());
		// checkActivities(true) makes Robolectric refuse intents that no activity resolves. The
		// mailto link still returns true with no exception escaping, so the WebView does not try
		// to load it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(web(detail, R.id.webview)).getWebViewClient().shouldOverrideUrlLoading(web(detail, R.id.webview), "mailto:help@example.com"));
		// An infoType outside the known three finishes the screen at once and shows the
		// not_exist_info toast.
		assertTrue(start(InformationDetailActivity.class, "infoType", "faq", "infoDetailUrl", "/x.html").isFinishing());
		assertEquals(text(R.string.not_exist_info), toast());
		// The provision type picks the text shown in tv_detail. Any other type, such as "other"
		// below, finishes with the same not_exist_info toast.
		InfoProvisionActivity personal = start(InfoProvisionActivity.class, "provisionType", "personal");
		assertEquals(text(R.string.info_prov_personal), ((TextView) personal.findViewById(R.id.tv_detail)).getText().toString());
		InfoProvisionActivity service = start(InfoProvisionActivity.class, "provisionType", "service");
		assertEquals(text(R.string.info_prov_service), ((TextView) service.findViewById(R.id.tv_detail)).getText().toString());
		service.findViewById(R.id.ibtn_close).performClick();
		assertTrue(service.isFinishing());
		assertTrue(start(InfoProvisionActivity.class, "provisionType", "other").isFinishing());
		assertEquals(text(R.string.not_exist_info), toast());
	}

	@Test
	public void settingsStoreSwitchesAndLogOutOrUnsubscribe() {
		// MEMBER_ID is stored so that clearing it on logout can be seen.
		pref().put("MEMBER_ID", "m1");
		pref().put("ALARM_SOUND", "OFF");
		InfoSetupActivity setup = start(InfoSetupActivity.class, "memberId", "m1", "languageIso", "en");
		// Only ALARM_SOUND was stored, as OFF, and only the third config field is OFF, so switches
		// that were never stored reach the page as ON.
		assertEquals("javascript:setParam(" + JSONObject.quote("file:///android_asset/www/pages/setting/setting.html?member_id=m1&lang_cd=en&config=ON_ON_OFF_ON") + ")", loaded(web(setup, R.id.webview)));
		InfoSetupActivity.JavaScriptMethods setupif = bridge(setup, R.id.webview, "setupif");
		// clickOnSetup takes a type and a JSON object of values. "auto" writes LOGIN_AUTO, and
		// "alarm" writes the alarm on/off, sound and vibration keys from the matching JSON fields.
		setupif.clickOnSetup("auto", "{\"auto_onoff\":\"OFF\"}");
		setupif.clickOnSetup("alarm", "{\"alarm_onoff\":\"OFF\",\"alarm_sound\":\"ON\",\"alarm_vibration\":\"OFF\"}");
		assertEquals("OFF", pref().getValue("LOGIN_AUTO", null));
		assertEquals("OFF_ON_OFF", pref().getValue("ALARM_ONOFF", null) + "_" + pref().getValue("ALARM_SOUND", null) + "_" + pref().getValue("ALARM_VIBRATION", null));
		// "personal" opens InfoProvisionActivity with that provisionType instead of writing a
		// setting.
		setupif.clickOnSetup("personal", "{}");
		assertEquals("personal", next().getStringExtra("provisionType"));
		// A confirmed logout removes MEMBER_ID, returns setup=logout to the caller and finishes
		// the screen.
		setupif.clickOnSetup("logout", "{\"logout_ok\":\"OK\"}");
		assertNull(pref().getValue("MEMBER_ID", null));
		assertEquals("logout", shadowOf(setup).getResultIntent().getStringExtra("setup"));
		assertTrue(setup.isFinishing());
		// A fresh settings screen is needed because the first one has finished.
		InfoSetupActivity again = start(InfoSetupActivity.class, "memberId", "m1", "languageIso", "en");
		((InfoSetupActivity.JavaScriptMethods) bridge(again, R.id.webview, "setupif")).clickOnSetup("unsub", "{\"unsub_ok\":\"OK\"}");
		// A confirmed unsubscribe removes LOGIN_AUTO and returns setup=unsub.
		assertNull(pref().getValue("LOGIN_AUTO", null));
		assertEquals("unsub", shadowOf(again).getResultIntent().getStringExtra("setup"));
	}

	@Test
	public void guidelinePicturesFollowScreenAndLanguage() {
		// LANGUAGE_ISO picks the ko or en set of pictures, and the extra that names the screen
		// picks which guideline is shown.
		pref().put("LANGUAGE_ISO", "ko");
		GuidelineActivity ko = start(GuidelineActivity.class, "MENURANKING", "MENURANKING");
		assertEquals(R.drawable.guideline_ranking_ko, shadowOf(ko.findViewById(R.id.llayout).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.action_guideclose_ko, shadowOf(ko.findViewById(R.id.ibtn_close).getBackground()).getCreatedFromResId());
		pref().put("LANGUAGE_ISO", "en");
		GuidelineActivity en = start(GuidelineActivity.class, "MENUPROFILE", "MENUPROFILE");
		assertEquals(R.drawable.guideline_profile_en, shadowOf(en.findViewById(R.id.llayout).getBackground()).getCreatedFromResId());
		en.findViewById(R.id.ibtn_close).performClick();
		// Closing writes N only for the screen shown. GUIDELINE_MENURANKING stays unset, so the
		// read falls back to its Y default.
		assertEquals("N", pref().getValue("GUIDELINE_MENUPROFILE", null));
		assertEquals("Y", pref().getValue("GUIDELINE_MENURANKING", "Y"));
		// With no screen extra, the guideline finishes at once and shows the notexist_contentid
		// toast.
		assertTrue(start(GuidelineActivity.class).isFinishing());
		assertEquals(text(R.string.notexist_contentid), toast());
	}

	@Test
	public void pageServicesAnswerThePage() {
		pref().put("MEMBER_ID", "m1");
		// LoginActivity serves here only as a host for a WebView with the commonScript bridge.
		LoginActivity screen = start(LoginActivity.class);
		JavaScriptInterface common = bridge(screen, R.id.webview, "commonScript");
		assertEquals("http://app.example:9001/", common.getHomeUrl());
		assertEquals("m1", common.getPrefrence("MEMBER_ID"));
		// Writing NICKNAME_STATUS through the bridge also sets PROFILE_RELOAD to Y.
		common.putPrefrence("NICKNAME_STATUS", "Y");
		assertEquals("Y", pref().getValue("PROFILE_RELOAD", null));
		common.showToast("hello");
		assertEquals("hello", toast());
		// The two-button alert answers the page with confirmResult("N") for negative and "Y" for
		// positive. The one-button alert answers "C". Each answer is read only after idle(0), so
		// it is not expected to reach the WebView inside the click itself.
		common.showAlertTwo("Leave?");
		AlertDialog two = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave?", shadowOf(two).getMessage().toString());
		two.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertEquals("javascript:confirmResult(\"N\")", shadowOf(web(screen, R.id.webview)).getLastLoadedUrl());
		common.showAlertTwo("Leave?");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("javascript:confirmResult(\"Y\")", shadowOf(web(screen, R.id.webview)).getLastLoadedUrl());
		common.showAlertOne("Done");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("javascript:confirmResult(\"C\")", shadowOf(web(screen, R.id.webview)).getLastLoadedUrl());
		common.ProgressDialogStart("");
		assertTrue(common.progressDialog.isShowing());
		// Stopping both hides the dialog and drops the reference, which leaves the field null.
		common.ProgressDialogStop("");
		assertNull(common.progressDialog);
		// The width is given in density-independent units. For example, 480 pixels at density 1.5
		// give 320, and 320 × 1.5 cast back to int gives 480.
		assertEquals(screen.getResources().getDisplayMetrics().widthPixels, (int) (common.getScreenWidth() * screen.getResources().getDisplayMetrics().density));
		assertTrue(common.getScreenHeight() > 0);
		// An empty URL makes the bridge reload the current page.
		common.loadUrl("");
		assertEquals("javascript:window.location.reload( true )", shadowOf(web(screen, R.id.webview)).getLastLoadedUrl());
		// Starting the screen stores the device locale's language as LANGUAGE_ISO.
		assertEquals(Locale.getDefault().getLanguage(), pref().getValue("LANGUAGE_ISO", "en"));
		// A dialog left open by a finished screen is not reused. The new screen's bridge builds
		// its own dialog and shows it.
		common.ProgressDialogStart("");
		screen.finish();
		JavaScriptInterface other = bridge(start(LoginActivity.class), R.id.webview, "commonScript");
		other.ProgressDialogStart("");
		assertNotSame(common.progressDialog, other.progressDialog);
		assertTrue(other.progressDialog.isShowing());
	}
}
