/*
 * Robolectric tests for the quiz, content info, review and search screens, started through AppTest
 * helpers the way the app starts them. Each test finishes a WebView's page load, calls the
 * screen's bridge objects directly, and checks the intents, results, toasts and preferences that
 * follow. Preferences written in one step, such as the guideline flags, decide what later steps
 * see.
 */
package com.garrevan.quizmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Quiz, content info, review and search. */
public class ContentTest extends AppTest {
	/**
	 * A full asset URL with its query, as a calling screen passes it in CONTENT_URL. The screen
	 * should load only the part before '?'.
	 */
	private static final String INFO = "file:///android_asset/www/pages/quiz/quizInfo.html?member_id=m1&content_id=7&lang_cd=en&bookmark=minus";

	@Test
	public void quizSendsItsResultAndAsksForReloads() {
		// The quiz screen reads the member and the language from preferences, while the content
		// number and play type come from its intent.
		pref().put("MEMBER_ID", "m1");
		pref().put("LANGUAGE_ISO", "en");
		Intent intent = intent(QuizOpenActivity.class).putExtra("CONTENT_NUM", 7).putExtra("PLAY_TYPE", 1);
		QuizOpenActivity quiz = start(QuizOpenActivity.class, intent);
		// The expected setParam fixes the parameter order as content_id, member_id, lang_cd, then
		// play_type.
		assertEquals("javascript:setParam('file:///android_asset/www/pages/quiz/quiz.html?content_id=7&member_id=m1&lang_cd=en&play_type=1')", loaded(web(quiz, R.id.webview)));
		remoteLinkGoesOut(web(quiz, R.id.webview));
		((QuizOpenActivity.JavaScriptMethodsQuiz) bridge(quiz, R.id.webview, "quizResultIf")).quizResult("{\"quizresult\":\"TRUE\"}");
		// A TRUE answer returns RESULT_OK with the answer and sets both reload flags to 'Y'.
		assertEquals(Activity.RESULT_OK, shadowOf(quiz).getResultCode());
		assertEquals("TRUE", shadowOf(quiz).getResultIntent().getStringExtra("quizresult"));
		assertEquals("Y", pref().getValue("QUIZHOME_RELOAD", null));
		assertEquals("Y", pref().getValue("BOOKMARK_RELOAD", null));
	}

