/*
 * Keeps call audio routing in step with wired headset and Bluetooth SCO changes, and mirrors
 * music-volume changes onto the voice-call stream. registerAudioChangeReceiver saves the current
 * mode, speakerphone and mute state, then listens for SCO, headset-plug and volume broadcasts.
 * onReceive maps these to setAudioMode, which turns the speakerphone on for MODE_NORMAL and off
 * for MODE_IN_COMMUNICATION. unregisterAudioChangeReceiver restores the saved state, so the two
 * calls must be paired, with register first.
 */
package com.galmeto.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class KKAudioRouterChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "KKAudioRouterReceiver";
    /**
     * Static, so it is one flag shared by every instance of this class; unregister does nothing
     * until some register call has set it.
     */
    private static boolean registered;
    private final Context applicationContext;
    private final AudioManager audioManager;
    /**
     * Holds MODE_INVALID until register saves the real mode; unregister only restores after
     * register has run.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn = false;
    private boolean savedIsMicrophoneMute = false;
    private boolean hasWiredHeadset = false;
    /**
     * Starts at 0, so the first volume broadcast with a level that is neither 0 nor the maximum
     * counts as a raise. For example, a first reading of 5 gives 5 > 0 and raises the voice-call
     * stream one step.
     */
    private int oldVolume = 0;

    public KKAudioRouterChangeReceiver(Context context) {
        // Registers and unregisters on the application context when one exists, so both calls use
        // the same long-lived context.
        applicationContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);   // 获取 AUDIO_SERVICE
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
            // A connected SCO link only logs. A disconnect returns to MODE_NORMAL, which also
            // turns the speakerphone on.
            if (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                KkLog.debug(TAG, "URtc KKAudioRouterChangeReceiver onReceive Test1 ");

            } else if (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {

                KkLog.debug(TAG, "URtc KKAudioRouterChangeReceiver onReceive Test2 ");

                setAudioMode(AudioManager.MODE_NORMAL);
            }
        }

        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // If the state extra is missing, the intent is ignored. 0 means unplugged (normal
            // mode, speaker on), 1 means plugged in (communication mode, speaker off), and other
            // values are ignored.
            if (intent.hasExtra("state")) {
                //如果state = 0 说明耳机已断开
                if (intent.getIntExtra("state", 0) == 0) {
                    setAudioMode(AudioManager.MODE_NORMAL);
                } else if (intent.getIntExtra("state", 0) == 1) {
                    // 已插入有线耳机
                    setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
                }
            }
        }

        // Watches the STREAM_MUSIC level and steps STREAM_VOICE_CALL one notch in the same
        // direction, showing the volume UI and playing a sound.
        if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
            int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            KkLog.debug(TAG, "tmx Test onReceive currVolume = " + currVolume);
            // Both early returns happen before oldVolume is updated: one when the level is
            // unchanged, one when it sits at the music stream's maximum.
            if (oldVolume == currVolume) {
                return;
            } else if (currVolume == audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                return;
            } else if (currVolume > oldVolume) {
                KkLog.debug(TAG, "tmx Test onReceive11");
                audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            } else if (currVolume < oldVolume) {
                KkLog.debug(TAG, "tmx Test onReceive22");
                audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            }
            oldVolume = currVolume;
        }
    }


    public void registerAudioChangeReceiver() {
        KkLog.debug(TAG, "URtc KKAudioRouterChangeReceiver resgier audio router receiver.");
        //保存手机的当前声音设置为初始状态
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();
        KkLog.debug(TAG, "URtc KKAudioRouterChangeReceiver registerAudioChangeReceiver savedAudioMode = " + savedAudioMode + " savedIsSpeakerPhoneOn = " + savedIsSpeakerPhoneOn + " savedIsMicrophoneMute = " + savedIsMicrophoneMute);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        // Registered on applicationContext, the same context unregisterAudioChangeReceiver uses to
        // remove it.
        applicationContext.registerReceiver(this, intentFilter);
        registered = true;
    }

    public void unregisterAudioChangeReceiver() {
        if (registered) {
            // 还原音频状态
            KkLog.debug(TAG, "URtc KKAudioRouterChangeReceiver un resgier audio router receiver.");
            // The receiver is removed before restoring, so the restore steps cannot trigger
            // further routing changes through onReceive.
            applicationContext.unregisterReceiver(this);
            setSpeakerphoneOn(savedIsSpeakerPhoneOn);
            setMicrophoneMute(savedIsMicrophoneMute);
            audioManager.setMode(savedAudioMode);
            registered = false;
        }
    }

    /**
     * Returns early when the speakerphone is already in the requested state, so no redundant call
     * or log is made.
     */
    private void setSpeakerphoneOn(boolean on) {
        boolean wasOn = audioManager.isSpeakerphoneOn();
        if (wasOn == on) {
            return;
        }

        KkLog.debug(TAG, "URtc KKAudioRouterChangeReceiver setSpeakerphoneOn = " + on);
        audioManager.setSpeakerphoneOn(on);
    }

    private void setMicrophoneMute(boolean on) {
        boolean wasMuted = audioManager.isMicrophoneMute();
        if (wasMuted == on) {
            return;
        }
        audioManager.setMicrophoneMute(on);
    }

    public void setAudioMode(int mode) {
        // audioManager is null if getSystemService returned no AUDIO_SERVICE.
        if (audioManager == null) {
            return;
        }
        // Only MODE_NORMAL and MODE_IN_COMMUNICATION are accepted; any other mode is ignored with
        // no change. The speakerphone is set before the mode: on for normal, off for
        // communication.
        if (mode != AudioManager.MODE_NORMAL && mode != AudioManager.MODE_IN_COMMUNICATION) {
            return;
        }
        if (mode == AudioManager.MODE_NORMAL) {
            setSpeakerphoneOn(true);
        } else if (mode == AudioManager.MODE_IN_COMMUNICATION) {
            setSpeakerphoneOn(false);
        }
        audioManager.setMode(mode);
    }
}
