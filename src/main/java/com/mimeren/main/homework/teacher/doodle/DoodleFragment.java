/*
 * Builds a doodle canvas over one student answer image so a teacher can mark it up.
 * setAnswerResource fills the drawing parameters. initView then either downloads a remote image
 * with Glide and caches it as a local JPEG, or uses the path as is. initDoodle then creates the
 * view, its SelectionManager and its touch detector. The host activity drives pens, colours, text
 * items, undo, clear and save through the public methods, and save also marks the answer as
 * corrected. While an item is selected the view is in edit mode, and a delayed runnable returns it
 * to drawing after inactivity; penSizes remembers each pen's last size across pen switches.
 */
package com.mimeren.main.homework.teacher.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import util.BitmapDecoder;
import util.IoUtils;

import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleItemListener;
import cn.hzw.doodle.core.IDoodleSelectableItem;
import cn.hzw.doodle.core.IDoodleShape;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleParams;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.IDoodleListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.kk.common.AppLog;
import com.kk.common.AppConfig;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseFragment;
import com.kk.common.bean.CorrectWorkCommitBean;
import com.mimeren.R;
import com.mimeren.main.homework.teacher.doodle.src.DoodleTextItem;
import com.mimeren.main.homework.teacher.doodle.src.DoodleTouchDetector;
import com.mimeren.main.homework.teacher.doodle.src.DoodleView;
import com.mimeren.main.homework.teacher.doodle.src.SelectionManager;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import app.prefs.Md5Util;

