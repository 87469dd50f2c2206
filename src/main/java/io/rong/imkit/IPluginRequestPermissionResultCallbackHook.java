package io.rong.imkit;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

/**
 * Plugin 的 Fragment 权限申请回调拦截器
 */
public interface IPluginRequestPermissionResultCallbackHook {

    /**
     * 拦截 Plugin 权限申请
     *
     * @param fragment     回调权限申请的 fragment
     * @param requestCode  {@link #REQUEST_CODE_PERMISSION_PLUGIN}
     * @return true:如果需要拦截回调, false:如果需要传递回调
     */
    boolean onRequestPermissionResult(Fragment fragment, RongExtension extension, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    /**
     * Plugin 的 Fragment 权限申请回调拦截
     */
    public static final int REQUEST_CODE_PERMISSION_PLUGIN = 0xFF;
}
