/*
 * Stand-in for the YouTube Android Player API, which no registry serves here.
 * Only the members that the app calls; it plays nothing (see YouTubePlayerView).
 */
package com.google.android.youtube.player;

/**
 * Provider.initialize hands a player to OnInitializedListener, and listeners for that player's
 * events are registered on it.
 */
public interface YouTubePlayer {
	int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 1;

	enum PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

	/**
	 * This stub has three reasons; the library's enum has more, such as EMBEDDING_DISABLED.
	 */
	enum ErrorReason { NETWORK_ERROR, NOT_PLAYABLE, UNKNOWN }

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
	}

	interface OnFullscreenListener {
		void onFullscreen(boolean isFullscreen);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}

	void addFullscreenControlFlag(int flag);

	void setPlayerStyle(PlayerStyle style);

	void setOnFullscreenListener(OnFullscreenListener listener);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void setPlaybackEventListener(PlaybackEventListener listener);

	void loadVideo(String videoId, int timeMillis);

	boolean isPlaying();

	int getCurrentTimeMillis();
}
