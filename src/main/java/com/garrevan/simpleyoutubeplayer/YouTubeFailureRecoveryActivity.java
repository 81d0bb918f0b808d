/*
 * Serves as a base for player screens, turning a failed YouTube player initialisation into either
 * the library's recovery dialog or a long toast. When the recovery activity returns, it
 * initialises the player again. Subclasses supply the player view through getYouTubePlayerProvider
 * and remain the listener that receives the retry's outcome.
 */
package com.garrevan.simpleyoutubeplayer;

import android.content.Intent;
import android.widget.Toast;

import com.garrevan.quizmob.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * 플레이어 초기화 실패 처리: 복구 가능한 오류는 복구 대화상자를 띄우고, 돌아오면 다시 초기화한다.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	private static final int RECOVERY_DIALOG_REQUEST = 1;

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		if (errorReason.isUserRecoverableError()) {
			// The request code ties the dialog's result to the retry in onActivityResult.
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			Toast.makeText(this, getString(R.string.error_player), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			// Retries for any result code, including a cancel, and does not call super, so other
			// request codes are ignored here.
			getYouTubePlayerProvider().initialize(DeveloperKey.DEVELOPER_KEY, this);
		}
	}

	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
