/* Stand-in for Adobe Primetime TVSDK: QOSProvider (no registry serves it). */
package com.adobe.mediacore.qos;

import android.content.Context;

import com.adobe.mediacore.ABRControlParameters;
import com.adobe.mediacore.MediaPlayer;

public class QOSProvider {
	private volatile MediaPlayer player;

	public QOSProvider(Context context) {
	}

	public void attachMediaPlayer(MediaPlayer player) { this.player = player; }

	public void detachMediaPlayer() { player = null; }

	// The bitrate is the attached player's initial ABR bitrate, 0 without a player or ABR parameters.
	public PlaybackInformation getPlaybackInformation() {
		MediaPlayer p = player;
		ABRControlParameters abr = p == null ? null : p.getABRControlParameters();
		return new PlaybackInformation(abr == null ? 0 : abr.getInitialBitRate());
	}
}
