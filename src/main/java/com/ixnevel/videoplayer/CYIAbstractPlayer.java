/*
 * Declares the abstract contract for a player: created within an activity's view container, then
 * resumed, paused and destroyed by subclasses.
 */
package com.ixnevel.videoplayer;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class CYIAbstractPlayer {

    public abstract void create(Activity activity, int resourceId, ViewGroup container);

    public abstract void resume();

    public abstract void pause();

    public abstract void destroy();
}
