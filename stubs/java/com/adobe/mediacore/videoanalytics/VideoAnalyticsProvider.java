/* Stand-in for Adobe Primetime TVSDK: VideoAnalyticsProvider (no registry serves it). */
package com.adobe.mediacore.videoanalytics;

import android.content.Context;

import com.adobe.mediacore.MediaPlayer;

public class VideoAnalyticsProvider {
	private MediaPlayer player;

	public VideoAnalyticsProvider(Context context) {
	}

	public void attachMediaPlayer(MediaPlayer player) {
		if (player.getStatus() == MediaPlayer.PlayerState.RELEASED) {
			throw new IllegalStateException("player is released");
		}
		this.player = player;
	}

	public void detachMediaPlayer() { player = null; }
}
