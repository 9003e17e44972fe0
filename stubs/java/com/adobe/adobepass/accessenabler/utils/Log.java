// Stand-in for the Adobe Pass AccessEnabler class Log (no registry serves it).
package com.adobe.adobepass.accessenabler.utils;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String message) { android.util.Log.d(tag, message); }
    public static void e(String tag, String message) { android.util.Log.e(tag, message); }
}
