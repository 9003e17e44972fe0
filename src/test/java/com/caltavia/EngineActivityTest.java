/*
 * Checks how the engine activity passes lifecycle, memory, saved-state and surface events to the
 * engine, launching it through AppHost as the system would and reading the calls the engine
 * prints. Tests that need a running app replace the host field with AppHost.start(); the others
 * step through boot, launch and surface themselves. tearDown ends the activity unless a test has
 * already destroyed it.
 */
package com.caltavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;

import com.ixnevel.uswish.CYISurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class EngineActivityTest {
    /**
     * A bare host, so that tests can drive the launch steps one by one; its finish does nothing
     * while main is still null.
     */
    private AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.finish();
    }

    @Test
    public void lifecycleReachesTheEngine() throws Exception {
        host.boot();
        // Launch and surface run inside the capture so that the creation calls are recorded.
        String out = host.engine(() -> {
            host.launchMain(null);
            host.giveSurface();
            return null;
        });
        // On a fresh launch the engine's start call gets a null saved state as its last argument;
        // = true is its printed result.
        assertTrue(out.contains(", 35, 1.0, assets, null) = true"));
        for (String call : new String[] { "CYIAdobePrimetimePlayer.nativeCreate()", "OriginActivity.nativeOnCreate()",
                "CYIActivity.nativeOnStart()", "CYIActivity.nativeOnResume()", "OriginActivity.nativeOnResume()",
                "CYIActivity.nativeSurfaceCreated(surface, ", "CYIActivity.nativeSurfaceChanged(surface, 1, 1920, 1080, " }) {
            // contains rather than equals, since other engine lines come in between; the message
            // names the missing call.
            assertTrue(call, out.contains(call));
        }

        // Filled by saveInstanceState below and handed to the relaunch, so that the engine's saved
        // value comes back to it.
        Bundle saved = new Bundle();
        out = host.engine(() -> {
            // onLowMemory reaches the engine as 80, the value of TRIM_MEMORY_COMPLETE, and the
            // trim level passes as it is, 10 for TRIM_MEMORY_RUNNING_LOW.
            host.activity.onLowMemory();
            host.activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
            host.main.saveInstanceState(saved);
            host.activity.surfaceDestroyed(host.holder);
            host.main.pause().stop().destroy();
            return null;
        });
        for (String call : new String[] { "CYIActivity.nativeOnLowMemory(80)", "CYIActivity.nativeOnLowMemory(10)",
                "CYIActivity.nativeOnSaveInstanceState() = 5", "CYIActivity.nativeSurfaceDestroyed()",
                "OriginActivity.nativeOnPause()", "CYIActivity.nativeOnPause()", "CYIActivity.nativeOnStop()",
                "CYIActivity.nativeOnDestroy()" }) {
            assertTrue(call, out.contains(call));
        }

        out = host.engine(() -> { host.launchMain(saved); host.giveSurface(); return null; });
        // The relaunch hands the engine's saved value 5 back as the last start argument.
        assertTrue(out.contains(", 35, 1.0, assets, 5) = true"));
    }

    @Test
    public void frameLoopRunsWhileASurfaceExistsAndStopsAtStop() throws Exception {
        host = AppHost.start();
        // With a surface up, at least one frame runs within 100 ms.
        assertTrue(host.engine(() -> { AppHost.runFor(100); return null; }).contains("CYIActivity.nativeUpdate(true)"));
        // One loop, though both the start and the surface start it: six runs of the main looper
        // and the engine queue give six frames, and a seventh at most that was under way
        String frames = AppHost.lines(host.engine(() -> { host.settle(); return null; }), "CYIActivity.nativeUpdate(true)");
        // More than seven frames would mean two loops, each posting a frame per run.
        assertTrue(frames, frames.split("\n").length <= 7);

        // Destroy is left until after the check, so an empty capture shows that stop alone ended
        // the loop.
        host.main.pause().stop();
        assertFalse(host.engine(() -> { AppHost.runFor(100); return null; }).contains("nativeUpdate"));
        host.main.destroy();
    }

    @Test
    public void engineQueueWaitEndsWhenTheSurfaceThreadDrainsTheQueueBeforeTheCallerWaits() throws Exception {
        host = AppHost.start();
        host.settle();
        // Static lock that the surface thread signals once the engine queue is empty.
        Field empty = CYISurfaceView.class.getDeclaredField("mNotifyEmpty");
        empty.setAccessible(true);
        // onTrimMemory posts to the engine queue and waits for it to drain, so it runs on its own
        // thread rather than the test thread.
        Thread caller = new Thread(() -> host.activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW));
        // The caller is held before its wait while the surface thread runs what it posted
        synchronized (empty.get(null)) {
            caller.start();
            // BLOCKED shows that the caller has stopped at the lock this thread holds.
            while (caller.getState() != Thread.State.BLOCKED) {
                Thread.sleep(1);
            }
            // The extra 50 ms lets the surface thread run the posted work while the caller is
            // still held.
            Thread.sleep(50);
        }
        // A caller still alive after 2 s would mean its wait never saw the queue drained.
        caller.join(2000);
        assertFalse(caller.isAlive());
    }

    @Test
    public void bootIndicatorCoversTheEngineUntilItsSurfaceIsUp() throws Exception {
        host.boot();
        host.launchMain(null);
        ViewGroup layout = host.activity.getMainLayout();
        View indicator = layout.findViewById(R.id.boot_layout);
        // A higher child index draws on top, so the indicator covers the surface view.
        assertTrue(layout.indexOfChild(indicator) > layout.indexOfChild(host.activity.getSurfaceView()));
        // The indicator spins while it is shown.
        assertTrue(indicator.findViewById(R.id.activity_indicator).getAnimation() instanceof RotateAnimation);

        host.giveSurface();
        host.waitForBootIndicator(false);

        // A pause removes an indicator that has not faded yet
        host.main.pause().stop().destroy();
        host.launchMain(null);
        host.giveSurface();
        // Pausing right after the surface is given, before any fade has run, must still remove the
        // indicator.
        host.main.pause();
        assertNull(host.activity.getMainLayout().findViewById(R.id.boot_layout));
        host.main.stop().destroy();
    }

    @Test
    public void resumeAndPauseReachTheAnalytics() throws Exception {
        host = AppHost.start();
        // Reflection reads the Adobe Mobile lifecycle's background flag and the comScore
        // foreground flag, so the test sees both SDKs follow the activity's resume and pause.
        Class<?> lifecycle = Class.forName("com.adobe.mobile.Lifecycle");
        Method inBackground = lifecycle.getDeclaredMethod("applicationIsInBackground");
        inBackground.setAccessible(true);
        Field foreground = com.comscore.analytics.comScore.class.getDeclaredField("sInForeground");
        foreground.setAccessible(true);
        // The Adobe flag changes asynchronously, so it is polled with until, while the comScore
        // flag is already set.
        AppHost.until(() -> !(Boolean) inBackground.invoke(null));
        assertTrue((Boolean) foreground.get(null));

        // engine ignores the controller that pause returns; only the printed lines matter.
        assertTrue(host.engine(() -> host.main.pause()).contains("AdobeAnalytics.nativePause()"));
        assertFalse((Boolean) foreground.get(null));
        AppHost.until(() -> (Boolean) inBackground.invoke(null));

        assertTrue(host.engine(() -> host.main.resume()).contains("AdobeAnalytics.nativeResume()"));
        assertTrue((Boolean) foreground.get(null));
        AppHost.until(() -> !(Boolean) inBackground.invoke(null));
    }
}
