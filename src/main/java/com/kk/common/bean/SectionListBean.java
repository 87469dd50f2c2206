package com.kk.common.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * A grade (school section) a new student can register in.
 */
@Keep
public class SectionListBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
