/*
 * Bridges a native host to the media core MediaPlayer. Native calls set fields or post work to the
 * UI thread, and the player's callbacks send state, seek, buffering, ad and DRM events back as
 * PlayerStatus ordinals or typed native calls. The expected order is: create stores the activity
 * and layout; _startPlayer builds the player and its frame; the ad, analytics, heartbeat and token
 * setters fill fields; then _startPlayback hands a resource to prepareMedia. INITIALIZED then
 * calls prepareToPlay at mStartTime, PREPARED calls play and any deferred seek, and PLAYING starts
 * a 500 ms timer that pushes QoS figures. getPlayerState reports RELEASED for a null or failing
 * player, and most player access checks it first.
 */
package com.ixnevel.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.adobe.ave.drm.DRMAcquireLicenseSettings;
import com.adobe.ave.drm.DRMAuthenticationMethod;
import com.adobe.ave.drm.DRMLicense;
import com.adobe.ave.drm.DRMLicenseAcquiredCallback;
import com.adobe.ave.drm.DRMManager;
import com.adobe.ave.drm.DRMMetadata;
import com.adobe.ave.drm.DRMOperationCompleteCallback;
import com.adobe.ave.drm.DRMOperationErrorCallback;
import com.adobe.ave.drm.DRMPolicy;
import com.adobe.mediacore.ABRControlParameters;
import com.adobe.mediacore.AdvertisingFactory;
import com.adobe.mediacore.DRMMetadataInfo;
import com.adobe.mediacore.DefaultAdPolicySelector;
import com.adobe.mediacore.DefaultMediaPlayer;
import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayer.AdPlaybackEventListener;
import com.adobe.mediacore.MediaPlayer.DRMEventListener;
import com.adobe.mediacore.MediaPlayer.Event;
import com.adobe.mediacore.MediaPlayer.PlaybackEventListener;
import com.adobe.mediacore.MediaPlayer.PlayerState;
import com.adobe.mediacore.MediaPlayer.QOSEventListener;
import com.adobe.mediacore.MediaPlayer.Visibility;
import com.adobe.mediacore.MediaPlayerItem;
import com.adobe.mediacore.MediaPlayerNotification;
import com.adobe.mediacore.MediaPlayerNotification.Warning;
import com.adobe.mediacore.MediaResource;
import com.adobe.mediacore.PlacementOpportunityDetector;
import com.adobe.mediacore.Version;
import com.adobe.mediacore.info.AudioTrack;
import com.adobe.mediacore.info.ClosedCaptionsTrack;
import com.adobe.mediacore.metadata.AuditudeSettings;
import com.adobe.mediacore.metadata.DefaultMetadataKeys;
import com.adobe.mediacore.metadata.Metadata;
import com.adobe.mediacore.metadata.MetadataNode;
import com.adobe.mediacore.metadata.TimedMetadata;
import com.adobe.mediacore.qos.LoadInfo;
import com.adobe.mediacore.qos.PlaybackInformation;
import com.adobe.mediacore.qos.QOSProvider;
import com.adobe.mediacore.timeline.Timeline;
import com.adobe.mediacore.timeline.TimelineMarker;
import com.adobe.mediacore.timeline.advertising.Ad;
import com.adobe.mediacore.timeline.advertising.AdBreak;
import com.adobe.mediacore.timeline.advertising.AdBreakPolicy;
import com.adobe.mediacore.timeline.advertising.AdClick;
import com.adobe.mediacore.timeline.advertising.AdPolicyInfo;
import com.adobe.mediacore.timeline.advertising.AdPolicySelector;
import com.adobe.mediacore.timeline.advertising.ContentResolver;
import com.adobe.mediacore.timeline.advertising.MetadataResolver;
import com.adobe.mediacore.timeline.advertising.auditude.AuditudeResolver;
import com.adobe.mediacore.videoanalytics.VideoAnalyticsMetadata;
import com.adobe.mediacore.videoanalytics.VideoAnalyticsMetadata.VideoMetadataBlock;
import com.adobe.mediacore.videoanalytics.VideoAnalyticsProvider;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CYIAdobePrimetimePlayer extends CYIAbstractPlayer {

	/**
	 * Bitrates in bits per second given to ABRControlParameters in configureAds as the initial and
	 * minimum values; BITRATE_MAX also resets mUseMaxBitrate each time createMediaPlayer runs.
	 */
	private static int BITRATE_MIN = 0;
	private static int BITRATE_INITIAL = 500000;
	private static int BITRATE_MAX = 3000000;
	private static int BITRATE_MAX_SD = 3000000;

	private static final String LOG_TAG = "CYIAdobePrimetimePlayer";
	private Activity mActivity;
	/**
	 * Created in createPlayer and cancelled in destroyPlayer. A cancelled java.util.Timer accepts
	 * no new tasks, so every player needs a fresh one.
	 */
	private Timer mVideoTimer;
	private RelativeLayout mPlayerFrame;
	private ViewGroup mAppLayout;
	/**
	 * Child index in mAppLayout where the player frame goes, used by createPlayer and by resume.
	 */
	private int mPlayerFrameInsertionIndex;
	private MediaPlayer mMediaPlayer;
	private QOSProvider mMediaQosProvider;
	/**
	 * Video width divided by height. It stays 0 until onSizeAvailable sets it, and
	 * setPlayerRectangle reads it.
	 */
	private float mVideoAspectRatio;
	/**
	 * Last bits-per-second value seen by the timer task. _startPlayback resets it to 0, so the
	 * first tick of a new item logs its bitrate.
	 */
	private long mCurrentBitrate = 0;
	/**
	 * Start position in milliseconds. prepareMedia sets it, and the INITIALIZED branch of
	 * onStateChanged passes it to prepareToPlay.
	 */
	private long mStartTime = 0;
	private PlayerState mLastStatus;
	private String mVideoURL;
	private String mEpisodeName;
	private VideoAnalyticsProvider mVideoAnalyticsProvider;
	/**
	 * True from onAdBreakStart until onAdBreakComplete; _startPlayback resets it for each new
	 * item.
	 */
	private boolean mPlayingAds = false;
	/**
	 * Cap on the ABR maximum. _startPlayback can only lower it; createMediaPlayer raises it back
	 * to BITRATE_MAX. Example: a request of 1500000 sets it to 1500000, and a later request of
	 * 2500000 leaves it at 1500000.
	 */
	private int mUseMaxBitrate = BITRATE_MAX;

	private String mTrackingServer;
	private String mJobId;
	private String mPublisher;
	private String mPlayerName;
	private String mChannel;

	private String adsCmsid;
	private String adsIu;
	private String adsZoneid;

	private String guid;
	private boolean mIsSeekingActive = false;
	private boolean mIsPaused = false;
	/**
	 * Set by _onSeekStart when playback had reached COMPLETE. _onSeekEnd then resets and
	 * re-prepares instead of seeking directly.
	 */
	private boolean mIsCompleteBeforeSeek = false;
	private boolean mOffline = false;
	/**
	 * Seek target in milliseconds, held while the item is re-prepared after completion. The
	 * PREPARED branch consumes it and sets it back to 0.
	 */
	private long mSeekFromEndTime;
	/**
	 * _setHeartbeatVariables replaces this map. The analytics metadata block reads the field on
	 * each call, so providers set up earlier still see the newest map.
	 */
	private HashMap<String, String> mHeartbeatVariables;
	/**
	 * Must be set through _setDrmToken before DRM metadata arrives; otherwise onDRMMetadata
	 * reports an invalid token and stops.
	 */
	private String mToken;
	private String bduName;
	/**
	 * Targeting key under which configureAds stores guid; _setGuidKeyString can replace it.
	 */
	private String guidKey = "vid";
	/**
	 * Stored by onAdBreakStart; onAdStart reads it for the ad's index and the break's size.
	 */
	private AdBreak mCurrentAdBreak;
	TimerTask mScreenOffTask;

	// Event listener for the player.

	private final PlaybackEventListener playbackEventListener = new PlaybackEventListener() {

		// Handlers here run only after createMediaPlayer registers this listener; destroyPlayer
		// removes it before releasing the player.
		@Override
		public void onTimelineUpdated() {
		}

		@Override
		public void onTimedMetadata(TimedMetadata timedMetadata) {
		}

		@Override
		public void onRatePlaying(float playbackRate) {
			// Playback rate changed accordingly to the accepted requested rate.
			Log.i(LOG_TAG, "Playback rate changed to " + playbackRate);
		}

		@Override
		public void onRateSelected(float requestedRate) {
			// A new playback rate has been requested.
			Log.i(LOG_TAG, "Playback rate of " + requestedRate
					+ " was selected");
		}

		@Override
		public void onReplaceMediaPlayerItem() {
		}

		@Override
		public void onPrepared() {
		}

		@Override
		public void onProfileChanged(long oldProfile, long newProfile) {

		}

		@Override
		public void onSizeAvailable(long width, long height) {
			// Use this event to adapt the size of the MediaPlayerView to match
			// the size of the video.

			nativeUpdateVideoFrameSize((int)width, (int)height);
			// A zero height would divide by zero, so the frame's own proportions are used instead.
			if (height != 0){
				// This stores width divided by height: 1920x1080 gives 1.777.
				mVideoAspectRatio = (float)width/height;
			} else {
				mVideoAspectRatio = (float)mPlayerFrame.getWidth()/mPlayerFrame.getHeight();
			}
			// Refits the video view into the whole frame using the ratio just stored.
			setPlayerRectangle(0, 0, mPlayerFrame.getWidth(), mPlayerFrame.getHeight());  
		}

		@Override
		public void onPlayComplete() {
			// Pauses once content completes. pause can throw IllegalStateException in some states;
			// that is logged and ignored.
			PlayerState state = getPlayerState();
			if (state != PlayerState.RELEASED) {
				try {
					mMediaPlayer.pause();
				} catch (IllegalStateException ie) {
					Log.d(LOG_TAG, "cannot pause while player is in state: "
							+ state.toString());
					// swallow the exception
				}
			}
		}

		@Override
		public void onPlayStart() {
			// The player has started playing.
			nativePostVideoMessageEvent(PlayerStatus.PLAYBACK_START.ordinal());
			// onUpdated repeats this check, so captions that show up after the start are still
			// reported; native code may be told more than once.
			if (getPlayerState() != PlayerState.RELEASED) {
				List<ClosedCaptionsTrack> closedCaptionTracks = mMediaPlayer
						.getCurrentItem().getClosedCaptionsTracks();

				if (closedCaptionTracks.size() > 0) {
					nativeOnClosedCaptionsAvailable();
				}
			}
		}

		@Override
		public void onUpdated() {
			if (getPlayerState() != PlayerState.RELEASED) {
				List<ClosedCaptionsTrack> closedCaptionTracks = mMediaPlayer
						.getCurrentItem().getClosedCaptionsTracks();

				if (closedCaptionTracks.size() > 0) {
					nativeOnClosedCaptionsAvailable();
				}
			}

		}

		@Override
		public void onStateChanged(PlayerState state,
				MediaPlayerNotification notification) {
			// The player changed state.
			Log.i(LOG_TAG, "state changed to: " + state.toString());
			
			// States that fall through without setting a message post IDLE, which is ordinal 0.
			PlayerStatus message = PlayerStatus.IDLE;
			switch (state) {
			case IDLE:
				break;
			case INITIALIZED:
				message = PlayerStatus.INITIALIZED;
				// Preparing begins at the stored start time. For example, _startPlayback with
				// startTime 30 prepares at 30000 ms.
				mMediaPlayer.prepareToPlay(mStartTime);
				break;
			case PREPARING:
				message = PlayerStatus.PREPARING;
				break;
			case PREPARED:
				// PREPARED is posted at once, and READY is posted at the end of the method unless
				// the deferred seek below returns early.
				nativePostVideoMessageEvent(PlayerStatus.PREPARED.ordinal());
				message = PlayerStatus.READY;
				
				if (mMediaPlayer != null) {
					try {
						// Profile bitrates are only logged. An IllegalStateException here skips
						// the logging but not play.
						int nProfiles = mMediaPlayer.getCurrentItem().getProfiles()
								.size();
						for (int i = 0; i < nProfiles; i++) {
							Log.i(LOG_TAG, "Profile [" + i + "] : "
									+ mMediaPlayer.getCurrentItem().getProfiles().get(i)
											.getBitrate() + " bps");
						}
					} catch (IllegalStateException ie) {
						/* This may be thrown if playback crashes due to some error */
						Log.d(LOG_TAG, "cannot retreive current item");
					}
					// Playback starts on its own once the item is prepared; nothing else needs to
					// call play.
					mMediaPlayer.play();
			
					// A seek requested after completion waits here until the re-prepared item is
					// ready. It is cleared before return, so a later PREPARED does not seek again,
					// and the return skips posting READY.
					if (mSeekFromEndTime != 0){
						mMediaPlayer.seek(mSeekFromEndTime);
						mSeekFromEndTime = 0;
						return;
					}
				}
				break;
			case READY:
				message = PlayerStatus.READY;
				break;
			case PLAYING:
				message = PlayerStatus.PLAYING;
				// Any running task is cancelled first, so only one task updates native time. The
				// new one first runs after 100 ms and then every 500 ms.
				if (mVideoTimerTask != null) {
					mVideoTimerTask.cancel();
				}
				mVideoTimerTask = new VideoTimerTask();
				mVideoTimer
						.schedule(mVideoTimerTask, 100, 500);
				// Clearing the flag lets onSeekComplete restart the timer for seeks made during
				// this play.
				if (mIsPaused) {
					mIsPaused = false;
				}
				// The ad total is recomputed on every entry into PLAYING.
				nativeSetTotalAdsDuration(getTotalAdsDuration());
				break;
			case PAUSED:
				message = PlayerStatus.PAUSED;
				// Only the task is cancelled, not mVideoTimer, so a later PLAYING can schedule a
				// new task on the same timer.
				if (mVideoTimerTask != null) {
					mVideoTimerTask.cancel();
					Log.i(LOG_TAG, "Timer cancelled");
				}
				break;
			case COMPLETE:
				message = PlayerStatus.PLAYBACK_COMPLETE;
				if (mVideoTimerTask != null) {
					mVideoTimerTask.cancel();
					Log.i(LOG_TAG, "Timer cancelled");
					
				}
				break;
			case ERROR:
				message = PlayerStatus.PLAYBACK_ERROR;
				if (mVideoTimerTask != null) {
					mVideoTimerTask.cancel();
				}
				// Defaults sent when the notification or its code is missing: code "0" and an
				// empty description.
				String errorCode = "0";
				String errorDescription = "";
				if (notification != null) {
					if (notification.getCode() != null){
						errorCode = Long.toString(notification.getCode().getCode());
					} else {
						Log.e("VIDEO_PLAYER","received error with null error code");
					}
					errorDescription = notification.getDescription();
				} else {
					Log.e("VIDEO_PLAYER","Received error with null player notification");
					//If null use the defaults above
				}
				
				nativeReportVideoPlaybackError(errorCode, errorDescription);
				break;
			case RELEASED:
				message = PlayerStatus.RELEASED;
				break;
			// PlayerStatus has no suspended value, so the player is paused and nothing is posted.
			case SUSPENDED:
				Log.w(LOG_TAG, "Player being suspended, pausing player");

				if (mMediaPlayer != null) {
					try {
						mMediaPlayer.pause();
					} catch (IllegalStateException ie) {
						Log.d(LOG_TAG,
								"cannot pause while player is in state: SUSPENDED");
						// swallow the exception
					}
				}
				return;
			// States not listed above are logged and not forwarded.
			default:
				Log.w(LOG_TAG, "Unhandled message in onStateChanged: "
						+ state.toString());
				return;
			}
			
			// Each handled state posts its message once, here.
			nativePostVideoMessageEvent(message.ordinal());
		}

		/**
		 * Returns the total duration in seconds of all ads within the content
		 */
		private float getTotalAdsDuration() {
			// Adds the duration in milliseconds of every timeline marker and converts the sum to
			// seconds. For example, markers of 30000 and 15000 ms give 45.0.
			long adsDuration = 0;
			// Without a live player the total is 0.
			if (getPlayerState() != PlayerState.RELEASED) {
				Timeline timeline = mMediaPlayer.getTimeline();
				Iterator<TimelineMarker> timeLineMarkerIterator = timeline
						.timelineMarkers();
				while (timeLineMarkerIterator.hasNext()) {
					TimelineMarker timelineMarker = timeLineMarkerIterator
							.next();
					adsDuration += timelineMarker.getDuration();
				}
			}
			return adsDuration / 1000.f;
		}

	};

	private final QOSEventListener qosListener = new QOSEventListener() {
		@Override
		public void onBufferComplete() {
			// Buffering start and end are forwarded as their own PlayerStatus codes.
			Log.i("PlayerQos", "Sending Buffering Complete");
			nativePostVideoMessageEvent(PlayerStatus.BUFFER_COMPLETE.ordinal());
		}

		@Override
		public void onBufferStart() {
			Log.i("PlayerQos", "Sending Buffering Start");
			nativePostVideoMessageEvent(PlayerStatus.BUFFER_START.ordinal());
		}

		@Override
		public void onLoadInfo(LoadInfo loadInfo) {
		}

		@Override
		public void onOperationFailed(Warning error) {
		}

		@Override
		public void onSeekStart() {
			// The player has started seeking to a new time position
			if (mVideoTimerTask != null) {
				mVideoTimerTask.cancel();
				Log.i(LOG_TAG, "Timer cancelled");
			}
			Log.i(LOG_TAG, "Sending Seek Start");
			nativePostVideoMessageEvent(PlayerStatus.SEEK_START.ordinal());
		}

		@Override
		public void onSeekComplete(long time) {
			// The player has seek to a new time position in the stream.
			if (!mIsPaused){
				if (mVideoTimerTask != null) {
					mVideoTimerTask.cancel();
				}

				mVideoTimerTask = new VideoTimerTask();
				mVideoTimer.schedule(mVideoTimerTask, 100,
						500);

			}
			// Ends the seek, so the next _onSeekStart captures the paused or complete state again.
			mIsSeekingActive = false;
			Log.i(LOG_TAG, "Sending Seek Complete");
			nativePostVideoMessageEvent(PlayerStatus.SEEK_COMPLETE.ordinal());
		}
	};

	private final AdPlaybackEventListener adPlaybackEventListener = new AdPlaybackEventListener() {

		@Override
		public void onAdBreakSkipped(AdBreak adBreak) {
		}

		@Override
		public void onAdBreakStart(AdBreak adBreak) {
			// Stored before anything else, because onAdStart reads this break for indexing and
			// counting.
			mCurrentAdBreak = adBreak;
			nativeAdBreakStarted();
			mPlayingAds = true;
		}

		@Override
		public void onAdBreakComplete(AdBreak adBreak) {
			nativeAdBreakCompleted();
			mPlayingAds = false;
		}

		@Override
		public void onAdComplete(AdBreak adBreak, Ad ad) {
			nativeAdCompleted();
		}

		@Override
		public void onAdClick(AdBreak adBreak, Ad ad, AdClick adClick) {
		}

		@Override
		public void onAdProgress(AdBreak adBreak, Ad ad, int progress) {

			// Progress is a percentage of the ad's duration in milliseconds. For a 30000 ms ad at
			// 25, (75 * 30000) / 100 gives 22500 ms, sent as 22.5 seconds.
			float timeLeft = (100 - progress) * ad.getDuration() / 100;
			nativeAdProgress(timeLeft / 1000.f);
		}

		@Override
		public void onAdStart(AdBreak adBreak, Ad ad) {

			// The click URL comes from the primary asset's click, whether or not the ad is
			// clickable.
			String clickURL = ad.getPrimaryAsset().getAdClick().getUrl();

			Log.d("Test AdClickUrl", "isClickable:" + ad.isClickable()
					+ " clickURL:" + clickURL);

			// Walk backwards from the last ad to find the index of the started ad.
			Ad currentAd = adBreak.getLastAd();
			// The index counts down in step with getPrevAd. If no ad matches, adIndex stays 0.
			// Example: in a break of three ads where the second has started, the last ad fails to
			// match at index 2 and its predecessor matches at index 1, so native code gets index 1
			// of 3.
			int index = (int) mCurrentAdBreak.size() - 1;
			int adIndex = 0;
			while (index >= 0 && currentAd != null) {

				if (currentAd.getId() == ad.getId()) {
					adIndex = index;
					break;
				}

				currentAd = mCurrentAdBreak.getPrevAd(currentAd);
				index--;
			}

			int countAdBreak = (int) mCurrentAdBreak.size();

			nativeAdStarted(adIndex, countAdBreak, ad.getDuration(), clickURL);

		}

	};
	
	private class CustomAdPolicySelector extends DefaultAdPolicySelector {

	    public CustomAdPolicySelector(MediaPlayerItem mediaPlayerItem) {
	        super(mediaPlayerItem);
	    }

	    @Override
	    public AdBreakPolicy selectPolicyForAdBreak(AdPolicyInfo adPolicyInfo) {
	        return AdBreakPolicy.PLAY;
	    }

	}

	private final DRMEventListener drmEventListener = new DRMEventListener() {

		@Override
		public void onDRMMetadata(DRMMetadataInfo metadata) {

			// Checks run in order (manager, metadata info, token, DRM metadata). The first failure
			// reports a playback error and stops, so authentication starts only when all four are
			// present.
			if (getPlayerState() != PlayerState.RELEASED) {
				DRMManager drmManager = mMediaPlayer.getDRMManager();
				if (drmManager == null) {
					Log.e(LOG_TAG, "#onDRMMetadata: DRMManager is null.");
					nativeReportVideoPlaybackError(
							"Unable to perform DRM Authentication",
							"Invalid DRMManager");
					return;
				}
				if (metadata == null) {
					Log.e(LOG_TAG, "#onDRMMetadata: DrmMetadataInfo is null.");
					nativeReportVideoPlaybackError(
							"Unable to perform DRM Authentication",
							"Invalid MetadataInfo");
					return;
				}
				if (mToken == null || mToken.isEmpty()) {
					Log.e(LOG_TAG,
							"#onDRMMetadata: Token is null - might not have been set yet.");
					nativeReportVideoPlaybackError(
							"Unable to perform DRM Authentication",
							"Invalid Token");
					return;
				}
				DRMMetadata drmMetadata = metadata.getDRMMetadata();
				if (drmMetadata == null) {
					Log.w(LOG_TAG, "#onDRMMetadata: DRM Metadata is null.");
					nativeReportVideoPlaybackError(
							"Unable to perform DRM Authentication",
							"Invalid Metadata");
					return;
				} else {
					// Empty credentials are passed on; performDrmAuthentication does not use them.
					final String DRM_USERNAME = "";
					final String DRM_PASSWORD = "";
					performDrmAuthentication(drmManager, drmMetadata,
							DRM_USERNAME, DRM_PASSWORD, mToken);
				}
			}
		}
	};

	private String _getSDKVersion() {
		// Returns the media core library's version string.
		return Version.getVersion();
	}
	
	private void _setVideoRectangle(int x, int y, int w, int h) {
		// The view's layout params are changed on the UI thread, since callers may run on another
		// thread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				setPlayerRectangle(x, y, w, h);
			}
		});
	}

	private void _setDrmToken(String token) {
		mToken = token;
	}

	private void _setClosedCaption(final boolean isClosedCaption) {

		/* Show/Hide the closed caption on player. */
		Visibility setting = Visibility.INVISIBLE;
		if (isClosedCaption) {
			setting = Visibility.VISIBLE;
		}
		final Visibility _setting = setting;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (getPlayerState() != PlayerState.RELEASED) {
					if (isClosedCaption) {

						// When captions are turned on, the first track flagged as default is
						// selected. If none is default, the current selection is left alone.
						if ((mMediaPlayer.getCurrentItem() != null)
								&& mMediaPlayer.getCurrentItem()
										.hasClosedCaptions())
							for (ClosedCaptionsTrack track : mMediaPlayer
									.getCurrentItem()
									.getClosedCaptionsTracks()) {
								if (track.isDefault()){
									mMediaPlayer.getCurrentItem().selectClosedCaptionsTrack(track);
									break;
								}
							}

						// Raises the player frame above its siblings in mAppLayout.
						mAppLayout.bringChildToFront(mPlayerFrame);
					}

					// Visibility is applied whether captions are being shown or hidden.
					mMediaPlayer.setCCVisibility(_setting);
				} else {
					Log.d(LOG_TAG,
							"cannot set CC visability while player is in state: RELEASED");
				}
			}
		});

	}

	/* Enumerations that define message codes. */
	enum PlayerStatus {
		/**
		 * Native code receives these ordinals, so order sets the codes: IDLE is 0, PLAYING is 7
		 * and RELEASED is 14. Inserting or reordering values changes every later code.
		 */
		IDLE, // idle state
		INITIALIZED, // player initialized
		PREPARING, // prepare player
		PREPARED, // media player is prepared
		READY, // buffering has finished or player ready to play
		PLAYBACK_START, // playback started message after this
		PLAYBACK_COMPLETE, // playback complete message after this
		PLAYING, // play has been called and playback started
		PAUSED, // paused has been called
		SEEK_START,
		SEEK_COMPLETE,
		BUFFER_START,
		BUFFER_COMPLETE,
		PLAYBACK_ERROR,
		RELEASED
	};

	private AdvertisingFactory createCustomAdvertisingFactory() {

		return new AdvertisingFactory() {

			@Override
			public PlacementOpportunityDetector createOpportunityDetector(MediaPlayerItem item) {
                // With no opportunity detector returned, ad placement depends only on the
                // resolvers below.
                return null;
			}
			
			@Override
			public AdPolicySelector createAdPolicySelector(MediaPlayerItem mediaPlayerItem) {
				return new CustomAdPolicySelector(mediaPlayerItem);
			}

			// The Auditude key is checked first, so it wins when both keys are present. With
			// neither key, or no metadata, it returns null.
			@Override
			public ContentResolver createContentResolver(MediaPlayerItem item) {

				MediaResource mediaResource = item.getResource();

				Metadata metadata = mediaResource.getMetadata();
				if (metadata != null) {

					if (metadata
							.containsKey(DefaultMetadataKeys.AUDITUDE_METADATA_KEY
									.getValue())) {
						// Auditude metadata: resolve the ads through the
						// `AuditudeResolver`.
						return new AuditudeResolver();
					}

					if (metadata
							.containsKey(DefaultMetadataKeys.JSON_METADATA_KEY
									.getValue())) {
						// JSON metadata: create the `AdBreak` objects with the
						// `MetadataResolver`.
						return new MetadataResolver();
					}
				}

				return null; // Return null if there are no metadata
								// objects to resolve
			}

			// Same precedence as createContentResolver, but it returns an empty list instead of
			// null when nothing matches.
			@Override
			public List<ContentResolver> createContentResolvers(MediaPlayerItem item) {
    			List<ContentResolver> contentResolvers = new ArrayList<ContentResolver>();
    			
    			MediaResource mediaResource = item.getResource();
    			Metadata metadata = mediaResource.getMetadata();
    			
    			 if (metadata != null) {
    				 if (metadata.containsKey(DefaultMetadataKeys.AUDITUDE_METADATA_KEY.getValue())) {
    					 contentResolvers.add(new AuditudeResolver());
    				 } else if (metadata.containsKey(DefaultMetadataKeys.JSON_METADATA_KEY.getValue())) {
    					 contentResolvers.add(new MetadataResolver());
    				 }
    			 }
    			
    			return contentResolvers;
			}
			
		};
	}

	void createPlayerFrame(int index, ViewGroup layout) {

		mPlayerFrame = new RelativeLayout(mActivity);
		// The frame is inserted at the given child index, so its stacking among siblings depends
		// on that index.
		layout.addView(mPlayerFrame, index);

		// The player's view is added only when a live player exists; createPlayer builds the
		// player first so the view is there.
		if (getPlayerState() != PlayerState.RELEASED) {
			mPlayerFrame.addView(mMediaPlayer.getView());
		}
	}

	private void destroyPlayer() {
		// Stopping the timer first keeps its tasks from querying the player while it is torn down.
		mVideoTimer.cancel();
		if (mScreenOffTask != null) {
			mScreenOffTask.cancel();
			mScreenOffTask = null;
		}

		// Providers are detached and cleared, so createMediaPlayer and attachAnalytics build new
		// ones for the next player.
		if (mMediaQosProvider != null) {
			mMediaQosProvider.detachMediaPlayer();
			mMediaQosProvider = null;
		}

		if (mVideoAnalyticsProvider != null) {
			try {
				mVideoAnalyticsProvider.detachMediaPlayer();
			} catch (IllegalStateException ie) {
				Log.d(LOG_TAG,
						"Cannot detach analytics provider from player when it is released");
			} finally {
				mVideoAnalyticsProvider = null;
			}
		}
		if (getPlayerState() != PlayerState.RELEASED) {
			// Listeners are removed before release, so none of this class's handlers run for
			// events the player raises while releasing.
			mMediaPlayer.removeEventListener(Event.PLAYBACK,
					playbackEventListener);
			mMediaPlayer.removeEventListener(Event.QOS, qosListener);
			mMediaPlayer.removeEventListener(Event.AD_PLAYBACK,
					adPlaybackEventListener);
			mMediaPlayer.removeEventListener(Event.DRM, drmEventListener);
			mMediaPlayer.release();

		}
		// The frame is removed and cleared, so the next createPlayer builds a new frame for the
		// new player's view.
		if (mPlayerFrame != null) {
			mPlayerFrame.removeAllViews();
			mAppLayout.removeView(mPlayerFrame);
			mPlayerFrame = null;
		}

	}

	private void createPlayer() {
		// The media player must exist before createPlayerFrame, which adds its view; the new Timer
		// replaces one that destroyPlayer may have cancelled.
		createMediaPlayer();
		mVideoTimer = new Timer();
		if (mPlayerFrame == null) {
			createPlayerFrame(mPlayerFrameInsertionIndex, mAppLayout);
		}
	}

	/**
	 * Creates an instance of the `MediaPlayer` class.
	 * 
	 * @return Created media player
	 */
	private MediaPlayer createMediaPlayer() {

		Log.i(LOG_TAG, "Creating media player.");

		mUseMaxBitrate = BITRATE_MAX;

		// An existing live player is reused and keeps its listeners; a new player, with listeners,
		// is made only when none exists or it reports RELEASED.
		if (getPlayerState() == PlayerState.RELEASED) {
			mMediaPlayer = DefaultMediaPlayer.create(mActivity
					.getApplicationContext());

			mMediaPlayer.addEventListener(Event.PLAYBACK, playbackEventListener);
			mMediaPlayer.addEventListener(Event.QOS, qosListener);
			mMediaPlayer.addEventListener(Event.AD_PLAYBACK,
					adPlaybackEventListener);
			mMediaPlayer.addEventListener(Event.DRM, drmEventListener);

		}

		// One QOS provider is kept until destroyPlayer clears it; the timer task reads playback
		// figures from it.
		if (mMediaQosProvider == null) {
			mMediaQosProvider = new QOSProvider(
					mActivity.getApplicationContext());
			// Attach the player to obtain QOS metrics
			mMediaQosProvider.attachMediaPlayer(mMediaPlayer);
		}

		// Ads - Register the AdClientFactory which allows to configure our
		// own internal ad parameters
		AdvertisingFactory adFactory = createCustomAdvertisingFactory();
		if (null != adFactory) {
			mMediaPlayer.registerAdClientFactory(adFactory);
		} else {
			Log.e(LOG_TAG, "Custom Ad Factory is Null.");
		}

		return mMediaPlayer;
	}

	/**
	 * Prepare the mediaplayer with the configured ad parameters
	 * 
	 * @param startTime
	 *            The start time of the video
	 */
	private void prepareMedia(long startTime, boolean playAds) {

		Log.i(LOG_TAG, "Preparing media player item: " + mVideoURL
				+ " start time: " + startTime);

		// Without a live player or a URL, nothing is prepared and mStartTime keeps its old value.
		if (getPlayerState() == PlayerState.RELEASED || mVideoURL == null
				|| mVideoURL.isEmpty())
			return;

		// Analytics are reattached to the player for each new item.
		attachAnalytics();

		// With ads, configureAds builds a resource carrying Auditude settings; without them, a
		// plain HLS resource carries only analytics metadata.
		if (playAds){
			Log.e(LOG_TAG, "PrepareMedia: show ads.");
			configureAds();
		} else{
			Log.e(LOG_TAG, "PrepareMedia: don't show ads.");
			MetadataNode metaDataNode = new MetadataNode();
			addVideoAnalyticsMetadata(metaDataNode);
			
			MediaResource resource = new MediaResource(mVideoURL, MediaResource.Type.HLS, metaDataNode);
			mMediaPlayer.replaceCurrentItem(resource);		
		}

		// Stored after the item is replaced; the INITIALIZED branch of onStateChanged reads it.
		mStartTime = startTime;

	}

	/**
	 * Loads the `VideoAnalyticsMetadata` into the `MetadataNode` export key
	 */
	private void addVideoAnalyticsMetadata(MetadataNode metaDataNode){
		// Analytics fields are copied at call time, so _setAnalyticsVariables only affects items
		// prepared after it.
		VideoAnalyticsMetadata videoAnalyticsMetadata = new VideoAnalyticsMetadata();
		videoAnalyticsMetadata.setTrackingServer(mTrackingServer);
		videoAnalyticsMetadata.setPublisher(mPublisher);
		videoAnalyticsMetadata.setChannel(mChannel);
		videoAnalyticsMetadata.setVideoName(mEpisodeName);
		videoAnalyticsMetadata.setPlayerName(mPlayerName);

		videoAnalyticsMetadata.debugLogging = false;
		videoAnalyticsMetadata.quietMode = false;
		// The block reads mHeartbeatVariables each time it is called rather than keeping the map
		// that existed when it was built.
		videoAnalyticsMetadata.setVideoMetadataBlock(new VideoMetadataBlock() {
            /**
            * Retrieve a map of video metadata key-value pairs to send in heartbeat calls.
            */
            @Override
            public HashMap<String, String> call() {
            	Log.d(LOG_TAG, "VideoMetadataBlock - return heartbeat var map");
                return mHeartbeatVariables;
            }
        });
		
		metaDataNode.setNode(DefaultMetadataKeys.VIDEO_ANALYTICS_METADATA_KEY.getValue(), videoAnalyticsMetadata);
	}
	
	/**
	 * Configures the mediaplayer for ads playback
	 */
	private void configureAds() {	
		if (getPlayerState() == PlayerState.RELEASED){
			Log.d(LOG_TAG,
					"cannot configure Ads while player is in state: RELEASED");
			return;
		}
		
		// The ABR window runs from BITRATE_MIN to mUseMaxBitrate and starts at BITRATE_INITIAL, so
		// _startPlayback's cap applies to ad-enabled playback.
		ABRControlParameters.ABRPolicy policy = ABRControlParameters.ABRPolicy.ABR_MODERATE;

		try {
			ABRControlParameters adParams = new ABRControlParameters(
					BITRATE_INITIAL, BITRATE_MIN, mUseMaxBitrate, policy);
			mMediaPlayer.setABRControlParameters(adParams);
		} catch (IllegalStateException ie) {
			Log.d(LOG_TAG,
					"cannot attach Ad parameters while player is in state: "
							+ getPlayerState().toString());
			// swallow the exception
		}

		// Percent-encoded pairs, where %3D is "=" and %26 is "&". With bduName "x" this gives
		// device%3Dandroidtablet%26bdu%3Dx%26version%3D1.0%26os%3Dandroid%26site%3Ddevsite. A null
		// bduName is written as "null".
		String customParameters = "device" + "%3D" + "androidtablet" + "%26"
				+ "bdu" + "%3D" + bduName + "%26" + "version" + "%3D" + "1.0"
				+ "%26" + "os" + "%3D" + "android" + "%26" + "site" + "%3D" + "devsite";

		Log.i(LOG_TAG, "Current Video GUID Is: " + guid + " Current BDU_NAME is: " + bduName);

		AuditudeSettings auditudeSettings = new AuditudeSettings();
		auditudeSettings.setZoneId(adsZoneid);
		auditudeSettings.setMediaId("vast_Entertainment:TV");
		auditudeSettings.setDomain("auditude.com");
		auditudeSettings.setCreativeRepackagingEnabled(true);

		// set targeting parameters
		MetadataNode targetingNode = new MetadataNode();
		targetingNode.setValue("cust_params", customParameters);
		// guid is stored under guidKey, which is "vid" unless _setGuidKeyString changed it.
		targetingNode.setValue(guidKey, guid);
		targetingNode.setValue("cmsid", adsCmsid);
		targetingNode.setValue("iu", adsIu);

		auditudeSettings.setTargetingParameters(targetingNode);

		Context appContext = mActivity.getApplicationContext();

		// construct user agent string
		PackageManager packageManager = appContext.getPackageManager();
		String packageName = appContext.getPackageName();
		// A short-lived WebView supplies the system user agent and is destroyed straight away.
		// WebView must be built on the UI thread; prepareMedia, the only caller, is reached only
		// from UI thread runnables.
		WebView webView = new WebView(appContext);
		String systemUserAgent = webView.getSettings().getUserAgentString();
		webView.destroy();

		String userAgent = systemUserAgent;
		try {
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			CharSequence applicationName = packageManager
					.getApplicationLabel(applicationInfo);

			// The result has the form system agent, a space, the app label, "/" and versionName.
			if (applicationName != null) {
				userAgent = userAgent + " " + applicationName.toString();
				PackageInfo packageInfo = packageManager.getPackageInfo(
						packageName, 0);
				userAgent = userAgent + "/" + packageInfo.versionName;
			}
		} catch (NameNotFoundException e) {
			// just swallow exception
		}
		auditudeSettings.setUserAgent(userAgent);
		MetadataNode resourceMetadata = new MetadataNode();
		resourceMetadata.setNode(
				DefaultMetadataKeys.AUDITUDE_METADATA_KEY.getValue(),
				auditudeSettings);
		addVideoAnalyticsMetadata(resourceMetadata);

		MediaResource resource = MediaResource.createFromUrl(mVideoURL,
				resourceMetadata);
		// Replacing the item starts the player's initialize and prepare cycle seen in
		// onStateChanged.
		mMediaPlayer.replaceCurrentItem(resource);

	}

	private void attachAnalytics() {
		// Any previous provider is detached first, so at most one is attached to the player.
		if (mVideoAnalyticsProvider != null) {
			try {
				mVideoAnalyticsProvider.detachMediaPlayer();
			} catch (IllegalStateException ie) {
				Log.d(LOG_TAG,
						"Cannot detach analytics provider from player when it is released");
			} finally {
				mVideoAnalyticsProvider = null;
			}
		}

		mVideoAnalyticsProvider = new VideoAnalyticsProvider(
				mActivity.getApplicationContext());
		// A provider is built but dropped when there is no live player, leaving the field null.
		if (mMediaPlayer == null
				|| getPlayerState() == PlayerState.RELEASED) {
			mVideoAnalyticsProvider = null;
		} else {
			try {
				mVideoAnalyticsProvider.attachMediaPlayer(mMediaPlayer);
			} catch (IllegalStateException ie) {
				/*
				 * This may be thrown if playback crashes due to some error
				 */
				Log.d(LOG_TAG,
						"cannot attach analytics while player is in state: "
								+ getPlayerState().toString());
				mVideoAnalyticsProvider = null;
			}
		}
	}

	public void performDrmAuthentication(final DRMManager drmManager,
			final DRMMetadata drmMetadata, final String authUser,
			final String authPass, String token) {
		// Only the first policy is used, and only ANONYMOUS authentication is handled. Other
		// methods return without an error report or a license request.
		final DRMPolicy policy = drmMetadata.getPolicies()[0];
		final DRMAuthenticationMethod authenticationMethod = policy.getAuthenticationMethod();
		switch (authenticationMethod) {
		case ANONYMOUS: {
			// The token is encoded with the platform's default charset.
			final byte[] customAuthenticationTokenBytes = token.getBytes();
			try {
				drmManager.setAuthenticationToken(drmMetadata,
						policy.getAuthenticationDomain(),
						customAuthenticationTokenBytes,
						new DRMOperationErrorCallback() {
							@Override
							public void OperationError(long majorCode, long minorCode,
									Exception e) {
								// Codes are reported as the major code in decimal and the minor
								// code in hex. For example, 7 and 255 give "7 0xff".
								nativeReportVideoPlaybackError(
										"DRM Authentication Failed", majorCode
												+ " 0x" + Long.toHexString(minorCode));
								Log.e(LOG_TAG,
										"DRM Authentication Failed: " + majorCode
												+ " 0x" + Long.toHexString(minorCode));
							}
						}, new DRMOperationCompleteCallback() {
							@Override
							public void OperationComplete() {
								Log.i(LOG_TAG, "authentication token set");
								// A successful token set moves straight on to acquiring the
								// license.
								acquireLicense(drmManager, drmMetadata);
							}
						});
			} catch (RuntimeException e) {
				Log.e(LOG_TAG,
						"An error setting the authentication token, perhaps you didn't load metadata yet, or it didn't have any policies? "
								+ e);
				nativeReportVideoPlaybackError(
						"DRM Authentication Failed",
						"Runtime Exception:" + e);

			}
			break;
		}
		default:
			break;
		}
	}

	public void acquireLicense(DRMManager drmManager, DRMMetadata drmMetadata) {
		// Online playback forces a license refresh; _startPlayback's offline flag limits the
		// request to locally stored licenses.
		DRMAcquireLicenseSettings settings = DRMAcquireLicenseSettings.FORCE_REFRESH;
		if (mOffline) {
			settings = DRMAcquireLicenseSettings.LOCAL_ONLY;
		}
		drmManager.acquireLicense(drmMetadata, settings,
				new DRMOperationErrorCallback() {

					@Override
					public void OperationError(long errorCode,
							long systemErrorCode, Exception e) {
						Log.e(LOG_TAG, "Loading DRM License Failed" + e);
						nativeReportVideoPlaybackError(
								"Loading DRM License Failed", errorCode + " 0x"
										+ Long.toHexString(systemErrorCode));
					}
				}, new DRMLicenseAcquiredCallback() {

					@Override
					public void LicenseAcquired(DRMLicense license) {
						Log.i(LOG_TAG, "license acquired.");

						// A null license reports expiry 0. Otherwise expiry is reported, as
						// milliseconds since the epoch from Date.getTime, only while a live
						// player's current item is protected.
						if (license == null) {
							nativeDrmAuthorizationCompleted(0);
						} else {
							if (getPlayerState() != PlayerState.RELEASED && mMediaPlayer.getCurrentItem() != null) {
								if (mMediaPlayer.getCurrentItem().isProtected()) {
									Date availEnd = license
											.getOfflineStorageEndDate();
									nativeDrmAuthorizationCompleted(availEnd
											.getTime());
								}
							}
						}
					}
				});
	}

	/* Helper method to get the current state. */
	private PlayerState getPlayerState() {
		PlayerState state;
		try {
			// A null player, or one whose getStatus throws, counts as RELEASED; the other methods
			// rely on this to guard player access.
			if (mMediaPlayer == null) {
				state = PlayerState.RELEASED;
			} else {
				state = mMediaPlayer.getStatus();
			}
		} catch (NullPointerException ne) {
			// in the unlikely case that the player has been released by
			// another thread between the != null check and the actual call
			state = PlayerState.RELEASED;
		} catch (IllegalStateException e) {
			state = PlayerState.RELEASED;
		}
		return state;
	}

	@Override
	public void create(Activity activity, int playerFrameInsertionIndex, ViewGroup appLayout) {
		
		mActivity = activity;
		mPlayerFrameInsertionIndex = playerFrameInsertionIndex;
		mAppLayout = appLayout;
		
		// Only fields are stored and native code is told; the player itself is created later by
		// _startPlayer.
		nativeCreate();
	}

	@Override
	public void pause() {
		PlayerState state = getPlayerState();
		if (state != PlayerState.RELEASED) {
			try {
				mMediaPlayer.pause();
			} catch (IllegalStateException ie) {
				Log.d(LOG_TAG, "cannot pause while player is in state: "
						+ state.toString());
				// swallow the exception
			}
		}
	}

	@Override
	public void resume() {
		// Removing and adding the frame again puts it back at its original child index among the
		// layout's children.
		if (mAppLayout != null && mPlayerFrame != null){
			mAppLayout.removeView(mPlayerFrame);
			mAppLayout.addView(mPlayerFrame, mPlayerFrameInsertionIndex);
		}
	}
	
	@Override
	public void destroy() {
		// Only the activity reference is cleared; _endPlayer is what releases the player.
		mActivity = null;
	}
	
	@SuppressWarnings("unused")
	private void _startPlayer() {
		// Player creation adds views, so it runs on the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				createPlayer();
			}
		});
	}

	@SuppressWarnings("unused")
	private void _endPlayer() {
		// The task is cancelled at once on the caller's thread; the rest of teardown waits for the
		// UI thread.
		if (mVideoTimerTask != null) {
			mVideoTimerTask.cancel();
			Log.i(LOG_TAG, "Timer cancelled");
		}
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				PlayerState state = getPlayerState();
				if (state != PlayerState.RELEASED) {
					try {
						destroyPlayer();
					} catch (IllegalStateException ie) {
						Log.d(LOG_TAG,
								"cannot destroy player while it is in state: "
										+ state.toString());
						// swallow the exception
					}
				}
			}
		});
	}

	private void _setGuidKeyString(final String guidKeyString) {
		guidKey = guidKeyString;
	}

	@SuppressWarnings("unused")
	private void _startPlayback(final String url, final String name, final int startTime,
			final int maxBitrate, final boolean playAds, final boolean offline) {
		try {
			// Validate the URL before handing it to the player.
			new URI(url);
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (offline) {
						// In offline mode the literal "?faxs=1" is removed from the URL.
						mVideoURL = url.replace("?faxs=1", "");
					} else {
						mVideoURL = url;
					}
					mEpisodeName = name;
					mOffline = offline;
					mPlayingAds = false;
					Log.i("STARTPLAYBACK", "@url " + mVideoURL);
					Log.i("STARTPLAYBACK", "@time " + startTime);
					Log.i("STARTPLAYBACK", "@bitrate " + maxBitrate);
					Log.i("STARTPLAYBACK", "@name " + name);
					// Keeps the lower of the requested and current caps.
					mUseMaxBitrate = maxBitrate < mUseMaxBitrate ? maxBitrate : mUseMaxBitrate;
					mCurrentBitrate = 0;
					// Seconds become milliseconds, so 90 becomes 90000.
					long startTimeInMS = startTime * 1000;
					prepareMedia(startTimeInMS, playAds);
				}
			});
		} catch (URISyntaxException e) {
			Log.e(LOG_TAG, "_startPlayback(): Invalid video URL: " + e);
			nativeReportVideoPlaybackError("Video Playback Error", "Invalid Video URL");
		}
	}

	private void _setAdVariables(final String guidString, final String bdu,
			final String cmsid, final String iu, final String zoneid) {
		guid = guidString;
		bduName = bdu;
		adsCmsid = cmsid;
		adsIu = iu;
		adsZoneid = zoneid;
	}
	
	private void _setAnalyticsVariables(final String trackingServerString, final String jobIdString, final String publisherString, final String playerNameString, final String channelString) {
		mTrackingServer = trackingServerString;
		mJobId = jobIdString;
		mPublisher = publisherString;
		mPlayerName = playerNameString;
		mChannel = channelString;
	}

	private void _setHeartbeatVariables(final String[] keys, final String[] values){
		// Keys and values pair by index, so values must be at least as long as keys. A repeated
		// key keeps its last value.
		mHeartbeatVariables = new HashMap<String, String>();
		for (int i = 0; i < keys.length; i++){
			mHeartbeatVariables.put(keys[i], values[i]);
		}
	}
	
	@SuppressWarnings("unused")
	private void _resetAnalyticsProvider() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				attachAnalytics();
			}
		});
	}

	@SuppressWarnings("unused")
	private boolean _isPaused() {
		PlayerState state = getPlayerState();
		Log.i(LOG_TAG, "Play/Pause mIsPaused? @" + state);
		// Reads the player's state, not the mIsPaused field.
		return (state == PlayerState.PAUSED);
	}
	
	/** 
	 * Toggles between play and pause.
	 */
	@SuppressWarnings("unused")
	private void _togglePlayPause() {
		// State is read on the caller's thread and checked again on the UI thread, because the
		// player can change or be released in between.
		PlayerState state = getPlayerState();
		Log.i(LOG_TAG, "Play/Pause Toggle @" + state);
		if (state == PlayerState.PAUSED) {
			Log.i(LOG_TAG, "Play/Pause - Calling play()");
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					PlayerState state = getPlayerState();

					if (state != PlayerState.RELEASED) {
						try {
							mMediaPlayer.play();
						} catch (IllegalStateException ie) {
							Log.d(LOG_TAG,
									"cannot play while player is in state: "
											+ state.toString());
							// swallow the exception
						}
					}
				}
			});
		} else if (state == PlayerState.PLAYING) {
			Log.i(LOG_TAG, "Play/Pause - Calling pause()");
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					PlayerState state = getPlayerState();

					if (state != PlayerState.RELEASED) {
						try {
							mMediaPlayer.pause();
						} catch (IllegalStateException ie) {
							Log.d(LOG_TAG,
									"cannot pause while player is in state: "
											+ state.toString());
							// swallow the exception
						}
					}
				}
			});
		} else {
			// States other than PAUSED and PLAYING are only logged.
			Log.i(LOG_TAG, "Play/Pause: Only intended for play <=> pause.");
		}
	}
	
	@SuppressWarnings("unused")
	private void _onPlayPauseToggled(boolean play) {
		PlayerState state = getPlayerState();
		Log.i(LOG_TAG, "Play/Pause " + play + " Toggle @" + state);
		if (play && (state == PlayerState.PAUSED)) {
			Log.i(LOG_TAG, "Play/Pause - Calling play()");
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					PlayerState state = getPlayerState();

					if (state != PlayerState.RELEASED) {
						try {
							mMediaPlayer.play();
						} catch (IllegalStateException ie) {
							Log.d(LOG_TAG,
									"cannot play while player is in state: "
											+ state.toString());
							// swallow the exception
						}
					}
				}
			});
		} else if (play && (state == PlayerState.IDLE)) {
			// Play from IDLE prepares the current URL again from 0 without ads.
			Log.i(LOG_TAG, "Play/Pause - Calling play()");
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					prepareMedia(0, false);
				}
			});
		} else if (!play && (state == PlayerState.PLAYING)) {
			Log.i(LOG_TAG, "Play/Pause - Calling pause()");
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					PlayerState state = getPlayerState();

					if (state != PlayerState.RELEASED) {
						try {
							mMediaPlayer.pause();
						} catch (IllegalStateException ie) {
							Log.d(LOG_TAG,
									"cannot pause while player is in state: "
											+ state.toString());
							// swallow the exception
						}
					}
				}
			});
		}
	}
	
	/**
	 * Sends a click notification to the current Ad through the mediaplayer
	 */
	@SuppressWarnings("unused")
	private void _notifyAdClicked() {
		Log.i(LOG_TAG, "_notifyAdClicked - called");
		// The click goes to the player's view with no state check.
		mMediaPlayer.getView().notifyClick();	
	}

	@SuppressWarnings("unused")
	private void _onSeekStart() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				PlayerState state = getPlayerState();

				// The state is captured only at the first start of a seek. Repeated starts are
				// ignored until onSeekComplete clears mIsSeekingActive.
				if (mIsSeekingActive == false) {
					if (state == PlayerState.PAUSED) {
						// player is already paused, don't call pause()
						mIsPaused = true;
						mIsCompleteBeforeSeek = false;
					} else if (state == PlayerState.COMPLETE) {
						mIsPaused = false;
						mIsCompleteBeforeSeek = true;
					} else {
						mIsPaused = false;
						mIsCompleteBeforeSeek = false;
					}

					mIsSeekingActive = true;
				}
			}
		});
	}

	@SuppressWarnings("unused")
	private void _onSeekEnd(final float time) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i("SEEK", "@seek time " + time);
				PlayerState state = getPlayerState();
				if (state != PlayerState.RELEASED) {
					if (mIsCompleteBeforeSeek == false) {
						try {

							// Seconds become milliseconds, so 12.5 becomes 12500.
							mMediaPlayer.seek((long) (time * 1000));
						} catch (IllegalStateException ie) {
							Log.d(LOG_TAG, "cannot seek while player is in state: "+ state.toString());
							// swallow the exception
						}
						// A direct seek cancels any target left over from a seek after completion.
						mSeekFromEndTime = 0;
					} else {
						try {
							// After completion, the item is reset and prepared again from 0
							// without ads; the requested time is stored for the PREPARED branch to
							// seek to.
							mMediaPlayer.reset();
						} catch (IllegalStateException ie) {
							Log.d(LOG_TAG,
									"cannot reset while player is in state: "
											+ state.toString());
							// swallow the exception
						}
						prepareMedia(0, false);
						mSeekFromEndTime = (long) (time * 1000);
					}
				} else {
					Log.d(LOG_TAG, "cannot seek while player is null");
				}
			}
		});
	}

	@SuppressWarnings("unused")
	private void _onPauseOverlayShown() {
	}

	@SuppressWarnings("unused")
	private void _onPauseOverlayHidden() {
	}

	public void setPlayerRectangle(int x, int y, int w, int h) {
		// Example of the fill-width branch: w=1000 and h=1000 give ratio 1.0. With a stored ratio
		// of 1.777, realw is 1000 and realh is (int)(1000/1.777) = 562, so realy = (1000 - 562) /
		// 2 = 219.
		float requestedAspectRatio = w/(float)h;
		int realw;
		int realh;
		
		// For example, with w=1920, h=1080 and a stored ratio of 1.777, this branch gives
		// realw=1920 and realh=1080, at x=0.
		if (mVideoAspectRatio <= requestedAspectRatio) {
			//Fill Height [letterboxed]
			realw = (int)(h * mVideoAspectRatio);
			realh = h;
		} else{
			//Fill width [pill boxed]
			realw = w;
			realh = (int)(w/mVideoAspectRatio);
		}
		
		// The fitted view is centred in the requested rectangle by splitting the unused width and
		// height equally.
		int realx = x + (w - realw)/2;
		int realy = y + (h - realh)/2;
		
		LayoutParams params = new LayoutParams(realw, realh);
		params.leftMargin = realx;
		params.topMargin = realy;

		// Only the player's view is resized; the frame keeps its own layout.
		if (getPlayerState() != PlayerState.RELEASED) {
			if (mMediaPlayer.getView() != null) {
				mMediaPlayer.getView().setLayoutParams(params);
			}
		}

	}

	/* Native updates */

	private native void nativeOnClosedCaptionsAvailable();

	/**
	 * Expiry is given in milliseconds since the epoch, or 0 for a null license.
	 */
	private native void nativeDrmAuthorizationCompleted(double expires);

	private native void nativeAdStarted(int adIndex, int adCount,
			float duration, String clickURL);

	private native void nativeAdCompleted();

	private native void nativeAdProgress(float timeLeft);

	private native void nativeUpdateVideoFrameSize(int frameWidth,
			int frameHeight);

	private native void nativeUpdateVideoAudioFormat(String audioFormat);

	private native void nativeUpdateVideoTimeToStart(float timeToStart);

	private native void nativeUpdateVideoTimeToLoad(float timeToLoad);

	private native void nativeUpdateVideoBufferTime(float bufferTime);

	private native void nativeUpdateVideoBufferLength(float bufferLength);

	private native void nativeUpdateVideoBufferingTime(float bufferingTime);

	private native void nativeUpdateVideoBitrate(float bitrate);

	private native void nativeUpdateVideoFramerate(float framerate);

	/**
	 * Codes are PlayerStatus ordinals.
	 */
	private native void nativePostVideoMessageEvent(int messageCode);

	private native void nativeSetTotalAdsDuration(float duration);

	private native void nativeUpdateVideoTime(float time);

	private native void nativeReportVideoPlaybackError(String code,
			String description);

	private native void nativeAdBreakCompleted();

	private native void nativeAdBreakStarted();

	private native void nativeCreate();

	/* TimerTasks go here */
	private VideoTimerTask mVideoTimerTask;

	/**
	 * Runs on the Timer's thread, not the UI thread, every 500 ms while playing.
	 */
	private class VideoTimerTask extends TimerTask {

		public void run() {
			MediaPlayerItem currentPlayerItem = null;
			try {
				if (mMediaPlayer != null) {
					currentPlayerItem = mMediaPlayer.getCurrentItem();
				}
				// With no current item the tick returns without sending updates.
				if (currentPlayerItem == null) {
					Log.d(LOG_TAG,
							"TimerTask cannot retreive current item");
					return;
				}
			} catch (IllegalStateException ie) {
				/* This may be thrown if playback crashes due to some error */
				Log.d(LOG_TAG, "TimerTask cannot retreive current item");
			}

			// If getCurrentItem threw, the item stays null and this tick sends nothing.
			if (mMediaPlayer != null && currentPlayerItem != null) {
				PlaybackInformation playbackInfo = mMediaQosProvider
						.getPlaybackInformation();

				long bps = playbackInfo.getBitrate();
				// Dividing by 1024 turns 2048000 bps into 2000.0.
				float kbps = (float) bps / 1024;

				final float framerate = playbackInfo.getFrameRate();
				final long bufferingTime = playbackInfo.getBufferingTime();
				final long bufferLength = playbackInfo.getBufferLength();
				final long bufferTime = playbackInfo.getBufferTime();
				final long timeToLoad = playbackInfo.getTimeToLoad();
				final long timeToStart = playbackInfo.getTimeToStart();
				AudioTrack audioTrack = currentPlayerItem
						.getSelectedAudioTrack();

				final long currentTime = mMediaPlayer.getCurrentTime();

				nativeUpdateVideoFramerate(framerate);
				nativeUpdateVideoBitrate(kbps);
				// Durations in milliseconds are sent as seconds.
				nativeUpdateVideoBufferingTime(bufferingTime / 1000.f);
				nativeUpdateVideoBufferLength(bufferLength / 1000.f);
				nativeUpdateVideoBufferTime(bufferTime / 1000.f);
				nativeUpdateVideoTimeToLoad(timeToLoad / 1000.f);
				nativeUpdateVideoTimeToStart(timeToStart / 1000.f);
				nativeUpdateVideoAudioFormat(audioTrack.toString());
				nativeUpdateVideoTime(currentTime / 1000.0f);

				// Only logged, and only when the bitrate changes from the last tick.
				if (mCurrentBitrate != bps) {
					mCurrentBitrate = bps;
					Log.i(LOG_TAG, "Switched bitrate to " + mCurrentBitrate);
				}
			}

		}

	}

}
