/*
 * Plays one video in landscape from the id, start time, end time and play type that the launching
 * intent carries, and returns a result code to the caller when playback should end. onCreate reads
 * the extras and initializes the player view with the developer key. Once the player is ready, the
 * activity registers itself as its listener and loads the video. If an end time is set, a
 * background thread polls the playback position, sharing a volatile flag with onStopped. Either
 * path, video end (2001) or end time passed (2002), finishes through stopPlayer.
 */
package com.garrevan.simpleyoutubeplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.ErrorReason;
import com.google.android.youtube.player.YouTubePlayer.OnFullscreenListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStyle;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;
import com.garrevan.quizmob.R;

public class FullscreenPlayerActivity extends YouTubeFailureRecoveryActivity implements YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.PlaybackEventListener, OnFullscreenListener, Runnable {
	private boolean fullscreen;
	private String contentId;
	private int startTime = 0;
	private int endTime = 0;
	private int playType = 0;
	/**
	 * Written on the main thread by player callbacks and read by the polling thread; setting it
	 * false ends the loop at its next check.
	 */
	private volatile boolean isThreadStart = false;
	private YouTubePlayerView playerView;
	private YouTubePlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.contentId = getIntent().getStringExtra("CONTENT_ID");
		// Both times are milliseconds: startTime goes to loadVideo and endTime is compared with
		// getCurrentTimeMillis; an end time of 0 disables the limit.
		this.startTime = getIntent().getIntExtra("START_TIME", 0);
		this.endTime = getIntent().getIntExtra("END_TIME", 0);
		this.playType = getIntent().getIntExtra("PLAY_TYPE", 0);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.fullscreen_player);

		playerView = (YouTubePlayerView) findViewById(R.id.player);
		playerView.initialize(DeveloperKey.DEVELOPER_KEY, this);
	}

	@Override
	public void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored) {
		this.player = player;
		// The player leaves layout changes to the activity when fullscreen toggles.
		player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);

		if (this.playType == 1) {
			player.setPlayerStyle(PlayerStyle.MINIMAL);
		} else {
			player.setPlayerStyle(PlayerStyle.MINIMAL);
		}
		player.setOnFullscreenListener(this);
		player.setPlayerStateChangeListener(this);
		player.setPlaybackEventListener(this);

		// A restored player resumes its previous state, so loading again would restart from
		// startTime.
		if (!wasRestored)
			player.loadVideo(contentId, startTime);
	}

	@Override
	protected Provider getYouTubePlayerProvider() {
		return playerView;
	}

	@Override
	public void onFullscreen(boolean isFullscreen) {
		fullscreen = isFullscreen;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onAdStarted() {

	}

	@Override
	public void onError(ErrorReason reason) {
		Log.d(this.getClass().getName(), "onError");
	}

	@Override
	public void onLoaded(String videoId) {

	}

	@Override
	public void onLoading() {

	}

	@Override
	public void onVideoEnded() {
		Log.d(this.getClass().getName(), "onVideoEnded");
		stopPlayer(2001);
	}

	@Override
	public void onVideoStarted() {
		// The polling thread runs only when an end limit is set.
		if (this.endTime > 0) {
			isThreadStart = true;
			new Thread(this).start();
		}

	}

	@Override
	public void onBuffering(boolean isBuffering) {

	}

	@Override
	public void onPaused() {
		Log.d(this.getClass().getName(), "onPaused");
	}

	@Override
	public void onPlaying() {
		Log.d(this.getClass().getName(), "onPlaying..");
	}

	@Override
	public void onSeekTo(int newPositionMillis) {

	}

	@Override
	public void onStopped() {
		Log.d(this.getClass().getName(), "onStopped");
		// Clears the flag so the polling loop exits after its current sleep.
		isThreadStart = false;
	}

	/** Polls the playback position once a second and stops the player after the end time. */
	@Override
	public void run() {
		while (isThreadStart) {
			try {
				Thread.sleep(1000);

				// Paused playback is never checked. With endTime 30000, a poll reading 30500 stops
				// the player with 2002, so the stop can lag up to about a second.
				if (player.isPlaying()) {
					int curTime = player.getCurrentTimeMillis();
					if (curTime > this.endTime) {
						stopPlayer(2002);
						break;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IllegalStateException ex) {
				// the player was released (the video ended or the activity left): stop polling
				break;
			}
		}
		Log.d(this.getClass().getName(), "stopThread");
	}

	/**
	 * The cause travels in the "data" extra with RESULT_OK, so the caller reads it from the
	 * returned intent.
	 */
	private void stopPlayer(int cause) {
		Log.d(this.getClass().getName(), " stopPlayer : " + cause);
		Bundle b = new Bundle();
		Intent i = new Intent();
		b.putInt("data", cause);
		i.putExtras(b);
		setResult(Activity.RESULT_OK, i);
		finish();
	}
}
