package com.kk.opencommon.bean;

import android.support.annotation.Keep;

/**
 * Answer to the web-package version check: whether the classroom web package sent as webVersion
 * is outdated, and where the newer one is.
 */
@Keep
public class VersionBack {
    public Web web;

    @Keep
    public static class Web {
        public String url;
        private boolean needUpdate;

        public boolean needUpdate() {
            return needUpdate;
        }
    }
}
