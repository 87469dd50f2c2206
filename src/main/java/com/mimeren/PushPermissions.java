package com.mimeren;

/**
 * Suffixed with the application id, giving "getui.permission.GetuiService.com.mimeren".
 */
public final class PushPermissions {

    /**
     * 个推的权限
     */
    public static final class GetuiPermission {
        /** 个推接收权限控制 */
        public static final String GETUI_SERVICE_PERMISSION = "getui.permission.GetuiService." + BuildConfig.APPLICATION_ID;
    }
}
