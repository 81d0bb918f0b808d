package com.garrevan.simpleyoutubeplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.garrevan.quizmob.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;

/** The clip player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private FullscreenPlayerActivity play(int start, int end) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenPlayerActivity.class)
				.putExtra("CONTENT_ID", "vid1").putExtra("START_TIME", start).putExtra("END_TIME", end).putExtra("PLAY_TYPE", 1);
		return Robolectric.buildActivity(FullscreenPlayerActivity.class, intent).setup().get();
	}

	@Test
	public void stopsWithResult2002OncePastTheEndTime() throws Exception {
		FullscreenPlayerActivity player = play(1000, 5000);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		Thread.sleep(1500);
		assertFalse(player.isFinishing());
		ShadowSystemClock.advanceBy(Duration.ofMillis(4001));
		for (int i = 0; i < 100 && !player.isFinishing(); i++) {
			Thread.sleep(100);
		}
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertEquals(2002, shadowOf(player).getResultIntent().getIntExtra("data", 0));
	}

	@Test
	public void releasedPlayerEndsTheWatcher() throws Exception {
		FullscreenPlayerActivity player = play(0, 5000);
		player.onInitializationSuccess(player.getYouTubePlayerProvider(), (YouTubePlayer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { YouTubePlayer.class }, (proxy, method, args) -> {
			if (method.getName().equals("isPlaying")) {
				throw new IllegalStateException("This YouTubePlayer has been released");
			}
			return null;
		}), true);
		Thread watcher = new Thread(player);
		watcher.start();
		watcher.join(5000);
		assertFalse(watcher.isAlive());
	}

	@Test
	public void endOfVideoGivesResult2001() {
		FullscreenPlayerActivity player = play(0, 0);
		player.onVideoEnded();
		assertTrue(player.isFinishing());
		assertEquals(2001, shadowOf(player).getResultIntent().getIntExtra("data", 0));
	}

	@Test
	public void initialisationFailureIsRecoveredOrExplained() {
		FullscreenPlayerActivity player = play(0, 0);
		player.onInitializationFailure(player.getYouTubePlayerProvider(), YouTubeInitializationResult.SERVICE_MISSING);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		player.onInitializationFailure(player.getYouTubePlayerProvider(), YouTubeInitializationResult.INTERNAL_ERROR);
		assertEquals(player.getString(R.string.error_player), ShadowToast.getTextOfLatestToast());
	}
}
