/*
 * Steps the music stream volume up or down one unit at a time and can raise it to 80% of the
 * maximum, clamping every write to the stream's valid range.
 */
package com.kk.room.openlive.room;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

public class VolumeController {
    private Activity activity;
    private AudioManager audioManager;
    private int currentVolume;
    private int maxVolume;
    /***最大音量的80%*/
    private int safeVolume;

    public VolumeController(Activity activity) {
        this.activity = activity;
        initVolume();
    }

    private void initVolume() {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The cast truncates: a maximum of 15 gives 12.
        safeVolume = (int) (maxVolume * 0.8f);
    }

    /**
     * 调节音量
     *
     * @param isUp {@code true} 调大音量
     *             {@code false} 调低音量
     */
    public void adjustVolume(boolean isUp) {
        // Steps from the live stream level rather than the cached currentVolume.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (isUp) {
            volume++;
        } else {
            volume--;
        }
        setVolume(volume);
    }

    public void ensureSafeVolume() {
        // Compares the cached level from construction or the last setVolume, not the live stream
        // level.
        if (currentVolume < safeVolume) {
            setVolume(safeVolume);
        }
    }

    private void setVolume(int volume) {
        // Clamps to 0..maxVolume; for example, stepping up from 15 with a maximum of 15 stays at
        // 15. Flag 0 sets the level without requesting the system volume UI.
        if (volume < 0) {
            volume = 0;
        } else if (volume > maxVolume) {
            volume = maxVolume;
        }
        currentVolume = volume;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
