package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 * A key-blackboard picture of a replay video: where it sits in the video (location, ms), the
 * picture and who marked it (3 student, 4 teacher). progress is location as a fraction of the
 * video's duration, worked out by the player.
 */
@Keep
public class MarkPoint {
    public long location;
    public String url;
    public int type;
    public transient float progress;
}
