package callback;

/**
 * Result of a runtime-permission request made by the classroom.
 */
public interface PermissionCallback {
    void onGranted(Object arg);

    void onDenied();
}
