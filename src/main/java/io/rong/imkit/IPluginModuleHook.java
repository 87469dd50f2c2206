/*
 * Declares the callbacks an extension-bar plugin supplies: its icon and title for a context, a
 * click handler given the current fragment and extension, and activity results.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

/**
 * 扩展栏功能 hook
 */
public interface IPluginModuleHook {
    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    /**
     * 点击扩展栏功能后回调
     *
     * @param currentFragment 当前会话界面的 Fragment
     * @param extension       扩展栏布局对象{@link MyRongExtension}
     */
    void onClick(Fragment currentFragment, MyRongExtension extension);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
