/* Stand-in for Adobe Primetime TVSDK: DefaultMediaPlayer (no registry serves it). */
package com.adobe.mediacore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adobe.ave.drm.DRMManager;
import com.adobe.mediacore.timeline.Timeline;
import com.adobe.mediacore.timeline.advertising.Ad;
import com.adobe.mediacore.timeline.advertising.AdBreak;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import static com.adobe.mediacore.MediaPlayer.PlayerState.*;

// Nothing is decoded or rendered. A call moves the state at once; listeners hear of it after the
// call returns, posted to the main looper in call order, each to the listeners present then.
public final class DefaultMediaPlayer implements MediaPlayer {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<Event, List<EventListener>> listeners =
			new EnumMap<Event, List<EventListener>>(Event.class);
	private final DRMManager drmManager = new DRMManager();
	private final MediaPlayerView view;
	private volatile PlayerState state = IDLE;
	private volatile MediaPlayerItem item;
	private volatile long time;
	private volatile ABRControlParameters abr;
	private volatile Visibility ccVisibility = Visibility.INVISIBLE;
	private volatile AdvertisingFactory adFactory;
	private boolean started; // onPlayStart was sent for the current item
	private volatile AdBreak playingBreak; // set as the ad events are delivered
	private volatile Ad playingAd;

	private DefaultMediaPlayer(Context context) {
		for (Event e : Event.values()) listeners.put(e, new CopyOnWriteArrayList<EventListener>());
		view = new MediaPlayerView(context, this);
	}

	public static DefaultMediaPlayer create(Context context) { return new DefaultMediaPlayer(context); }

	private void allow(PlayerState... states) {
		if (!Arrays.asList(states).contains(state)) throw new IllegalStateException("not allowed in state " + state);
	}

	private void live() {
		if (state == RELEASED) throw new IllegalStateException("player is released");
	}

	@SuppressWarnings("unchecked")
	private <L extends EventListener> void post(final Event event, final Consumer<L> call) {
		main.post(() -> {
			for (EventListener l : listeners.get(event)) call.accept((L) l);
		});
	}

	private void move(final PlayerState to, final MediaPlayerNotification n) {
		state = to;
		post(Event.PLAYBACK, (PlaybackEventListener l) -> l.onStateChanged(to, n));
	}

	@Override
	public void addEventListener(Event event, EventListener listener) {
		live();
		if (!event.type.isInstance(listener)) {
			throw new IllegalArgumentException(event + " takes a " + event.type.getSimpleName());
		}
		listeners.get(event).add(listener);
	}

	@Override
	public void removeEventListener(Event event, EventListener listener) { live(); listeners.get(event).remove(listener); }

	@Override
	public void registerAdClientFactory(AdvertisingFactory factory) { live(); adFactory = factory; }

	@Override
	public AdvertisingFactory getAdClientFactory() { return adFactory; }

	// The factory's resolvers have no ad server to ask, so no ad comes from them.
	@Override
	public void replaceCurrentItem(MediaResource resource) {
		live();
		if (resource == null) throw new IllegalArgumentException("no resource");
		MediaPlayerItem it = new MediaPlayerItem(resource);
		if (adFactory != null) adFactory.createContentResolvers(it);
		item = it;
		time = 0;
		started = false;
		move(INITIALIZED, null);
	}

	@Override
	public MediaPlayerItem getCurrentItem() { live(); return item; }

	@Override
	public void prepareToPlay(long position) {
		allow(INITIALIZED, PREPARING, PREPARED);
		final MediaPlayerItem it = item;
		time = position;
		move(PREPARING, null);
		main.post(() -> {
			if (state == PREPARING && item == it) move(PREPARED, null);
		});
	}

	@Override
	public void play() {
		allow(PREPARED, READY, PLAYING, PAUSED, SUSPENDED, COMPLETE);
		if (state == PLAYING) return;
		move(PLAYING, null);
		if (!started) {
			started = true;
			post(Event.PLAYBACK, (PlaybackEventListener l) -> l.onPlayStart());
		}
	}

