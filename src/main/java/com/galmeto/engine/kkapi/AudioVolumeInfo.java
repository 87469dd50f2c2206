/*
 * Pairs a speaker's user id with a volume, as onAudioVolumeIndication delivers.
 */
package com.galmeto.engine.kkapi;

public class AudioVolumeInfo {
    // 说话者的用户ID
    public int uid;
    // 音量
    public int volume;
    public AudioVolumeInfo(int uid, int volume){
        this.uid = uid;
        this.volume = volume;
    }
}
