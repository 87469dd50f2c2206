package com.kk.common.permission;

import java.util.List;

/**
 * Result of a permission request, on the main thread. onGranted comes when at least one was
 * granted (all is true when every one was), onDenied when at least one was refused.
 */
public interface PermissionCallback {

    void onGranted(List<String> grantedList, boolean all);

    void onDenied(List<String> deniedList);
}
