/*
 * Stand-in for the YouTube Android Player API's player view, which no registry serves here.
 * It plays nothing: initialize always succeeds with a player that takes loadVideo(id, start),
 * tells its listeners loading, loaded and started, says it is playing, and counts its position
 * from the start time on the Android clock.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		listener.onInitializationSuccess(this, new Player(), false);
	}

	private static class Player implements YouTubePlayer {
		private PlayerStateChangeListener stateListener;
		private PlaybackEventListener playbackListener;
		private boolean playing;
		private int startMillis;
		private long startedAt;

		public void addFullscreenControlFlag(int flag) {
		}

		public void setPlayerStyle(PlayerStyle style) {
		}

		public void setOnFullscreenListener(OnFullscreenListener listener) {
		}

		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			stateListener = listener;
		}

		public void setPlaybackEventListener(PlaybackEventListener listener) {
			playbackListener = listener;
		}

		public void loadVideo(String videoId, int timeMillis) {
			startMillis = timeMillis;
			startedAt = SystemClock.uptimeMillis();
			playing = true;
			if (stateListener != null) {
				stateListener.onLoading();
				stateListener.onLoaded(videoId);
				stateListener.onVideoStarted();
			}
			if (playbackListener != null) {
				playbackListener.onPlaying();
			}
		}

		public boolean isPlaying() {
			return playing;
		}

		public int getCurrentTimeMillis() {
			return startMillis + (int) (SystemClock.uptimeMillis() - startedAt);
		}
	}
}
