package com.caltavia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: the launcher, the engine's activity with its
 * surface, then pause, stop and destroy. The engine stand-in prints each call that reaches it.
 * Run with: mvn -q test -Dtest=OriginAppStart
 */
@RunWith(RobolectricTestRunner.class)
public class OriginAppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        System.out.println("== launcher");
        host.boot();
        System.out.println("== engine activity");
        host.launchMain(null);
        System.out.println("== surface");
        host.giveSurface();
        host.waitForBootIndicator(false);
        System.out.println("== boot indicator gone; pause, stop, destroy");
        host.finish();
        System.out.println("== destroyed: " + host.activity.isDestroyed());
    }
}
