/* Stand-in for Adobe Primetime TVSDK: MediaPlayer (no registry serves it). */
package com.adobe.mediacore;

import com.adobe.ave.drm.DRMManager;
import com.adobe.mediacore.metadata.TimedMetadata;
import com.adobe.mediacore.qos.LoadInfo;
import com.adobe.mediacore.timeline.Timeline;
import com.adobe.mediacore.timeline.advertising.Ad;
import com.adobe.mediacore.timeline.advertising.AdBreak;
import com.adobe.mediacore.timeline.advertising.AdClick;

public interface MediaPlayer {
	enum PlayerState {
		IDLE, INITIALIZED, PREPARING, PREPARED, READY, PLAYING, PAUSED, SUSPENDED, COMPLETE, ERROR, RELEASED
	}

	enum Visibility { VISIBLE, INVISIBLE }

	// Each event names the listener type it takes.
	enum Event {
		PLAYBACK(PlaybackEventListener.class), QOS(QOSEventListener.class),
		AD_PLAYBACK(AdPlaybackEventListener.class), DRM(DRMEventListener.class);

		final Class<? extends EventListener> type;

		Event(Class<? extends EventListener> type) { this.type = type; }
	}

	interface EventListener {
	}

	interface PlaybackEventListener extends EventListener {
		void onTimelineUpdated();
		void onTimedMetadata(TimedMetadata timedMetadata);
		void onRatePlaying(float rate);
		void onRateSelected(float rate);
		void onReplaceMediaPlayerItem();
		void onPrepared();
		void onProfileChanged(long oldProfile, long newProfile);
		void onSizeAvailable(long width, long height);
		void onPlayComplete();
		void onPlayStart();
		void onUpdated();
		void onStateChanged(PlayerState state, MediaPlayerNotification notification);
	}

	interface QOSEventListener extends EventListener {
		void onBufferStart();
		void onBufferComplete();
		void onLoadInfo(LoadInfo loadInfo);
		void onOperationFailed(MediaPlayerNotification.Warning warning);
		void onSeekStart();
		void onSeekComplete(long time);
	}

	interface AdPlaybackEventListener extends EventListener {
		void onAdBreakStart(AdBreak adBreak);
		void onAdBreakComplete(AdBreak adBreak);
		void onAdBreakSkipped(AdBreak adBreak);
		void onAdStart(AdBreak adBreak, Ad ad);
		void onAdProgress(AdBreak adBreak, Ad ad, int percent);
		void onAdComplete(AdBreak adBreak, Ad ad);
		void onAdClick(AdBreak adBreak, Ad ad, AdClick adClick);
	}

	interface DRMEventListener extends EventListener {
		void onDRMMetadata(DRMMetadataInfo info);
	}

	void addEventListener(Event event, EventListener listener);
	void removeEventListener(Event event, EventListener listener);
	void registerAdClientFactory(AdvertisingFactory factory);
	AdvertisingFactory getAdClientFactory();
	void replaceCurrentItem(MediaResource resource);
	MediaPlayerItem getCurrentItem();
	void prepareToPlay(long position);
	void play();
	void pause();
	void seek(long position);
	void reset();
	void release();
	PlayerState getStatus();
	long getCurrentTime();
	MediaPlayerView getView();
	Timeline getTimeline();
	DRMManager getDRMManager();
	void setCCVisibility(Visibility visibility);
	Visibility getCCVisibility();
	void setABRControlParameters(ABRControlParameters parameters);
	ABRControlParameters getABRControlParameters();
}
