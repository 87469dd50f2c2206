/*
 * The reply body, whose single list field holds each notice as a Notice.
 */
package com.kk.opencommon.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The room's notices.
 */
@Keep
public class NoticeListBack {
    public List<Notice> list;
}
