/*
 * Groups Android manifest permission names into constant arrays that can be passed whole to one
 * request; both classes hold only constants and have private constructors.
 */
package com.kk.common.permission;

import android.Manifest;

/**
 * Permissions asked for together.
 */
public final class Permission {

    private Permission() {
    }

    public static final class PermissionGroup {

        private PermissionGroup() {
        }

        public static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};

        public static final String[] CAMERA = {Manifest.permission.CAMERA};

        /**
         * Storage read and write are asked for together in one request.
         */
        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
