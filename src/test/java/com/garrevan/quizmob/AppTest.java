package com.garrevan.quizmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the screen tests share: starting screens as the app does, finishing pages, reading bridges. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static PreferenceHotQuiz pref() {
		return new PreferenceHotQuiz(app());
	}

	static Intent intent(Class<?> screen, String... extras) {
		Intent intent = new Intent(app(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	static <T extends Activity> T start(Class<T> screen, String... extras) {
		return start(screen, intent(screen, extras));
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the activity that the last screen started, with the intent it was given. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Intent started) {
		try {
			return start((Class<T>) Class.forName(started.getComponent().getClassName()), started);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static WebView web(Activity screen, int id) {
		return (WebView) screen.findViewById(id);
	}

	/** Lets the page finish loading and returns what the screen then ran on it. */
	static String loaded(WebView webView) {
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		return shadowOf(webView).getLastLoadedUrl();
	}

	@SuppressWarnings("unchecked")
	static <T> T bridge(Activity screen, int id, String name) {
		return (T) shadowOf(web(screen, id)).getJavascriptInterface(name);
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The page's setParam and other calls with the \\uXXXX escapes of some screens read back. */
	static String js(String loaded) {
		Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(loaded);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		return m.appendTail(sb).toString();
	}

	static final String CLIP = "{\"contId\":\"vid1\",\"contNum\":\"7\",\"startTime\":\"1000\",\"endTime\":\"5000\",\"playType\":\"1\"}";

	/**
	 * The play, quiz and replay chain from a screen whose page just called play with CLIP: the
	 * player gets the clip, its OK opens the quiz, a "TRUE" answer replays from the clip's end time.
	 * Returns the replay.
	 */
	static Intent playQuizReplay(Activity screen) {
		ShadowActivity shadow = shadowOf(screen);
		ShadowActivity.IntentForResult play = shadow.getNextStartedActivityForResult();
		assertEquals("com.garrevan.simpleyoutubeplayer.FullscreenPlayerActivity", play.intent.getComponent().getClassName());
		assertEquals("vid1", play.intent.getStringExtra("CONTENT_ID"));
		assertEquals(1000, play.intent.getIntExtra("START_TIME", -1));
		assertEquals(5000, play.intent.getIntExtra("END_TIME", -1));
		assertEquals(1, play.intent.getIntExtra("PLAY_TYPE", -1));
		shadow.receiveResult(play.intent, Activity.RESULT_OK, new Intent().putExtra("data", 2002));
		ShadowActivity.IntentForResult quiz = shadow.getNextStartedActivityForResult();
		assertEquals(QuizOpenActivity.class.getName(), quiz.intent.getComponent().getClassName());
		assertEquals(7, quiz.intent.getIntExtra("CONTENT_NUM", -1));
		assertEquals(1, quiz.intent.getIntExtra("PLAY_TYPE", -1));
		while (shadow.getNextStartedActivity() != null) {
		}
		shadow.receiveResult(quiz.intent, Activity.RESULT_OK, new Intent().putExtra("quizresult", "FALSE"));
		assertNull(shadow.peekNextStartedActivity());
		shadow.receiveResult(quiz.intent, Activity.RESULT_OK, new Intent().putExtra("quizresult", "TRUE"));
		Intent replay = shadow.getNextStartedActivity();
		assertEquals("vid1", replay.getStringExtra("CONTENT_ID"));
		assertEquals(5000, replay.getIntExtra("START_TIME", -1));
		assertEquals(0, replay.getIntExtra("END_TIME", -1));
		return replay;
	}

	/** Waits in real time for a toast after the first {@code shown}: bridges show theirs from other threads. */
	static void awaitToast(int shown) throws InterruptedException {
		for (int i = 0; i < 250 && ShadowToast.shownToastCount() == shown; i++) {
			Thread.sleep(20);
			idle(0);
		}
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A link off the app's pages goes to an outside app, and the WebView, with its bridges, stays; asset pages still load in it. */
	static void remoteLinkGoesOut(WebView webView) {
		String page = shadowOf(webView).getLastLoadedUrl();
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://remote.example/x.html"));
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());
		assertEquals("https://remote.example/x.html", next().getDataString());
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/www/index.html");
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
	}

	static String text(int id) {
		return app().getString(id);
	}
}
