/*
 * Each test starts the host with the engine activity and calls the player in the activity's
 * mPlayer field by method name, as the engine's JNI calls would (act). Media, ad and licence
 * events are raised through hooks on the DefaultMediaPlayer held in the player's mMediaPlayer
 * field (signal). The resulting engine calls come back as text. States posted through
 * nativePostVideoMessageEvent are parsed into ordered integer lists, and other calls are matched
 * as substrings or filtered lines. Position reports come from a timer on another thread after the
 * call returns, so assertTicks waits for them on a captured System.out.
 */
package com.caltavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adobe.ave.drm.DRMAuthenticationMethod;
import com.adobe.ave.drm.DRMManager;
import com.adobe.ave.drm.DRMMetadata;
import com.adobe.ave.drm.DRMPolicy;
import com.adobe.mediacore.DRMMetadataInfo;
import com.adobe.mediacore.DefaultMediaPlayer;
import com.adobe.mediacore.MediaPlayer.PlayerState;
import com.adobe.mediacore.MediaPlayer.Visibility;
import com.adobe.mediacore.MediaPlayerItem;
import com.adobe.mediacore.MediaPlayerNotification;
import com.adobe.mediacore.info.ClosedCaptionsTrack;
import com.adobe.mediacore.metadata.AuditudeSettings;
import com.adobe.mediacore.metadata.DefaultMetadataKeys;
import com.adobe.mediacore.metadata.MetadataNode;
import com.adobe.mediacore.timeline.advertising.Ad;
import com.adobe.mediacore.timeline.advertising.AdBreak;
import com.adobe.mediacore.timeline.advertising.AdClick;
import com.adobe.mediacore.videoanalytics.VideoAnalyticsMetadata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The video player as the engine drives it (JNI calls on OriginActivity.mPlayer), with what only
 * media, an ad server or a licence server would bring coming from the TVSDK stand-in's hooks.
 * A test that leaves a player playing ends it, as the engine does.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {
    /**
     * This is the prefix of every player call the engine receives; states, calls and assertTicks
     * all match on it.
     */
    private static final String P = "CYIAdobePrimetimePlayer.";
    private static final String URL = "https://cdn.test/episode.m3u8";

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // A new started host is made for each test, so no player state carries over.
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.finish();
    }

    @Test
    public void playerFrameIsAtIndexZeroUntilTheEnd() throws Exception {
        act("_startPlayer");
        ViewGroup layout = host.activity.getMainLayout();
        ViewGroup frame = (ViewGroup) layout.getChildAt(0);
        assertSame(AppHost.field(player(), "mPlayerFrame"), frame);
        // The player frame sits at index 0 of the main layout and holds the media view as its
        // first child.
        assertSame(media().getView(), frame.getChildAt(0));

        act("_setClosedCaption", true); // brings the frame to the front
        assertEquals(layout.getChildCount() - 1, layout.indexOfChild(frame));
        // Pausing and resuming puts the frame back at index 0 after the caption call had moved it
        // to the front.
        host.main.pause().resume();
        assertSame(frame, layout.getChildAt(0));

        act("_endPlayer");
        assertEquals(PlayerState.RELEASED, media().getStatus());
        // Ending releases the media player, removes the frame and empties it.
        assertEquals(-1, layout.indexOfChild(frame));
        assertEquals(0, frame.getChildCount());
    }

    @Test
    public void playbackLoadsPreparesPlaysAndReportsPosition() throws Exception {
        // The start of 90 is in seconds and becomes 90000 ms on the media player; the ?faxs=1
        // query is not kept in the resource URL.
        String out = startPlayback(URL + "?faxs=1", 90, 3000000, false, true);
        MediaPlayerItem item = media().getCurrentItem();
        assertEquals(URL, item.getResource().getUrl());
        assertEquals(90000, media().getCurrentTime());
        // These are the state numbers posted while loading and starting, in this order.
        assertEquals(Arrays.asList(1, 2, 3, 4, 7, 5), states(out));
        assertTrue(out, out.contains(P + "nativeSetTotalAdsDuration(0)"));
        assertTicks("nativeUpdateVideoTime(90)", "nativeUpdateVideoBitrate(0)", "nativeUpdateVideoBufferTime(0)",
                "nativeUpdateVideoBufferLength(0)", "nativeUpdateVideoAudioFormat(AAC)");

        // A URL with a space is rejected before loading: an error is reported, no state is posted
        // and the previous item stays current.
        out = act("_startPlayback", "https://cdn.test/bad url", "Bad", 0, 3000000, false, false);
        assertTrue(out, out.contains(P + "nativeReportVideoPlaybackError(Video Playback Error, Invalid Video URL)"));
        assertEquals(Arrays.asList(), states(out));
        assertSame(item, media().getCurrentItem());
        act("_endPlayer");
    }

    @Test
    public void playAndPauseToggleThePlayer() throws Exception {
        startPlayback(URL, 90, 3000000, true, false);
        assertEquals(false, AppHost.call(player(), "_isPaused"));
        // Pausing posts 8 and playing posts 7.
        assertEquals(Arrays.asList(8), states(act("_togglePlayPause")));
        assertEquals(true, AppHost.call(player(), "_isPaused"));
        assertEquals(Arrays.asList(7), states(act("_togglePlayPause")));
        // _onPlayPauseToggled takes the wanted playing state: false pauses (8) and true plays (7).
        assertEquals(Arrays.asList(8), states(act("_onPlayPauseToggled", false)));
        assertEquals(Arrays.asList(7), states(act("_onPlayPauseToggled", true)));
        assertEquals(false, AppHost.call(player(), "_isPaused"));

        act("_endPlayer");
        act("_startPlayer");
        assertEquals(PlayerState.IDLE, media().getStatus());
        // Playing an idle player that was ended replays the last URL with the full loading
        // sequence. It starts from time 0 rather than the earlier 90 s and drops the ad metadata
        // requested before.
        assertEquals(Arrays.asList(1, 2, 3, 4, 7, 5), states(act("_onPlayPauseToggled", true)));
        MediaPlayerItem item = media().getCurrentItem();
        assertEquals(URL, item.getResource().getUrl());
        assertFalse(item.getResource().getMetadata().containsKey(DefaultMetadataKeys.AUDITUDE_METADATA_KEY.getValue()));
        assertEquals(0, media().getCurrentTime());
        act("_endPlayer");
    }

    @Test
    public void seekGoesToTheTimeAlsoAfterTheEnd() throws Exception {
        startPlayback(URL, 0, 3000000, false, false);
        act("_onSeekStart");
        // The seek end takes seconds, so 12.7 becomes 12700 ms, posting 9 then 10.
        assertEquals(Arrays.asList(9, 10), states(act("_onSeekEnd", 12.7f)));
        assertEquals(12700, media().getCurrentTime());

        MediaPlayerItem ended = media().getCurrentItem();
        // End of media posts 6.
        assertEquals(Arrays.asList(6), states(signal(DefaultMediaPlayer::signalEndOfMedia)));
        act("_onSeekStart");
        // Seeking after the end first loads a new item for the same URL (0, 1, 2, 3, 7, 5) and
        // then seeks (9, 10).
        assertEquals(Arrays.asList(0, 1, 2, 3, 7, 5, 9, 10), states(act("_onSeekEnd", 12.7f)));
        assertNotSame(ended, media().getCurrentItem());
        assertEquals(URL, media().getCurrentItem().getResource().getUrl());
        assertEquals(12700, media().getCurrentTime());
        assertTicks("nativeUpdateVideoTime(12.7)");
        act("_endPlayer");
    }

    @Test
    public void closedCaptionsShowTheDefaultTrackOrHide() throws Exception {
        startPlayback(URL, 0, 3000000, false, false);
        MediaPlayerItem item = media().getCurrentItem();
        ClosedCaptionsTrack english = new ClosedCaptionsTrack("English", true);
        // The default English track is second, so turning captions on picks the default track
        // rather than the first one.
        item.setClosedCaptionsTracks(Arrays.asList(new ClosedCaptionsTrack("Spanish", false), english));

        act("_setClosedCaption", true);
        assertSame(english, item.getSelectedClosedCaptionsTrack());
        assertEquals(Visibility.VISIBLE, media().getCCVisibility());
        act("_setClosedCaption", false);
        assertEquals(Visibility.INVISIBLE, media().getCCVisibility());
        act("_endPlayer");
    }

    @Test
    public void videoRectangleFitsTheVideoCentred() throws Exception {
        act("_startPlayer");
        String out = signal(m -> m.signalSizeAvailable(1920, 1080));
        assertTrue(out, out.contains(P + "nativeUpdateVideoFrameSize(1920, 1080)"));
        assertEquals("1920x1080 at 0,0", rectangle(0, 0, 1920, 1080));
        // The video keeps its 1920:1080 shape inside the rectangle. A width of 1000 gives 1000 *
        // 1080 / 1920 = 562.5, kept as 562, and a top margin of (1000 - 562) / 2 = 219 centres it.
        assertEquals("1000x562 at 0,219", rectangle(0, 0, 1000, 1000));
    }

    @Test
    public void adsCarryTheAdSettingsAndReachTheEngine() throws Exception {
        // These are set before playback so they are written into the item's ad metadata;
        // _setGuidKeyString names the targeting key that carries the guid.
        AppHost.call(player(), "_setAdVariables", "guid-42", "MyBDU", "cms-7", "/123/app", "zone-9");
        AppHost.call(player(), "_setGuidKeyString", "vguid");
        startPlayback(URL, 0, 5000000, true, false);
        MetadataNode metadata = (MetadataNode) media().getCurrentItem().getResource().getMetadata();
        AuditudeSettings auditude = (AuditudeSettings) metadata.getNode(
                DefaultMetadataKeys.AUDITUDE_METADATA_KEY.getValue());
        assertEquals("zone-9", auditude.getZoneId());
        MetadataNode targeting = auditude.getTargetingParameters();
        assertEquals("guid-42", targeting.getValue("vguid"));
        assertEquals("cms-7", targeting.getValue("cmsid"));
        assertEquals("/123/app", targeting.getValue("iu"));
        // The BDU value goes inside cust_params URL-encoded, so bdu=MyBDU becomes bdu%3DMyBDU.
        assertTrue(targeting.getValue("cust_params").contains("bdu%3DMyBDU"));
        assertTrue(auditude.getUserAgent(), auditude.getUserAgent().endsWith(" Origin App/1.0"));
        // A requested maximum of 5000000 still gives an ABR maximum of 3000000.
        assertEquals(3000000, media().getABRControlParameters().getMaxBitRate());

        AdBreak adBreak = new AdBreak(Arrays.asList(new Ad(1, 30000, new AdClick("https://ads.test/1")),
                new Ad(2, 15000, new AdClick("https://ads.test/2"))));
        // Each ad reports its zero-based index, the ad count, its duration in ms and its click
        // URL, followed by one progress call in seconds, here half the duration: 30000 ms gives 15
        // and 15000 ms gives 7.5.
        assertEquals(Arrays.asList("nativeAdBreakStarted()", "nativeAdStarted(0, 2, 30000, https://ads.test/1)",
                "nativeAdProgress(15)", "nativeAdCompleted()", "nativeAdStarted(1, 2, 15000, https://ads.test/2)",
                "nativeAdProgress(7.5)", "nativeAdCompleted()", "nativeAdBreakCompleted()"),
                calls(signal(m -> m.signalAdBreak(adBreak)), "nativeAd"));

        act("_togglePlayPause");
        // Resuming after the pause reports the total ad time in seconds: 30000 + 15000 ms gives
        // 45.
        String out = act("_togglePlayPause");
        assertTrue(out, out.contains(P + "nativeSetTotalAdsDuration(45)"));
        // 500000 bps / 1024 = 488.28125, printed as 488.281.
        assertTicks("nativeUpdateVideoBitrate(488.281)"); // the initial ABR bitrate, 500000 bps
        act("_endPlayer");
    }

    @Test
    public void analyticsVariablesGoIntoTheItemsMetadata() throws Exception {
        AppHost.call(player(), "_setAnalyticsVariables", "metrics.test", "job-1", "pub-1", "Origin Player", "chan-1");
        // Keys and values are paired by index into the heartbeat map.
        AppHost.call(player(), "_setHeartbeatVariables", new String[] { "show", "season" },
                new String[] { "Origin", "2" });
        startPlayback(URL, 0, 3000000, false, false);
        MetadataNode metadata = (MetadataNode) media().getCurrentItem().getResource().getMetadata();
        VideoAnalyticsMetadata analytics = (VideoAnalyticsMetadata) metadata.getNode(
                DefaultMetadataKeys.VIDEO_ANALYTICS_METADATA_KEY.getValue());
        assertEquals("metrics.test", analytics.getTrackingServer());
        assertEquals("pub-1", analytics.getPublisher());
        assertEquals("chan-1", analytics.getChannel());
        assertEquals("Origin Player", analytics.getPlayerName());
        assertEquals("Episode 1", analytics.getVideoName());
        Map<String, String> heartbeat = new HashMap<>();
        heartbeat.put("show", "Origin");
        heartbeat.put("season", "2");
        assertEquals(heartbeat, analytics.getVideoMetadataBlock().call());

        Object provider = AppHost.field(player(), "mVideoAnalyticsProvider");
        // The reset builds a new provider bound to the current media player and unbinds the old
        // one, whose player field becomes null.
        act("_resetAnalyticsProvider");
        Object fresh = AppHost.field(player(), "mVideoAnalyticsProvider");
        assertNotSame(provider, fresh);
        assertSame(media(), AppHost.field(fresh, "player"));
        assertNull(AppHost.field(provider, "player"));
        act("_endPlayer");
    }

    @Test
    public void drmMetadataSetsTheTokenAndAsksForALicence() throws Exception {
        startPlayback(URL, 0, 3000000, false, false);
        DRMMetadataInfo info = new DRMMetadataInfo(
                new DRMMetadata(new DRMPolicy(DRMAuthenticationMethod.ANONYMOUS, "drm.test")));
        String error = P + "nativeReportVideoPlaybackError(";
        String out = signal(m -> m.signalDRMMetadata(info));
        // Without a token, the DRM metadata fails authentication.
        assertTrue(out, out.contains(error + "Unable to perform DRM Authentication, Invalid Token)"));

        AppHost.call(player(), "_setDrmToken", "token-1");
        out = signal(m -> m.signalDRMMetadata(info));
        // With a token, online playback fails with the no-licence-server code, and offline
        // playback (last argument true) fails with the no-stored-licence code; both print the code
        // followed by 0x0.
        assertTrue(out, out.contains(error + "Loading DRM License Failed, " + DRMManager.NO_LICENSE_SERVER + " 0x0)"));
        act("_startPlayback", URL, "Episode 1", 0, 3000000, false, true);
        out = signal(m -> m.signalDRMMetadata(info));
        assertTrue(out, out.contains(error + "Loading DRM License Failed, " + DRMManager.NO_STORED_LICENSE + " 0x0)"));
        act("_endPlayer");
    }

    @Test
    public void errorStateReportsTheNotification() throws Exception {
        act("_startPlayer");
        String out = signal(m -> m.signalError(
                new MediaPlayerNotification(new MediaPlayerNotification.Code(3300), "Network unreachable")));
        // An error posts state 13 and reports the notification's code and message.
        assertEquals(Arrays.asList(13), states(out));
        assertTrue(out, out.contains(P + "nativeReportVideoPlaybackError(3300, Network unreachable)"));
        out = signal(m -> m.signalError(null));
        // A null notification is reported as code 0 with an empty message.
        assertTrue(out, out.contains(P + "nativeReportVideoPlaybackError(0, )"));
    }

    private Object player() {
        return host.activity.mPlayer;
    }

    private DefaultMediaPlayer media() throws Exception {
        // The media player is read again on each call rather than kept in a field.
        return (DefaultMediaPlayer) AppHost.field(player(), "mMediaPlayer");
    }

    /** The engine calls the player; returns what reached the engine. */
    private String act(String method, Object... args) throws Exception {
        Object player = player();
        return host.engine(() -> AppHost.call(player, method, args));
    }

    /** The media, an ad server or a licence server acts through the stand-in's hooks. */
    private String signal(Consumer<DefaultMediaPlayer> hook) throws Exception {
        DefaultMediaPlayer media = media();
        return host.engine(() -> {
            hook.accept(media);
            return null;
        });
    }

    private String startPlayback(String url, int start, int maxBitrate, boolean ads, boolean offline)
            throws Exception {
        act("_startPlayer");
        // The title is fixed as Episode 1, which the analytics test reads back as the video name.
        return act("_startPlayback", url, "Episode 1", start, maxBitrate, ads, offline);
    }

    /** The 500 ms position timer (on its own thread) reports the expected calls. */
    private void assertTicks(String... expected) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream lines = new ByteArrayOutputStream();
        // The timer thread prints after host.engine has returned, so System.out itself is swapped
        // for an autoflushing buffer for the wait.
        System.setOut(new PrintStream(lines, true));
        try {
            // AppHost.until retries this check; its AssertionError is replaced by one whose
            // message shows the captured lines.
            AppHost.until(() -> Arrays.stream(expected).allMatch(call -> lines.toString().contains(P + call)));
        } catch (AssertionError e) {
            throw new AssertionError("no " + Arrays.toString(expected) + " in:\n" + lines);
        } finally {
            // System.out is restored even on failure so that later output reaches the console.
            System.setOut(out);
        }
    }

    private String rectangle(int x, int y, int w, int h) throws Exception {
        act("_setVideoRectangle", x, y, w, h);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) media().getView().getLayoutParams();
        // Reads back the layout params given to the media view, as width x height at left,top.
        return p.width + "x" + p.height + " at " + p.leftMargin + "," + p.topMargin;
    }

    /** The player states posted to the engine, in order. */
    private static List<Integer> states(String out) {
        List<Integer> states = new ArrayList<>();
        // Captures the number inside each nativePostVideoMessageEvent(...) call, in output order.
        Matcher m = Pattern.compile(Pattern.quote(P) + "nativePostVideoMessageEvent\\((\\d+)\\)").matcher(out);
        while (m.find()) {
            states.add(Integer.parseInt(m.group(1)));
        }
        return states;
    }

    /** The engine's lines for the methods starting with the prefix, without the class. */
    private static List<String> calls(String out, String prefix) {
        List<String> calls = new ArrayList<>();
        for (String line : out.split("\n")) {
            if (line.startsWith(P + prefix)) {
                // trim drops trailing whitespace, such as a carriage return, before the class
                // prefix is cut off.
                calls.add(line.trim().substring(P.length()));
            }
        }
        return calls;
    }
}