	@Test
	public void contentInfoPlaysBookmarksSharesAndOpensReviewAndProfile() throws InterruptedException {
		// Turning the guideline off keeps its intent out of next(), so later next() calls see only
		// what the bridges start.
		pref().put("GUIDELINE_CONTENTINFO", "N");
		ContentInfoActivity info = start(ContentInfoActivity.class, "CONTENT_URL", INFO, "BOOKMARK_STATUS", "minus", "CONTENT_ID", "vid1");
		assertEquals("file:///android_asset/www/pages/quiz/quizInfo.html", shadowOf(web(info, R.id.webview)).getLastLoadedUrl());
		// This screen passes its parameter through JSONObject.quote rather than single-quote
		// escaping.
		assertEquals("javascript:setParam(" + JSONObject.quote(INFO) + ")", loaded(web(info, R.id.webview)));
		assertNull(next());
		// A 'minus' status shows the bmark_p drawable. After the page reports 'plus', the button
		// switches to bmark_m.
		assertEquals(R.drawable.action_bmark_p, shadowOf(info.findViewById(R.id.ibtn_bookmark).getBackground()).getCreatedFromResId());
		info.findViewById(R.id.ibtn_bookmark).performClick();
		assertEquals("javascript:bookmarkAction()", shadowOf(web(info, R.id.webview)).getLastLoadedUrl());
		ContentInfoActivity.JavaScriptMethods onPlay = bridge(info, R.id.webview, "onPlay");
		onPlay.clickOnBookmark("plus");
		// The bookmark callback shows its toast from another thread, so the test waits for it in
		// real time.
		awaitToast(0);
		assertEquals(text(R.string.content_bookmark_plus), toast());
		assertEquals(R.drawable.action_bmark_m, shadowOf(info.findViewById(R.id.ibtn_bookmark).getBackground()).getCreatedFromResId());
		pref().put("PLAY_URL", "https://play/?v=");
		pref().put("STORE_URL", "https://store/");
		info.findViewById(R.id.ibtn_shared).performClick();
		// The share text appends the content id to PLAY_URL and adds STORE_URL on a second line.
		assertEquals("Try this quiz clip: https://play/?v=vid1\nGet QuizMob: https://store/", next().getStringExtra(Intent.EXTRA_TEXT));
		onPlay.clickOnPlayQuiz(CLIP);
		Intent replay = playQuizReplay(info);
		assertEquals(1, replay.getIntExtra("PLAY_TYPE", -1));
		// A plain play ignores the clip's times and starts at 0 with no end time, unlike the quiz
		// flow.
		onPlay.clickOnPlay(CLIP);
		Intent play = next();
		assertEquals(0, play.getIntExtra("START_TIME", -1));
		assertEquals(0, play.getIntExtra("END_TIME", -1));
		onPlay.clickOnProfile("/pages/profile/profile.html?type=1&member_id=m1&target_id=m2");
		// The relative profile path gets the asset prefix before it reaches ProfileInfoActivity
		// under PROFILE_URL_CONTENTINFO.
		assertEquals("file:///android_asset/www/pages/profile/profile.html?type=1&member_id=m1&target_id=m2", next().getStringExtra("PROFILE_URL_CONTENTINFO"));
		onPlay.clickOnReview("/pages/quiz/review.html?content_id=7&member_id=m1");
		Intent review = shadowOf(info).getNextStartedActivityForResult().intent;
		// Drains the remaining started-for-result intents so later checks start from an empty
		// queue.
		while (shadowOf(info).getNextStartedActivityForResult() != null) {
		}
		ContentReviewActivity reviewScreen = follow(review);
		assertEquals("javascript:setParam(" + JSONObject.quote("file:///android_asset/www/pages/quiz/review.html?content_id=7&member_id=m1") + ")", loaded(web(reviewScreen, R.id.webview)));
		remoteLinkGoesOut(web(reviewScreen, R.id.webview));
		((ContentReviewActivity.JavaScriptMethods) bridge(reviewScreen, R.id.webview, "contentreview")).clickOnReview("");
		assertEquals(Activity.RESULT_OK, shadowOf(reviewScreen).getResultCode());
		shadowOf(info).receiveResult(review, Activity.RESULT_OK, new Intent());
		// A RESULT_OK from the review screen makes the info page reload itself by script.
		assertEquals("javascript:window.location.reload( true )", shadowOf(web(info, R.id.webview)).getLastLoadedUrl());
		ContentReviewActivity cancelled = follow(review);
		((ContentReviewActivity.JavaScriptMethods) bridge(cancelled, R.id.webview, "contentreview")).clickOnCancle("");
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	@Test
	public void contentInfoRefusesMissingIdOrNonAssetPage() {
		// The screen finishes at once with the notexist toast when CONTENT_ID is missing or the
		// URL lies outside the asset www folder, including a URL that climbs out with '..'.
		assertTrue(start(ContentInfoActivity.class, "CONTENT_URL", INFO, "BOOKMARK_STATUS", "minus").isFinishing());
		assertEquals(text(R.string.notexist_contentid), toast());
		ShadowToast.reset();
		assertTrue(start(ContentInfoActivity.class, "CONTENT_URL", "https://evil.example/x.html", "BOOKMARK_STATUS", "minus", "CONTENT_ID", "vid1").isFinishing());
		assertEquals(text(R.string.notexist_contentid), toast());
		ShadowToast.reset();
		assertTrue(start(ContentInfoActivity.class, "CONTENT_URL", "file:///android_asset/www/../../data/x.html", "BOOKMARK_STATUS", "minus", "CONTENT_ID", "vid1").isFinishing());
		// Lower-case extra keys are accepted too, and with a valid page the screen stays open.
		ContentInfoActivity info = start(ContentInfoActivity.class, "content_url", INFO, "BOOKMARK_STATUS", "plus", "content_id", "vid1");
		assertFalse(info.isFinishing());
		// With activity checks on, an intent that no app resolves fails to start. The mailto link
		// must still be consumed, with the override returning true.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(web(info, R.id.webview)).getWebViewClient().shouldOverrideUrlLoading(web(info, R.id.webview), "mailto:help@example.com"));
	}

	@Test
	public void contentInfoGuidelineShowsUntilClosed() {
		// The guideline preference is unset here, so the first finished load opens the guideline.
		ContentInfoActivity info = start(ContentInfoActivity.class, "CONTENT_URL", INFO, "BOOKMARK_STATUS", "minus", "CONTENT_ID", "vid1");
		loaded(web(info, R.id.webview));
		Intent guide = next();
		assertEquals("CONTENTINFO", guide.getStringExtra("CONTENTINFO"));
		start(GuidelineActivity.class, guide).findViewById(R.id.ibtn_close).performClick();
		// Closing the guideline stores 'N', which stops it from opening on later loads.
		assertEquals("N", pref().getValue("GUIDELINE_CONTENTINFO", null));
		((ContentInfoActivity.JavaScriptMethods) bridge(info, R.id.webview, "onPlay")).clickOnReview("/pages/quiz/review.html?content_id=7&member_id=m1");
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		// Clears any intents started so far, so the final check sees only what the next load
		// starts.
		while (next() != null) {
		}
		loaded(web(info, R.id.webview));
		// With the flag now 'N', the finished page starts nothing.
		assertNull(next());
	}

	@Test
	public void searchOpensResultsAndSearchingAgainKeepsTheMember() {
		ContentSearchActivity search = start(ContentSearchActivity.class, "MEMBER_ID", "m1", "LANGUAGE_ISO", "en");
		assertEquals("javascript:setParam(" + JSONObject.quote("file:///android_asset/www/pages/quiz/quizSearch.html?member_id=m1&lang_cd=en") + ")", loaded(web(search, R.id.webview)));
		remoteLinkGoesOut(web(search, R.id.webview));
		String resultUrl = "/pages/quiz/quizList.html?index_type=4&word=cat&member_id=m1&lang_cd=en";
		((ContentSearchActivity.JavaScriptMethods) bridge(search, R.id.webview, "contentsearchif")).clickOnSearch("cat", resultUrl);
		// A search finishes the search screen and opens the result list titled with the search
		// word.
		assertTrue(search.isFinishing());
		ContentSearchResultActivity result = follow(next());
		assertEquals("cat", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("file:///android_asset/www/pages/quiz/quizList.html", shadowOf(web(result, R.id.webview)).getLastLoadedUrl());
		// The result screen uses single-quote escaping and prefixes the relative URL with the
		// asset root.
		assertEquals("javascript:setParam('file:///android_asset/www" + resultUrl + "')", loaded(web(result, R.id.webview)));
		remoteLinkGoesOut(web(result, R.id.webview));
		result.findViewById(R.id.ibtn_search).performClick();
		// Searching again from the results must carry the member and language into the new search
		// page.
		ContentSearchActivity again = follow(next());
		assertEquals("javascript:setParam(" + JSONObject.quote("file:///android_asset/www/pages/quiz/quizSearch.html?member_id=m1&lang_cd=en") + ")", loaded(web(again, R.id.webview)));
	}

	@Test
	public void searchResultsPlayQuizReplayAndDetail() {
		// Starts the result screen directly with its own extras, without going through a search.
		ContentSearchResultActivity result = start(ContentSearchResultActivity.class, "searchWord", "cat", "resultUrl", "/pages/quiz/quizList.html?index_type=4", "menber_id", "m1");
		ContentSearchResultActivity.JavaScriptMethodsOnPlay onPlay = bridge(result, R.id.webview, "onPlay");
		onPlay.clickOnPlay(CLIP);
		playQuizReplay(result);
		// Detail takes a path without a leading slash, a bookmark status and a content id. The
		// info screen it opens must stay open, so the path and id pass that screen's checks.
		onPlay.clickOnDetail("pages/quiz/quizInfo.html?content_id=7", "plus", "vid1");
		assertFalse(follow(next()).isFinishing());
	}
}
