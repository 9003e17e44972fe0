/*
 * On each volume-change broadcast, reads the music stream's current and maximum volume from the
 * audio service and passes their ratio to the engine.
 */
package com.ixnevel.uswish.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Receives android.media.VOLUME_CHANGED_ACTION and tells the engine the music stream's volume, from
 * 0 to 1.
 */
public class CYIAudioVolumeBridge extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A maximum of 0 would divide by zero, so nothing is sent then.
        if (maxVolume > 0) {
            // The float cast applies before the division, so volume 7 of 15 gives about 0.467
            // rather than integer 0.
            nativeVolumeChanged((float) volume / maxVolume);
        }
    }

    // NATIVE INTERFACE

    public static native void nativeVolumeChanged(float volume);
}
