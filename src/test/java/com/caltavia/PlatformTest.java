/*
 * Each test calls a bridge the way the engine would and checks the engine calls that result.
 * host.engine captures them as text, and the test compares them as substrings or as lines filtered
 * through AppHost.lines. Tests that need the engine activity replace the unstarted host with
 * AppHost.start(), while the others use the unstarted host only to capture output. Static bridge
 * state, such as the secure storage name, is put back before the test ends so that later tests see
 * it unchanged.
 */
package com.caltavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnevel.uswish.platform.CYISecureStorageBridge;
import com.ixnevel.uswish.platform.CYITelephonyInformationBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The platform bridges that the engine calls: volume, web view, storage, telephony, expansion files. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * The field is not final because some tests swap in a started host; tearDown finishes
     * whichever host is held at that point.
     */
    private AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.finish();
    }

    @Test
    public void volumeChangesReachTheEngineWhileResumed() throws Exception {
        host = AppHost.start();
        Context app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0); // of 15
        Intent change = new Intent("android.media.VOLUME_CHANGED_ACTION");
        String out = host.engine(() -> { app.sendBroadcast(change); return null; });
        // The volume goes to the engine as a fraction of the maximum: 3 of 15 gives 0.2.
        assertTrue(out, out.contains("CYIAudioVolumeBridge.nativeVolumeChanged(0.2)"));

        host.main.pause();
        // While paused, the same broadcast brings no volume call, so volume changes reach the
        // engine only while the activity is resumed.
        assertFalse(host.engine(() -> { app.sendBroadcast(change); return null; }).contains("nativeVolumeChanged"));
        host.main.resume();
    }

    @Test
    public void webViewLoadsOverTheEngineAndReportsItsPages() throws Exception {
        host = AppHost.start();
        // The activity's mWebView is the bridge; the bridge's own mWebView field, read by
        // reflection, is the WebView itself.
        Object bridge = host.activity.mWebView;
        WebView web = (WebView) AppHost.field(bridge, "mWebView");
        ViewGroup layout = host.activity.getMainLayout();
        host.engine(() -> AppHost.call(bridge, "_startWebView"));
        // The last child index means the WebView is placed above every other view of the main
        // layout.
        assertEquals(layout.getChildCount() - 1, layout.indexOfChild(web));
        assertEquals(View.VISIBLE, web.getVisibility());

        host.engine(() -> AppHost.call(bridge, "_loadUrl", "https://pages.example/a"));
        assertEquals("https://pages.example/a", shadowOf(web).getLastLoadedUrl());
        host.engine(() -> AppHost.call(bridge, "_loadHtml", "<p>hi</p>"));
        assertEquals("<p>hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = "https://pages.example/b";
        String out = host.engine(() -> {
            client.onPageStarted(web, url, null);
            client.onPageFinished(web, url);
            client.onPageFinished(web, url);
            client.onReceivedError(web, -2, "lookup", url);
            return null;
        });
        String last = "CYIWebView.nativeSetLastRequestUrl(" + url + ")\n";
        String event = "CYIWebView.nativePostWebViewMessageEvent(";
        // Each page callback sends the last request URL and then an event: 0 for started, 1 for
        // finished and 2 for an error. Only three events appear for four callbacks, so the
        // repeated onPageFinished for the same URL adds nothing.
        assertEquals(last + event + "0)\n" + last + event + "1)\n" + last + event + "2)\n", AppHost.lines(out, "CYIWebView."));

        // A mailto link is handed to another activity with the link as its data, and returning
        // true keeps it out of the WebView; an https link returns false and stays in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:someone@example.com"));
        assertEquals("mailto:someone@example.com", shadowOf(host.activity.getApplication()).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, url));

        host.engine(() -> AppHost.call(bridge, "_hideWebView"));
        assertEquals(View.GONE, web.getVisibility());
        host.engine(() -> AppHost.call(bridge, "_showWebView"));
        assertEquals(View.VISIBLE, web.getVisibility());

        // A cookie is set first so that hasCookies can show that _clearData removed it.
        CookieManager.getInstance().setCookie("https://pages.example", "k=v");
        host.engine(() -> AppHost.call(bridge, "_clearData"));
        assertFalse(CookieManager.getInstance().hasCookies());
        assertTrue(shadowOf(web).wasClearCacheCalled());

        host.engine(() -> AppHost.call(bridge, "_stopWebView"));
        // -1 means _stopWebView took the WebView out of the layout.
        assertEquals(-1, layout.indexOfChild(web));
    }

    @Test
    public void secureStorageKeepsValuesUnderItsCurrentName() {
        Context app = RuntimeEnvironment.getApplication();
        CYISecureStorageBridge.storeValue("token", "abc", app);
        assertEquals("abc", CYISecureStorageBridge.retrieveValue("token", app));
        assertNull(CYISecureStorageBridge.retrieveValue("missing", app));
        CYISecureStorageBridge.removeValue("token", app);
        assertNull(CYISecureStorageBridge.retrieveValue("token", app));

        CYISecureStorageBridge.storeValue("token", "abc", app);
        // The storage name is static bridge state. Under another name the token stored above is
        // not found, and the finally block restores the name used before, so the token is found
        // again and later tests are unaffected.
        CYISecureStorageBridge.setName("other_settings");
        try {
            assertNull(CYISecureStorageBridge.retrieveValue("token", app));
        } finally {
            CYISecureStorageBridge.setName("app_setting");
        }
        assertEquals("abc", CYISecureStorageBridge.retrieveValue("token", app));
    }

    @Test
    public void callStatesReachTheEngineFromThreadsWithAndWithoutALooper() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        String call = "CYITelephonyInformationBridge.nativeCallStateChanged(";
        String out = host.engine(() -> {
            CYITelephonyInformationBridge._startCallStateListener(app);
            // The engine's numbering differs from TelephonyManager's: ringing is sent as 0,
            // off-hook as 1 and idle as 2, as the expected lines below show.
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
            CYITelephonyInformationBridge._stopCallStateListener(app);
            // After stopping, this ringing state brings no call, so the expected output holds only
            // four lines.
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
            return null;
        });
        // Listening reports the current state (idle) at once
        assertEquals(call + "2)\n" + call + "0)\n" + call + "1)\n" + call + "2)\n", AppHost.lines(out, call));

        // A plain executor thread has no Looper; Future.get waits until the listener is registered
        // there before the state changes.
        ExecutorService noLooper = Executors.newSingleThreadExecutor();
        out = host.engine(() -> {
            noLooper.submit(() -> CYITelephonyInformationBridge._startCallStateListener(app)).get();
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
            Thread.sleep(500); // the listener's own looper thread reports it
            return noLooper.submit(() -> CYITelephonyInformationBridge._stopCallStateListener(app)).get();
        });
        // The executor is shut down after the engine block so its thread does not outlive the
        // test.
        noLooper.shutdown();
        assertTrue(out, out.contains(call + "0)"));
    }

    @Test
    public void callStatesReachTheEngineAfterTheListenerIsStoppedAndStartedAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ExecutorService noLooper = Executors.newSingleThreadExecutor();
        String out = host.engine(() -> {
            // The listener is started, stopped and started again on the same looperless thread;
            // the last start must leave a listener that still delivers.
            noLooper.submit(() -> CYITelephonyInformationBridge._startCallStateListener(app)).get();
            noLooper.submit(() -> CYITelephonyInformationBridge._stopCallStateListener(app)).get();
            noLooper.submit(() -> CYITelephonyInformationBridge._startCallStateListener(app)).get();
            // As the telephony registry delivers it: through the listener's callback, onto its looper
            shadowOf(telephony).getListener().callback.onLegacyCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
            // This gives the listener's looper thread time to call the engine before the listener
            // is stopped.
            Thread.sleep(500);
            return noLooper.submit(() -> CYITelephonyInformationBridge._stopCallStateListener(app)).get();
        });
        noLooper.shutdown();
        assertTrue(out, out.contains("CYITelephonyInformationBridge.nativeCallStateChanged(0)"));
    }

    @Test
    public void expansionFilesAreExtractedIntoTheVersionsAssets() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Fresh temporary folders serve as internal and external storage. The archive goes at
        // Android/obb/<package>/main.1.<package>.obb under the external one, where the extraction
        // finds it.
        File internal = Files.createTempDirectory("internal").toFile();
        File external = Files.createTempDirectory("external").toFile();
        File obb = new File(external, "Android/obb/com.caltavia");
        obb.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(obb, "main.1.com.caltavia.obb")))) {
            for (String name : new String[] { "assets/", "assets/img/", "assets/img/a.png", "assets/snd/s.ogg", "data/",
                    "data/b.txt", "../outside.txt" }) {
                // Each entry's content is its own name, so a file read back shows which entry it
                // came from; directory entries and a ../ entry are included as well.
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
            }
        }

        // The version argument names the folder that entries under assets/ are placed into.
        OriginActivity.extractExpansionFiles(internal.getPath(), external.getPath(), "com.caltavia", "1.0");

        // The assets/ prefix becomes assets/1.0/, while entries outside assets, such as
        // data/b.txt, keep their path.
        assertEquals("assets/img/a.png", new String(Files.readAllBytes(new File(internal, "assets/1.0/img/a.png").toPath())));
        // No entry made the sound folder
        assertEquals("assets/snd/s.ogg", new String(Files.readAllBytes(new File(internal, "assets/1.0/snd/s.ogg").toPath())));
        assertEquals("data/b.txt", new String(Files.readAllBytes(new File(internal, "data/b.txt").toPath())));
        // The entry starting with ../ is not written next to the internal folder.
        assertFalse(new File(internal.getParentFile(), "outside.txt").exists());

        File empty = Files.createTempDirectory("internal").toFile();
        // With no expansion file under the external path, nothing at all is created in the
        // internal folder.
        OriginActivity.extractExpansionFiles(empty.getPath(), empty.getPath() + "/none", "com.caltavia", "1.0");
        assertEquals(0, empty.list().length);
    }
}