import app.ui.ResUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoodleFragment extends BaseFragment {
    public static final String EXTRA_BEAN = "bean";
    /**
     * These multiply the view's unit size in onReady to seed penSizes. With a unit size of 2, the
     * text pen starts at 2 × 18 = 36 and the bitmap pen at 160.
     */
    public static final int MOSAIC_UNIT_SIZE = 20;
    public static final int COPY_UNIT_SIZE = 20;
    public static final int TEXT_UNIT_SIZE = 18;
    public static final int BITMAP_UNIT_SIZE = 80;
    private FrameLayout doodleContainer;
    private DoodleView doodleView;
    private DoodleTouchDetector touchDetector;
    private IDoodle doodleModel;
    private SelectionManager selectionManager;
    private ProgressBar progressBar;
    /**
     * Holds the last size used by each pen. It is seeded in onReady, updated by
     * LoggingDoodleView.setPen when pens switch with nothing selected, and read back there to
     * restore the new pen's size.
     */
    private Map<IDoodlePen, Float> penSizes = new HashMap<>();
    private CorrectWorkCommitBean.AnswerResourceVOSBean answerResource;
    private View delView;//批改中，拖动元素到删除按钮区域，删除元素
    private TextView delText;
    // 退出选中编辑后是否恢复画笔模式
    private boolean editMode;
    /**
     * This may stay null; every use below checks for null first.
     */
    private DoodleActivity.DoodleEventListener callback;
    /**
     * Keeps the resource URL or path from setAnswerResource, even after doodleParams.mImagePath is
     * replaced by the local cache file.
     */
    private String imagePath;
    private DoodleParams doodleParams;

    public static DoodleFragment newInstance() {
        return new DoodleFragment();
    }

    /**
     * 批改的学生题目
     *
     * @param answerResource
     */
    public void setAnswerResource(CorrectWorkCommitBean.AnswerResourceVOSBean answerResource) {
        // Must run before the view is created, because initView returns early without building the
        // doodle when doodleParams is still null.
        this.answerResource = answerResource;
        doodleParams = new DoodleParams();
        imagePath = DoodlePagerAdapter.getResourceUrl(answerResource);
        doodleParams.mImagePath = imagePath;
        // This is a multiplier, not a pixel size: onReady multiplies it by the view's unit size
        // for the default brush.
        doodleParams.mPaintUnitSize = 3f;
        doodleParams.mPaintColor = Color.RED;
        // Read in onReady and passed to selectionManager.setScaleEnabled.
        doodleParams.mSupportScaleItem = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_doodle_fragment;
    }

    @Override
    protected void initView() {
        // The views are looked up before the null check, so delView and delText exist even when no
        // doodle is built.
        doodleContainer = (FrameLayout) findView(R.id.doodle_container);
        progressBar = (ProgressBar) findView(R.id.progress);
        delView = findView(R.id.del_view);
        delText = (TextView) findView(R.id.del_txt);
        // With no answer resource, doodleModel, doodleView and selectionManager stay null.
        if (doodleParams == null) {
            return;
        }
        // Only paths starting with "http" count as remote. Any other path, including an empty one,
        // goes straight to initDoodle.
        if (!TextUtils.isEmpty(doodleParams.mImagePath) && doodleParams.mImagePath.startsWith("http")) {
            //网络图片需要先下载
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(getContext()).asBitmap()
                    .load(doodleParams.mImagePath)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            if (resource != null) {
                                //保存网络图片到本地,避免每次都下载
                                String fileName = AppConfig.courseDir + Md5Util.md5Lower16(doodleParams.mImagePath) + ".jpg";
                                File fs = new File(fileName);
                                if (!fs.exists()) {
                                    ToastUtils.saveBitmap(resource, AppConfig.courseDir + Md5Util.md5Lower16(doodleParams.mImagePath) + ".jpg", Bitmap.CompressFormat.JPEG, 100);

                                }

                                // From here on, the doodle and resolveSavePath work from the local
                                // file name rather than the URL.
                                doodleParams.mImagePath = fileName;
                                //更新初始路径
                                initDoodle(doodleParams.mImagePath);
                            }
                            // Returning true tells Glide the listener has handled the resource, so
                            // it is not delivered to a target.
                            return true;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // On failure no doodle is built, so doodleModel stays null and
                            // saveDoodle does nothing.
                            return false;
                        }
                    })
                    .submit();
        } else {
            progressBar.setVisibility(View.GONE);
            initDoodle(doodleParams.mImagePath);
        }
    }

    public void setCallback(DoodleActivity.DoodleEventListener callback) {
        this.callback = callback;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void saveDoodle() {
        // The corrected flag only moves from false to true here; once set, it is never cleared
        // even if every item is later removed.
        if (doodleModel == null) return;
        if (!answerResource.getStudentAnswerResourceVO().isCorrected()) {
            answerResource.getStudentAnswerResourceVO().setCorrected(doodleModel.getAllItem().size() > 0);
        }
        if (doodleModel.getAllItem().size() > 0) {
            // The path is recorded only when there is at least one item; it is the same mSavePath
            // the onSaved callback in initDoodle writes to.
            answerResource.getStudentAnswerResourceVO().setCorrectedPath(doodleParams.mSavePath);
        }
        doodleModel.save();
    }

    public void clearDoodle() {
        // LoggingDoodleView.clear also drops the current selection.
        doodleModel.clear();
    }

    /**
     * 撤销
     */
    public boolean undoLastBrushStroke() {
        List<IDoodleItem> items = doodleModel.getAllItem();
        // The most recent brush stroke is undone; items above it are kept. The return value
        // reports whether a brush stroke was removed.
        if (items.size() == 0) return false;
        if (!hasBrushItems()) return false;
        // Example: with items [brush A, text T, brush B, text U], the newest item is text, so the
        // loop below finds and removes B while T and U stay. If U were a brush, undo() would be
        // used instead, which also clears the selection.
        IDoodleItem doodleItem = items.get(items.size() - 1);
        if (doodleItem.getPen() == DoodlePen.BRUSH) {
            doodleModel.undo();
            return true;
        } else {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).getPen() == DoodlePen.BRUSH) {
                    doodleModel.removeItem(items.get(i));
                    return true;
                }
            }
            return false;
        }

    }

    public boolean undoLastText() {
        // Clearing the selection before removing means the SelectionManager never keeps pointing
        // at a removed item. undo() does the same thing inside LoggingDoodleView.
        List<IDoodleItem> items = doodleModel.getAllItem();
        if (items.size() == 0) return false;
        IDoodleItem doodleItem = items.get(items.size() - 1);
        // The matching text item must be a text item that is currently selected. Other items are
        // kept, and nothing is removed when no text item is selected.
        if (doodleItem.getPen() == DoodlePen.TEXT && doodleItem == selectionManager.getSelectedItem()) {
            doodleModel.undo();
            return true;
        } else {
            IDoodleItem selected = selectionManager.getSelectedItem();
            // Returns false when nothing is selected, the selection is not a text item, or it is
            // no longer in the item list.
            if (selected == null || selected.getPen() != DoodlePen.TEXT || !items.contains(selected)) return false;
            selectionManager.setSelectedItem((IDoodleSelectableItem) null);
            doodleModel.removeItem(selected);
            return true;
        }
    }

    /**
     * Returns false when the doodle was never built.
     */
    public boolean hasBrushItems() {
        if (doodleModel != null) {
            List<IDoodleItem> items = doodleModel.getAllItem();
            for (IDoodleItem doodleItem : items) {
                if (doodleItem.getPen() == DoodlePen.BRUSH) {
                    return true;
                }
            }
        }
        return false;
    }

    public void exitEditMode() {
        // LoggingDoodleView.setEditMode(false) also restores the drawable-outside flag and clears
        // the selection.
        if (doodleView.isEditMode()) {
            doodleView.setEditMode(false);
        }
        // With the flag false, the delayed resumeEditMode no longer switches back to the brush.
        editMode = false;
    }

    public void enterBrushMode() {
        if (doodleView == null) return;
        if (doodleView.isEditMode()) {
            doodleView.setEditMode(false);
        }
        // Setting the flag makes resumeEditMode come back to the brush whenever a later selection
        // ends.
        editMode = true;
        // Through LoggingDoodleView.setPen, this stores the previous pen's size and restores the
        // brush size from penSizes.
        doodleModel.setPen(DoodlePen.BRUSH);
    }

    public void setPenColor(int penColor) {
        doodleParams.mPaintColor = penColor;
        // LoggingDoodleView.setColor also recolours the selected item, if there is one.
        doodleModel.setColor(new DoodleColor(doodleParams.mPaintColor));
    }

    public void addTextItem(String text, int textColor) {
        // This is the view's centre in doodle coordinates. For example, a centre width of 1080 at
        // scale 1.5 gives 540 / 1.5 = 360.
        float centerX = doodleView.getCenterWidth() / 2 / doodleView.getAllScale();
        float centerY = doodleView.getCenterHeight() / 2 / doodleView.getAllScale();
        AppLog.verbose(tag, "inputText:" + centerX + "," + centerY);
        // The pen is set before the item is built, so doodleModel.getSize() already returns the
        // text pen's size from penSizes.
        doodleModel.setPen(DoodlePen.TEXT);
        doodleParams.mPaintColor = textColor;
        doodleModel.setColor(new DoodleColor(doodleParams.mPaintColor));
        DoodleTextItem mItem = new DoodleTextItem(doodleModel, text, doodleModel.getSize(), doodleModel.getColor().copy(), centerX,
                centerY);
        doodleModel.addItem(mItem);
        // Selecting the new item fires onSelectedItem, which enters edit mode and starts the
        // resume timer.
        selectionManager.setSelectedItem(mItem);
        doodleModel.refresh();
    }

    public void updateTextItem(DoodleTextItem doodleItem, int textColor) {
        // The item is selected first, so the setColor call below recolours this item through
        // LoggingDoodleView.
        selectionManager.setSelectedItem(doodleItem);
        if (doodleItem != null && !TextUtils.isEmpty(doodleItem.getText())) {
            doodleParams.mPaintColor = textColor;
            doodleModel.setPen(DoodlePen.TEXT);
            doodleModel.setColor(new DoodleColor(doodleParams.mPaintColor));
            doodleModel.refresh();
        } else {
            // Empty or missing text makes undoLastText remove the selected text item.
            undoLastText();//删除当前编辑的Item
        }
    }

    /**
     * Builds correctDir plus the current milliseconds plus the source file name. Re-editing a
     * saved correction first maps it back to the original course image, so timestamp prefixes
     * don't pile up. Example: courseDir/abc.jpg gives correctDir/<millis>abc.jpg, and editing that
     * file again gives a fresh <millis>abc.jpg.
     */
    private String resolveSavePath(String path) {
        if (!TextUtils.isEmpty(path) && path.contains(AppConfig.correctDir)) {
            //保存批注图，修改时点保存
            String oriImagePath = getOriginalImagePath(path);
            AppLog.verbose(tag, "edit img set to ori:" + oriImagePath);
            path = oriImagePath;
        }
        return AppConfig.correctDir + System.currentTimeMillis() + new File(path).getName();
    }

    /**
     * 批改点保存，根据文件名，获取原图文件
     */
    public static String getOriginalImagePath(String path) {
        // Cuts off as many leading characters as the current millisecond value has digits, undoing
        // the prefix added by resolveSavePath when both timestamps have the same number of digits.
        // Example: a 13-digit prefix on "<13 digits>abc.jpg" leaves "abc.jpg", which resolves to
        // courseDir + "abc.jpg".
        String name = new File(path).getName();
        name = name.substring(String.valueOf(System.currentTimeMillis()).length());
        return AppConfig.courseDir + name;
    }

    private void initDoodle(String path) {
        AppLog.verbose(tag, ">>initDoodle");
        // Decodes the image, picks the save path, and wires the view, SelectionManager, touch
        // detector and listeners, in that order. If the decode runs out of memory, the method
        // returns and doodleModel stays null.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapDecoder.decode(path, attachedContext);
        } catch (OutOfMemoryError error) {
            return;
        }
        // The save path comes from the path the bitmap was read from, which is the local cache
        // file for remote images.
        doodleParams.mSavePath = resolveSavePath(path);
        AppLog.verbose(tag, "mSavePath:" + doodleParams.mSavePath);
        doodleParams.mSavePathIsDir = false;
        // The same LoggingDoodleView object is stored as both the model and the view.
        doodleModel = doodleView = new LoggingDoodleView(attachedContext, bitmap, doodleParams.mOptimizeDrawing, new IDoodleListener() {
            @Override
            public void onSaved(IDoodle doodleModel, Bitmap bitmap, Runnable runnable) {
                //保存
                AppLog.verbose(tag, ">>onSave");
                String savePath = doodleParams.mSavePath;
                boolean savePathIsDir = doodleParams.mSavePathIsDir;

                File out;
                File dir;
                // Picks the output file in one of three ways. With no save path, it is
                // DCIM/Doodle/<millis>.jpg. With a directory, it is a timestamped file inside it.
                // With a file path, any existing file is deleted first.
                if (TextUtils.isEmpty(savePath)) {// 如果没有指定路径
                    dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
                    dir = new File(dir, "Doodle");
                    out = new File(dir, System.currentTimeMillis() + ".jpg");
                } else {
                    if (savePathIsDir) {
                        dir = new File(savePath);
                        out = new File(dir, System.currentTimeMillis() + ".jpg");
                    } else {
                        out = new File(savePath);
                        if (out.exists()) {
                            boolean delRes = out.delete();
                            AppLog.verbose(tag, "delRes:" + delRes);
                        }
                        dir = out.getParentFile();
                    }
                }
                // Creates the parent directories before the write.
                dir.mkdirs();

                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(out);
                    //涂鸦保存文件
                    ToastUtils.saveBitmap(bitmap, savePath, Bitmap.CompressFormat.JPEG, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                    // onError only logs, with code -2.
                    onError(-2, e.getMessage());
                } finally {
                    IoUtils.closeQuietly(outputStream);
                }
            }

            public void onError(int what, String msg) {
                AppLog.verbose(tag, ">>onError:" + what + "," + msg);
            }

            @Override
            public void onReady(IDoodle DoodleModel) {
                AppLog.verbose(tag, ">>onReady");
                // The body uses the fragment's doodleModel field, not the DoodleModel parameter.
                float size = 0;
                // The default size is doodleParams.mPaintUnitSize times the unit size, 3 as set in
                // setAnswerResource. If that is not positive, h is used, and failing that the
                // view's current size.
                if (doodleParams.mPaintUnitSize > 0)
                    size = doodleParams.mPaintUnitSize * doodleModel.getUnitSize();
                if (size <= 0) {
                    if (doodleParams.mPaintPixelSize > 0) size = doodleParams.mPaintPixelSize;
                    else size = doodleModel.getSize();
                }
                doodleModel.setSize(size);
                // setPen runs LoggingDoodleView.setPen, which may store a size for the previous
                // pen; the puts below then overwrite the seeded entries.
                doodleModel.setPen(DoodlePen.BRUSH);
                doodleModel.setShape(DoodleShape.HAND_WRITE);
                doodleModel.setColor(new DoodleColor(doodleParams.mPaintColor));
                doodleModel.setZoomerScale(doodleParams.mZoomerScale);
                selectionManager.setScaleEnabled(doodleParams.mSupportScaleItem);

                // Brush and eraser share the starting size, and the other pens use unit size ×
                // their constant. With a unit size of 2, mosaic and copy start at 40, text at 36
                // and bitmap at 160.
                penSizes.put(DoodlePen.BRUSH, doodleModel.getSize());
                penSizes.put(DoodlePen.MOSAIC, doodleModel.getUnitSize() * MOSAIC_UNIT_SIZE);
                penSizes.put(DoodlePen.COPY, doodleModel.getUnitSize() * COPY_UNIT_SIZE);
                penSizes.put(DoodlePen.ERASER, doodleModel.getSize());
                penSizes.put(DoodlePen.TEXT, doodleModel.getUnitSize() * TEXT_UNIT_SIZE);
                penSizes.put(DoodlePen.BITMAP, doodleModel.getUnitSize() * BITMAP_UNIT_SIZE);
            }
        });
        selectionManager = new SelectionManager(doodleView, new SelectionManager.SelectionListener() {
            // resumeEditMode leaves edit mode once nothing has happened to the selection for this
            // many milliseconds.
            public int delayMillis = 1700;
            public Runnable resumeEditMode = new Runnable() {
                @Override
                public void run() {
                    AppLog.verbose(tag, "editModeResume >>run");
                    // If edit mode has already ended, a run does nothing.
                    if (doodleView.isEditMode()) {
                        doodleView.setEditMode(false);
                        if (editMode) {
                            enterBrushMode();
                        }
                        if (callback != null) {
                            // setEditMode(false) has already cleared the selection, so the
                            // callback's colour goes to the pen rather than to an item.
                            setPenColor(callback.getColor());
                        }
                    }
                }
            };
            IDoodleItemListener propertyListener = new IDoodleItemListener() {
                @Override
                public void onPropertyChanged(int property) {
                    AppLog.verbose(tag, "onPropertyChanged:" + property);
                }
            };

            @Override
            public void onSelectedItem(IDoodle DoodleModel, IDoodleSelectableItem selectableItem, boolean selected) {
                // Each removeCallbacks before a post keeps at most one pending resumeEditMode. A
                // selection starts edit mode and the timer. Once nothing is selected, resume runs
                // on the next pass of the message loop.
                AppLog.verbose(tag, "onSelectedItem:" + selected);
                if (selected) {
                    doodleView.setEditMode(true);
                    doodleView.removeCallbacks(resumeEditMode);
                    doodleView.postDelayed(resumeEditMode, delayMillis);
                    selectableItem.addItemListener(propertyListener);
                } else {
                    selectableItem.removeItemListener(propertyListener);
                    if (selectionManager.getSelectedItem() == null) {
                        doodleView.removeCallbacks(resumeEditMode);
                        doodleView.post(resumeEditMode);
                    }
                }
            }

            @Override
            public void onSelectedItemMoved(IDoodleSelectableItem selectableItem) {
                AppLog.verbose(tag, "onSelectedItemMoved:" + selectableItem.getLocation().x + "," + selectableItem.getLocation().y);
                // The timer is stopped while the item is being dragged, so edit mode can't end in
                // the middle of a drag.
                doodleView.removeCallbacks(resumeEditMode);

                AppLog.verbose(tag, "getCentreTranY  = " + doodleView.getCentreTranY());
                AppLog.verbose(tag, "dip2px 80  = " + ToastUtils.dip2px(80.0F));
                float dY = ToastUtils.dip2px(80.0F) - doodleView.getCentreTranY();
                AppLog.verbose(tag, "dY   = " + dY);
                int h = selectableItem.getBounds().height();
                AppLog.verbose(tag, "iDoodleSelectableItem h = " + h);

                AppLog.verbose(tag, "getAllScale = " + doodleView.getAllScale());
                // The delete threshold in doodle coordinates: dY = 80dp − centreTranY, then touchY
                // = (centerHeight − dY) / allScale − item height. Example: 80dp = 240px and
                // centreTranY 40 give dY 200. With centerHeight 1600 and scale 2 that is 700,
                // minus a height of 100 gives 600, so an item at y ≥ 600 is marked for deletion.
                float touchY = (doodleView.getCenterHeight() - dY) / doodleView.getAllScale() - h;
                AppLog.verbose(tag, "touchY:" + touchY);
                if (selectableItem.getLocation().y >= touchY) {
                    if (selectableItem instanceof DoodleTextItem) {
                        ((DoodleTextItem) selectableItem).setPendingDelete(true);
                    }
                    delView.setBackgroundColor(ResUtils.getColor(R.color.kk_ee5a5b_90));
                    delText.setText(R.string.kk_t_homework_del);
                } else {
                    if (selectableItem instanceof DoodleTextItem) {
                        ((DoodleTextItem) selectableItem).setPendingDelete(false);
                    }
                    delView.setVisibility(View.VISIBLE);
                    delView.setBackgroundColor(ResUtils.getColor(R.color.kk_3a3a3a_90));
                    delText.setText(R.string.kk_t_homework_to_del);
                }
                if (callback != null) callback.onTouchDown();
            }

            @Override
            public void onSelectedItemMoveStart(IDoodleSelectableItem selectableItem) {
                // Starting a move restarts the inactivity timer.
                doodleView.removeCallbacks(resumeEditMode);
                doodleView.postDelayed(resumeEditMode, delayMillis);
            }

            @Override
            public void onSelectedItemMoveEnd(IDoodleSelectableItem selectableItem) {
                doodleView.removeCallbacks(resumeEditMode);
                doodleView.postDelayed(resumeEditMode, delayMillis);
                // The delete bar is hidden on release. Only text items go on to a possible delete
                // and to callback.onTouchUp.
                delView.setVisibility(View.GONE);
                if (!(selectableItem instanceof DoodleTextItem)) return;
                if (((DoodleTextItem) selectableItem).isPendingDelete()) {
                    // undoLastText removes only the selected text item.
                    undoLastText();
                }

                if (callback != null) callback.onTouchUp();
            }

            @Override
            public void onSelectedItemTransformed(IDoodleSelectableItem selectableItem) {
                doodleView.removeCallbacks(resumeEditMode);
                doodleView.postDelayed(resumeEditMode, delayMillis);
            }

            @Override
            public void onSelectedItemDoubleClick(IDoodleSelectableItem selectableItem) {
                AppLog.verbose(tag, ">>onSelectedItemDoubleClick:" + selectableItem);
                // Only text items open the editor, and only when a callback exists. The timer is
                // cancelled so edit mode stays on while the text is being edited.
                if (selectableItem.getPen() == DoodlePen.TEXT) {
                    if (callback != null) {
                        doodleView.removeCallbacks(resumeEditMode);
                        callback.editTextItem((DoodleTextItem) selectableItem);
                    }
                }
            }
        });
        selectionManager.setPenListener(new SelectionManager.PenListener() {
            @Override
            public void onPenStart() {
                AppLog.verbose(tag, ">>onPenStart");
                if (callback != null) callback.onDrawStart();
            }

            @Override
            public void onPenEnd() {
                if (callback != null) callback.onDrawEnd();
            }

            @Override
            public void onSingleTap() {
                AppLog.verbose(tag, ">>onSingleTap");
                if (callback != null) callback.onSingleTap();
            }

            @Override
            public boolean isEditMode() {
                // This reports the fragment's brush-resume flag, not the view's edit mode.
                return editMode;
            }
        });
        touchDetector = new DoodleTouchDetector(attachedContext, selectionManager);
        doodleView.setDefaultTouchDetector(touchDetector);

        doodleModel.setIsDrawableOutside(doodleParams.mIsDrawableOutside);
        // -1 is MATCH_PARENT, so the view fills the container in both directions.
        doodleContainer.addView(doodleView, -1, -1);
        doodleModel.setDoodleMinScale(doodleParams.mMinScale);
        doodleModel.setDoodleMaxScale(doodleParams.mMaxScale);
        if (callback != null) {
            // Called only after the view has been built and added.
            callback.onPenActivated();
        }
    }

    /**
     * A DoodleView that logs its calls and keeps the selected item and penSizes in step with
     * changes to pen, size and colour.
     */
    private class LoggingDoodleView extends DoodleView {
        /**
         * Stays null until edit mode is first entered; afterwards it holds the drawable-outside
         * setting to restore when edit mode ends.
         */
        Boolean savedOutsideFlag = null;

        public LoggingDoodleView(Context context, Bitmap bitmap, boolean optimizeDrawing, IDoodleListener listener) {
            super(context, bitmap, optimizeDrawing, listener);
        }

        @Override
        public void setPen(IDoodlePen pen) {
            AppLog.verbose("DoodleView", "setPen:" + pen);
            IDoodlePen preePen = getPen();
            super.setPen(pen);
            // Sizes are swapped only when nothing is selected, because setSize pushes the size
            // onto the selected item. Example: switching from a brush at 6 to text stores BRUSH =
            // 6 and loads 36. doodleModel is this same object, so setSize below is the overridden
            // one.
            if (selectionManager.getSelectedItem() == null) {
                penSizes.put(preePen, getSize());
                Float size = penSizes.get(pen);
                if (size != null) doodleModel.setSize(size);
            }
        }

        @Override
        public void setShape(IDoodleShape shape) {
            AppLog.verbose("DoodleView", "setShape:" + shape);
            super.setShape(shape);
        }

        @Override
        public void setSize(float size) {
            AppLog.verbose("DoodleView", "setSize:" + size);
            super.setSize(size);
            // Pushes the new size onto the selected item, if any.
            if (selectionManager.getSelectedItem() != null) {
                selectionManager.getSelectedItem().setSize(getSize());
            }

        }

        @Override
        public void setColor(IDoodleColor color) {
            AppLog.verbose("DoodleView", "setColor:" + color);
            IDoodlePen pen = getPen();
            super.setColor(color);
            DoodleColor doodleColor = null;
            if (color instanceof DoodleColor) {
                doodleColor = (DoodleColor) color;
            }

            // The selected item is recoloured only when the new colour is a DoodleColor.
            if (doodleColor != null && selectionManager.getSelectedItem() != null) {
                selectionManager.getSelectedItem().setColor(getColor().copy());
            }
        }

        @Override
        public boolean undo() {
            AppLog.verbose("DoodleView", ">>undo");
            // The selection is cleared before undoing, so the manager never keeps an item the undo
            // removes.
            selectionManager.setSelectedItem((IDoodleSelectableItem) null);
            return super.undo();
        }

        @Override
        public void clear() {
            AppLog.verbose("DoodleView", ">>clear");
            super.clear();
            selectionManager.setSelectedItem((IDoodleSelectableItem) null);
        }

        @Override
        public void addItem(IDoodleItem Item) {
            AppLog.verbose("DoodleView", ">>addItem:" + Item);
            super.addItem(Item);
        }

        @Override
        public void setEditMode(boolean mode) {
            AppLog.verbose("DoodleView", ">>setEditMode:" + mode);
            // An unchanged mode returns early, so savedOutsideFlag is not overwritten by the
            // forced true value.
            if (mode == isEditMode()) return;
            super.setEditMode(mode);
            if (mode) {
                // While an item is being edited, drawing outside the image is allowed; the
                // previous setting is kept for later.
                savedOutsideFlag = doodleModel.isDrawableOutside();
                doodleModel.setIsDrawableOutside(true);
            } else {
                if (savedOutsideFlag != null)
                    doodleModel.setIsDrawableOutside(savedOutsideFlag);
                selectionManager.reset();
                // With nothing selected, re-applying the current pen reloads its size from
                // penSizes.
                if (selectionManager.getSelectedItem() == null) setPen(getPen());//刷新笔类型
                selectionManager.setSelectedItem((IDoodleSelectableItem) null);
            }
        }
    }
}