	// Nothing is left to pause once the media has completed.
	@Override
	public void pause() {
		allow(PREPARED, READY, PLAYING, PAUSED, SUSPENDED);
		if (state != PAUSED) move(PAUSED, null);
	}

	@Override
	public void seek(final long position) {
		allow(PREPARED, READY, PLAYING, PAUSED, SUSPENDED, COMPLETE);
		time = position;
		post(Event.QOS, (QOSEventListener l) -> l.onSeekStart());
		post(Event.QOS, (QOSEventListener l) -> l.onSeekComplete(position));
	}

	@Override
	public void reset() {
		live();
		item = null;
		time = 0;
		started = false;
		move(IDLE, null);
	}

	@Override
	public void release() {
		live();
		item = null;
		move(RELEASED, null);
	}

	@Override
	public PlayerState getStatus() { return state; }

	@Override
	public long getCurrentTime() { live(); return time; }

	@Override
	public MediaPlayerView getView() { live(); return view; }

	@Override
	public Timeline getTimeline() {
		live();
		MediaPlayerItem it = item; // the ad breaks placed on it are its markers
		return new Timeline(it == null ? Collections.<AdBreak>emptyList() : it.adBreaks);
	}

	@Override
	public DRMManager getDRMManager() { live(); return drmManager; }

	@Override
	public void setCCVisibility(Visibility visibility) { live(); ccVisibility = visibility; }

	@Override
	public Visibility getCCVisibility() { return ccVisibility; }

	@Override
	public void setABRControlParameters(ABRControlParameters parameters) { live(); abr = parameters; }

	@Override
	public ABRControlParameters getABRControlParameters() { return abr; }

	// From MediaPlayerView.notifyClick(): heard only if an ad is playing at the call.
	void adClicked() {
		final AdBreak b = playingBreak;
		final Ad ad = playingAd;
		if (ad != null) {
			post(Event.AD_PLAYBACK, (AdPlaybackEventListener l) -> l.onAdClick(b, ad, ad.getPrimaryAsset().getAdClick()));
		}
	}

	// Test hooks for what only real media, an ad server or a licence server would bring. Like the
	// calls above, each is posted to the main looper, and each throws once the player is released.

	public void signalSizeAvailable(final long width, final long height) {
		live();
		post(Event.PLAYBACK, (PlaybackEventListener l) -> l.onSizeAvailable(width, height));
	}

	public void signalEndOfMedia() {
		live();
		move(COMPLETE, null);
		post(Event.PLAYBACK, (PlaybackEventListener l) -> l.onPlayComplete());
	}

	// Places the break on the current item's timeline and plays each of its ads through.
	public void signalAdBreak(final AdBreak adBreak) {
		live();
		MediaPlayerItem it = item;
		if (it == null) throw new IllegalStateException("no current item");
		it.adBreaks.add(adBreak);
		LinkedList<Ad> ads = new LinkedList<Ad>();
		for (Ad ad = adBreak.getLastAd(); ad != null; ad = adBreak.getPrevAd(ad)) ads.addFirst(ad);
		main.post(() -> playingBreak = adBreak);
		post(Event.AD_PLAYBACK, (AdPlaybackEventListener l) -> l.onAdBreakStart(adBreak));
		for (final Ad ad : ads) {
			main.post(() -> playingAd = ad);
			post(Event.AD_PLAYBACK, (AdPlaybackEventListener l) -> l.onAdStart(adBreak, ad));
			post(Event.AD_PLAYBACK, (AdPlaybackEventListener l) -> l.onAdProgress(adBreak, ad, 50));
			post(Event.AD_PLAYBACK, (AdPlaybackEventListener l) -> l.onAdComplete(adBreak, ad));
			main.post(() -> playingAd = null);
		}
		post(Event.AD_PLAYBACK, (AdPlaybackEventListener l) -> l.onAdBreakComplete(adBreak));
		main.post(() -> playingBreak = null);
	}

	public void signalDRMMetadata(final DRMMetadataInfo info) {
		live();
		post(Event.DRM, (DRMEventListener l) -> l.onDRMMetadata(info));
	}

	public void signalError(MediaPlayerNotification notification) { live(); move(ERROR, notification); }
}
