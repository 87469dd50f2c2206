package com.kk.common.bean.back;

import android.support.annotation.Keep;

/**
 * The newer app package: dialog title and text, where to download it and the version it
 * installs. With forceUpdate the dialog cannot be closed.
 */
@Keep
public class UpdateInfo {
    public String title;
    public String content;
    public boolean forceUpdate;
    public String downloadUrl;
    public String versionName;
}
