/*
 * Bridges a WebView file-input request to a two-item dialog (camera or file picker), launches the
 * matching activity, and hands the chosen Uri back through whichever callback the request arrived
 * with. openFileChooser stores a single-Uri callback and onShowFileChooser stores a Uri-array
 * callback. The host activity must forward its onActivityResult here so that the stored callback
 * is answered and then cleared. cameraFile and cameraUri are kept from launching the capture until
 * its result arrives. Cancelling the dialog or denying permissions answers any pending callback
 * with null so the page is not left waiting.
 */
package app.web;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.ValueCallback;

import app.core.CommonUtils;
import app.core.LogUtil;
import app.core.R;
import app.core.StoragePaths;

import com.kk.common.permission.PermissionCallback;
import com.kk.common.permission.PermissionHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class WebFileChooser {
    /**
     * These request codes tell onActivityResult which launch a result belongs to; the host must
     * not use them for its own requests.
     */
    public static final int FILE_REQUEST_CODE = 8083;
    public static final int CAMERA_REQUEST_CODE = 8084;

    private Activity activity;
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> multiFileCallback;
    private Uri cameraUri;
    private File cameraFile;
    private AlertDialog chooserDialog;

    /**
     * context must be an Activity; any other Context makes the cast throw ClassCastException.
     */
    public WebFileChooser(Context context) {
        activity = (Activity) context;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        fileCallback = uploadMsg;
        showChooserDialog();
    }

    /**
     * Returning true tells the WebView the request is being handled, so the stored callback must
     * later be invoked by one of the result or cancel paths.
     */
    public boolean onShowFileChooser(ValueCallback<Uri[]> uploadMsg) {
        multiFileCallback = uploadMsg;
        showChooserDialog();
        return true;
    }

    private void showChooserDialog() {
        // Item order is significant: index 0 is the camera and index 1 the file browser, matching
        // the switch in onDialogItemClick.
        String[] items = {CommonUtils.getString(R.string.op_take_photo), activity.getString(R.string.op_gallery)};
        chooserDialog = new AlertDialog.Builder(activity).setCancelable(true).setOnCancelListener(i -> this.onDialogCancel(i)).setItems(items, (i, which) -> {
            onDialogItemClick(i, which);
        }).create();
        chooserDialog.show();
    }

    /**
     * The dialog argument is not read, which is why onDenied can pass null.
     */
    private void onDialogCancel(DialogInterface dialog) {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
        if (multiFileCallback != null) {
            multiFileCallback.onReceiveValue(null);
            multiFileCallback = null;
        }
    }

    private void onDialogItemClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: // camera
                openCamera();
                break;
            case 1: // browser
                openFileBrowser();
                break;
        }
    }

    /**
     * cancel, unlike dismiss, fires the cancel listener, so any pending callback is answered with
     * null.
     */
    public void dismissChooserDialog() {
        if (chooserDialog != null && chooserDialog.isShowing()) {
            chooserDialog.cancel();
        }
    }

    private void openFileBrowser() {
        Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
        chooserIntent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(chooserIntent, "File Browser"), FILE_REQUEST_CODE);
    }

    private void openCamera() {
        PermissionHelper.with(activity).options(true, true).permission(new String[] {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }).request(new PermissionCallback() {
            @Override
            public void onGranted(List<String> list, boolean newRequest) {
                LogUtil.d("WebPicChooser", "hasPermission");
                StoragePaths.makeDirs();
                // IMAGE_DIR is concatenated directly with the file name, so it must end with a
                // path separator.
                cameraFile = new File(StoragePaths.IMAGE_DIR + "IMG_" + SystemClock.currentThreadTimeMillis() + ".jpg");
                cameraUri = Uri.fromFile(cameraFile);
                if (Build.VERSION.SDK_INT >= 24) {
                    cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile);
                }
                Intent intent = new Intent();
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
            }

            @Override
            public void onDenied(List<String> list) {
                LogUtil.d("WebPicChooser", "noPermission");
                // A denial answers the pending callbacks exactly as a dialog cancel does.
                onDialogCancel(null);
            }
        });
    }

    /**
     * File results check the single callback first, camera results the array callback first. A
     * failure gives the single callback Uri.EMPTY and the array callback an empty array.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_REQUEST_CODE) {
            if (fileCallback != null) {
                // For example, RESULT_CANCELED with a non-null intent still yields null here, so
                // Uri.EMPTY is delivered.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (result != null) {
                    fileCallback.onReceiveValue(result);
                } else {
                    fileCallback.onReceiveValue(Uri.EMPTY);
                }
                fileCallback = null;
            } else if (multiFileCallback != null) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (result != null) {
                    handleBrowserResult(intent);
                } else {
                    multiFileCallback.onReceiveValue(new Uri[]{});
                }
                multiFileCallback = null;
            }
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            if (multiFileCallback != null) {
                if (resultCode == Activity.RESULT_OK) {
                    // The camera writes to the EXTRA_OUTPUT location instead of returning data, so
                    // the Uri prepared in openCamera is the result.
                    multiFileCallback.onReceiveValue(new Uri[]{cameraUri});
                    addImageToGallery();
                } else {
                    multiFileCallback.onReceiveValue(new Uri[]{});
                }
                multiFileCallback = null;
            } else if (fileCallback != null) {
                if (resultCode == Activity.RESULT_OK) {
                    fileCallback.onReceiveValue(cameraUri);
                    addImageToGallery();
                } else {
                    fileCallback.onReceiveValue(Uri.EMPTY);
                }
                fileCallback = null;
            }
        }
    }

    /**
     * Multiple selections arrive as ClipData items, one Uri per item; when a data string is also
     * present it replaces that list with a single-element array, so three clip items plus a data
     * string deliver one Uri.
     */
    private void handleBrowserResult(Intent intent) {
        Uri[] results = null;
        if (intent != null) {
            String resultString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (resultString != null) {
                results = new Uri[]{Uri.parse(resultString)};
            }
        }
        multiFileCallback.onReceiveValue(results);
        multiFileCallback = null;
    }

    /**
     * insertImage copies the photo into the media store, and the scan broadcast asks the scanner
     * to index the file at cameraUri.
     */
    private void addImageToGallery() {
        if (cameraFile != null && cameraFile.exists()) {
            try {
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), cameraFile.getAbsolutePath(), cameraFile.getName(), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraUri));
        }
    }

    /**
     * Only removes the captured file; nothing in this class calls it, so the host decides when the
     * photo is no longer needed.
     */
    public void deleteCameraFile() {
        if (cameraFile != null && cameraFile.exists()) {
            cameraFile.delete();
        }
    }
}
