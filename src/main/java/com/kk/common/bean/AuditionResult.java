package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 * Answer to joining a course's audition: joinResult true when joined, otherwise checkMsg says why
 * not.
 */
@Keep
public class AuditionResult {
    public boolean joinResult;
    public String checkMsg;
}
