/*
 * Gathers permission names into a builder and reports at once when all of them are already
 * granted. Otherwise it hands a copy of the list to a RequestFragment without a view, added to the
 * activity. The fragment asks in its first onResume and gets the system answer in
 * onRequestPermissionsResult. With constantRequest it may ask again, and with gotoSettings it may
 * open the unknown-sources screen for REQUEST_INSTALL_PACKAGES. Then report() sorts each
 * permission into granted or denied, removes the fragment, may open the app settings page, and
 * only then calls the callback.
 */
package com.kk.common.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks and requests runtime permissions:
 * {@code PermissionHelper.with(activity).options(gotoSettings, constantRequest).permission(...).request(callback)}.
 * The request runs through a small fragment without a view added to the activity, which receives
 * the system's answer. REQUEST_INSTALL_PACKAGES is granted on its own settings screen.
 */
public final class PermissionHelper {

    private static final String FRAGMENT_TAG = "kk_permission_request";

    private final Activity activity;
    /**
     * The LinkedHashSet drops duplicate names but keeps the order they were added in, so the
     * dialog and both reported lists follow call order.
     */
    private final Set<String> permissions = new LinkedHashSet<>();
    private boolean gotoSettings;
    private boolean constantRequest;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    /**
     * @param gotoSettings    when a permission is refused for good ("don't ask again"), or is one
     *                        only a settings screen grants, open that settings screen
     * @param constantRequest ask again for refused permissions until they are granted or refused
     *                        for good
     */
    public PermissionHelper options(boolean gotoSettings, boolean constantRequest) {
        this.gotoSettings = gotoSettings;
        this.constantRequest = constantRequest;
        return this;
    }

    /**
     * Can be called several times and the names accumulate. A null array is ignored, but a null
     * element inside one is added.
     */
    public PermissionHelper permission(String... permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                this.permissions.add(permission);
            }
        }
        return this;
    }

    /** True when every one of the permissions is granted (so also for none). */
    public static boolean hasPermission(Context context, String... permissions) {
        // A null varargs array counts as nothing asked for, which is reported as granted.
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    static boolean isGranted(Context context, String permission) {
        // REQUEST_INSTALL_PACKAGES is not a runtime permission. Before Android O it counts as
        // granted, and from O on canRequestPackageInstalls decides.
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    || context.getPackageManager().canRequestPackageInstalls();
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports at once when everything is granted; otherwise asks for the rest and reports when
     * the user has answered.
     */
    public void request(PermissionCallback callback) {
        // The fragment gets its own copy, so later permission() calls on this builder do not
        // change a running request.
        List<String> all = new ArrayList<>(permissions);
        // An empty request passes here and gives onGranted with an empty list and all set to true.
        if (hasPermission(activity, all.toArray(new String[0]))) {
            if (callback != null) {
                callback.onGranted(all, true);
            }
            return;
        }
        // The request is kept in plain fields, not in fragment arguments. A fragment the system
        // recreates therefore has all set to null and removes itself in onResume.
        RequestFragment fragment = new RequestFragment();
        fragment.setRequest(all, gotoSettings, constantRequest, callback);
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Asks for the permissions once attached, then reports and removes itself.
     */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 0x4b4b;
        private static final int SETTINGS_CODE = 0x4b4c;

        private List<String> all;
        private boolean gotoSettings;
        private boolean constantRequest;
        private PermissionCallback callback;
        /**
         * Keeps later onResume calls, such as after the dialog or the settings screen closes, from
         * starting the request again.
         */
        private boolean started;

        void setRequest(List<String> all, boolean gotoSettings, boolean constantRequest,
                        PermissionCallback callback) {
            this.all = all;
            this.gotoSettings = gotoSettings;
            this.constantRequest = constantRequest;
            this.callback = callback;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (all == null) {
                // Recreated by the system without a request.
                finish();
                return;
            }
            if (!started) {
                started = true;
                ask();
            }
        }

        private void ask() {
            // Only runtime permissions still missing go to the system dialog; the install
            // permission is left for afterRuntimePermissions.
            List<String> missing = new ArrayList<>();
            for (String permission : all) {
                if (!isGranted(getActivity(), permission)
                        && !Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
                    missing.add(permission);
                }
            }
            // Below M runtime permissions are granted at install, so there is nothing to ask and
            // the flow moves straight on, as it does when nothing is missing.
            if (!missing.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            } else {
                afterRuntimePermissions();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // A refusal for which shouldShowRequestPermissionRationale is true was not a "don't
            // ask again", so the whole missing set is asked for again. For example, CAMERA refused
            // once shows the dialog again, while CAMERA refused for good ends the loop here.
            if (constantRequest && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                            && shouldShowRequestPermissionRationale(permissions[i])) {
                        // Refused but not for good: ask again.
                        ask();
                        return;
                    }
                }
            }
            afterRuntimePermissions();
        }

        /** The install permission is granted on its own screen, only when gotoSettings. */
        private void afterRuntimePermissions() {
            // Its result comes back in onActivityResult under SETTINGS_CODE, which then reports.
            if (gotoSettings && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && all.contains(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                    && !isGranted(getActivity(), Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, SETTINGS_CODE);
                return;
            }
            report();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The result code is ignored because report() checks each permission again, so
            // granting and backing out both end up there.
            if (requestCode == SETTINGS_CODE) {
                report();
            }
        }

        private void report() {
            Activity activity = getActivity();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean neverAsk = false;
            for (String permission : all) {
                if (isGranted(activity, permission)) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    // On M and later, a refused runtime permission with no rationale to show is
                    // taken as refused for good. The install permission is left out because it has
                    // no dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && !Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)
                            && !shouldShowRequestPermissionRationale(permission)) {
                        neverAsk = true;
                    }
                }
            }
            // The callback is copied because finish() clears the field; the copy still gets called
            // once after the fragment is gone.
            PermissionCallback cb = callback;
            finish();
            if (gotoSettings && neverAsk) {
                PermissionSettings.openSettings(activity, false);
            }
            if (cb != null) {
                // Both callbacks can run for one request: CAMERA granted and STORAGE refused gives
                // onGranted([CAMERA], false) and then onDenied with both storage names.
                if (!granted.isEmpty()) {
                    cb.onGranted(granted, denied.isEmpty());
                }
                if (!denied.isEmpty()) {
                    cb.onDenied(denied);
                }
            }
        }

        private void finish() {
            // Dropping the callback means nothing here can call the caller again after reporting.
            callback = null;
            FragmentManager manager = getFragmentManager();
            // The manager is null once the fragment is detached, and then there is nothing to
            // remove.
            if (manager != null) {
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
