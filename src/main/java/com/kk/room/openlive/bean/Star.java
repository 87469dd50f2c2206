package com.kk.room.openlive.bean;

import android.support.annotation.Keep;

/**
 * A star (reward from the teacher) or a flower (a student's gift to the teacher), as the
 * classroom page sends it: who it concerns and which kind it is.
 */
@Keep
public class Star {
    public int userId;
    public String nickname;
    public String portrait;
    /**
     * true for a flower sent to the teacher, false for a star awarded to a student.
     */
    public boolean isFlower;
}
