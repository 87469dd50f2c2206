/*
 * Lets the user take or choose images and hands the chosen media back through a callback. A caller
 * sets options, then calls openPicker or requestPick; camera and storage permissions are requested
 * first, and only when all are granted does a dialog offer camera or album. Each choice launches
 * the picture selector library with PictureConfig.CHOOSE_REQUEST. The host Activity must pass its
 * onActivityResult calls to this object's onActivityResult, which turns the result into onResult
 * or onNoResult. The crop, mode and count settings are read when the selector is launched, so they
 * must be set before that.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kk.common.permission.Permission;
import com.kk.common.permission.PermissionCallback;
import com.kk.common.permission.PermissionHelper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.mimeren.R;

import ey.PhotoSelectDialog;

import java.util.List;

/**
 * @desc: 图片选择器
 */

public class ImagePicker {

    public static final int MODE_CAMERA = 0;
    public static final int MODE_GALLERY = 1;


    private static final int DEFAULT_SELECTION_MODE = 1;
    private static final int DEFAULT_MAX_SELECT = 1;
    private PickCallback pickCallback;
    private Context context;
    private boolean cropEnabled = true;
    private int maxSelectNum = DEFAULT_MAX_SELECT;
    private int selectionMode = DEFAULT_SELECTION_MODE;

    /**
     * The context is cast to Activity when requesting permissions and launching the selector, so
     * it must be an Activity; a null context makes requestPick and clearCache do nothing.
     */
    public ImagePicker(Context mContext) {
        context = mContext;
    }

    public void setPickCallback(PickCallback pickCallback) {
        this.pickCallback = pickCallback;
    }



    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
    }



    public void setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
    }

    public void openPicker() {
        requestPick(null);
    }

    /**
     * selectList marks items as already chosen when the album opens; it is not used for the
     * camera.
     */
    public void requestPick(final List<LocalMedia> selectList) {
        if (context == null)
            return;
        PermissionHelper.with((Activity) context)
                .options(true, false)
                .permission(Permission.PermissionGroup.CAMERA)
                .permission(Permission.PermissionGroup.STORAGE)
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> grantedList, boolean all) {
                        // If only some permissions are granted, or all are denied, nothing is
                        // shown and no callback fires.
                        if (all) {
                            showChooser(selectList);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedList) {

                    }
                });
    }

    private void showChooser(final List<LocalMedia> selectList) {

        new PhotoSelectDialog(context).showWithListener(new PhotoSelectDialog.PhotoSelectListener() {
            @Override
            public void onCameraSelected() {
                openCamera();
            }

            @Override
            public void onAlbumSelected() {
                openGallery(selectList);
            }
        });
    }

    private void openGallery(List<LocalMedia> selectedMedias) {
        // Opens the image album in a three-column grid with its own camera entry, cropping to a
        // square when cropEnabled is set and preselecting selectedMedias.
        PictureSelector.create((Activity) context)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style_kk)
                .selectionMode(selectionMode)
                .imageSpanCount(3)
                .previewImage(false)
                .maxSelectNum(maxSelectNum)
                .previewVideo(false)
                .enablePreviewAudio(false)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(cropEnabled)// 是否裁剪
                .compress(false)// 是否压缩
                .sizeMultiplier(0.5f)
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(true)
                .isGif(false)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(false)
                .openClickSound(false)
                .selectionMedia(selectedMedias)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 自定义相机
     */
    private void openCamera() {
        // Starts image capture directly with no preselection, using the same crop, mode and count
        // settings as the album.
        PictureSelector.create((Activity) context)
                .openCamera(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style_kk)
                .selectionMode(selectionMode)// 单选 or 多选
                .previewImage(false)// 是否可预览图片
                .maxSelectNum(maxSelectNum)
                .imageSpanCount(3)
                .previewVideo(false)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(true)
                .enableCrop(cropEnabled)// 是否裁剪
                .compress(false)// 是否压缩
                .sizeMultiplier(0.5f)
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(true)
                .isGif(false)
                // 是否显示gif图片
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(false)
                .openClickSound(false)
                .selectionMedia(null)
                .previewEggs(false)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }



    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results, and any result while no callback is set, are dropped
        // without calling the callback.
        if (resultCode == Activity.RESULT_OK) {
            // Any result with CHOOSE_REQUEST is taken as a pick, whether it came from the camera
            // or the album.
            if (requestCode == PictureConfig.CHOOSE_REQUEST && pickCallback != null) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList == null || selectList.isEmpty()) {
                    pickCallback.onNoResult();
                } else {
                    pickCallback.onResult(selectList);
                }
            }
        }
    }



    /**
     * Deletes the picture selector's cached image files for this context.
     */
    public void clearCache() {
        if (context != null)
            PictureFileUtils.deleteCacheDirFile(context, PictureMimeType.ofImage());
    }

    /**
     * Implemented by the caller; onResult receives the non-empty list the library returned for the
     * finished pick.
     */
    public interface PickCallback {

        void onStatus(int status);

        void onResult(List<LocalMedia> list);

        void onNoResult();
    }
}
