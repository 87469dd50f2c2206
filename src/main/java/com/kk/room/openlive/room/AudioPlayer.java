package com.kk.room.openlive.room;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import util.Logger;

/**
 * Plays one short sound (the room's answer and roll-call cues) from a uri such as
 * android.resource://package/resId. stop() releases the player.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private final Context context;
    private MediaPlayer player;
    private String source;
    private boolean looping;
    private float volume = 1f;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public void setSource(String uri) {
        source = uri;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isPlaying() {
        return player != null;
    }

    /**
     * Starts the sound once prepared; a source that can't be opened is logged and skipped.
     */
    public void play() {
        stop();
        if (source == null) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(context, Uri.parse(source));
            mp.setLooping(looping);
            mp.setVolume(volume, volume);
            mp.setOnPreparedListener(MediaPlayer::start);
            mp.setOnCompletionListener(p -> stop());
            mp.prepareAsync();
            player = mp;
        } catch (Exception e) {
            Logger.e(TAG, "play " + source + " failed: " + e.getMessage());
            mp.release();
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            player.release();
            player = null;
        }
    }
}
