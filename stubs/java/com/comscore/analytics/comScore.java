/* Stand-in for comScore's audience measurement (the served com.comscore has another API): keeps
 * whether the app is in the foreground and measures nothing. */
package com.comscore.analytics;

public class comScore {

    private static boolean sInForeground = false;

    public static void onEnterForeground() {
        sInForeground = true;
    }

    public static void onExitForeground() {
        sInForeground = false;
    }
}
