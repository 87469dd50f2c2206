/*
 * Maps each supported plugin to its dotted package string and back. Every constant stores one
 * string, and toString returns it in place of the constant name. fromString compares its input
 * with each plugin constant in turn and falls back to KK_NONE when nothing matches, so parsing
 * never throws.
 */
package com.galmeto.engine;

public enum KkSupportedPluginPackages {
    KK_AUDIO_BRIDGE("Kk.plugin.audiobridge"),
    KK_ECHO_TEST("Kk.plugin.echotest"),
    KK_RECORD_PLAY("Kk.plugin.recordplay"),
    KK_STREAMING("Kk.plugin.streaming"),
    KK_SIP("Kk.plugin.sip"),
    KK_VIDEO_CALL("Kk.plugin.videocall"),
    KK_VIDEO_ROOM("Kk.plugin.videoroom"),
    KK_VOICE_MAIL("Kk.plugin.voicemail"),
    /**
     * fromString has no branch for this constant; "none" and every unmatched input reach it
     * through the final else.
     */
    KK_NONE("none");
    ;

    private final String plugin_name;

    @Override
    public String toString() {
        // Because this returns the package string rather than the constant name,
        // Enum.valueOf(x.toString()) throws IllegalArgumentException; use fromString to go back.
        return this.plugin_name;
    }

    private boolean EqualsString(String value){
        // The stored string is the receiver, so a null value gives false instead of a
        // NullPointerException.
        return this.plugin_name.equals(value);
    }

    KkSupportedPluginPackages(String value){
        this.plugin_name = value;
    }

    /**
     * The match is exact and case-sensitive: "Kk.plugin.sip" gives KK_SIP, while "kk.plugin.sip",
     * null or an empty string all give KK_NONE.
     */
    public static KkSupportedPluginPackages fromString(String value){
        if(KkSupportedPluginPackages.KK_AUDIO_BRIDGE.EqualsString(value)){
            return  KkSupportedPluginPackages.KK_AUDIO_BRIDGE;
        }
        else if(KkSupportedPluginPackages.KK_ECHO_TEST.EqualsString(value)){
            return KkSupportedPluginPackages.KK_ECHO_TEST;
        }else if(KkSupportedPluginPackages.KK_RECORD_PLAY.EqualsString(value)){
            return KkSupportedPluginPackages.KK_RECORD_PLAY;
        }else if(KkSupportedPluginPackages.KK_STREAMING.EqualsString(value)){
            return KkSupportedPluginPackages.KK_STREAMING;
        }else if(KkSupportedPluginPackages.KK_SIP.EqualsString(value)){
            return KkSupportedPluginPackages.KK_SIP;
        }else if(KkSupportedPluginPackages.KK_VIDEO_CALL.EqualsString(value)){
            return KkSupportedPluginPackages.KK_VIDEO_CALL;
        }else if(KkSupportedPluginPackages.KK_VIDEO_ROOM.EqualsString(value)){
            return KkSupportedPluginPackages.KK_VIDEO_ROOM;
        }else if(KkSupportedPluginPackages.KK_VOICE_MAIL.EqualsString(value)){
            return KkSupportedPluginPackages.KK_VOICE_MAIL;
        }
        else {
            return KkSupportedPluginPackages.KK_NONE;
        }
    }
}
