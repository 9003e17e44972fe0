/* Stand-in for Adobe Primetime TVSDK: MediaPlayerView (no registry serves it). */
package com.adobe.mediacore;

import android.content.Context;
import android.view.View;

// The surface a real player renders into; here it only passes ad clicks on.
public class MediaPlayerView extends View {
	private final DefaultMediaPlayer player;

	MediaPlayerView(Context context, DefaultMediaPlayer player) {
		super(context);
		this.player = player;
	}

	public void notifyClick() { player.adClicked(); }
}
