package com.ixnevel.analytics;

import android.app.Activity;

/**
 * Java side of the native analytics module (library adobe_analytics_android, which
 * OriginBootActivity loads).
 */
public class AdobeAnalytics {

    public AdobeAnalytics(Activity activity) {
        nativeInit(activity);
    }

    public void pause() {
        nativePause();
    }

    public void resume() {
        nativeResume();
    }

    private native void nativeInit(Activity activity);
    private native void nativePause();
    private native void nativeResume();
}
