/*
 * Lists the files attached to a homework answer and opens the one tapped. Images open in a
 * swipeable in-app browser over all image rows. Other files open from a local copy in
 * AppConfig.courseDir, or through a download screen when no copy exists. File kind is decided only
 * by the URL extension through getFileType, whose codes drive both opening and canDisplay, while
 * getFileIcon picks the row icon from the same extension groups. setData drops entries without a
 * course resource, so bound rows read it without a null check.
 */
package com.mimeren.main.homework.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.kk.common.AppConfig;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.bean.CorrectWorkCommitBean;
import com.kk.common.bean.CourseFile;
import com.kk.common.widget.imagebrowser.ImageBrowser;
import com.kk.common.widget.imagebrowser.ImageBrowserLoader;
import com.mimeren.R;
import com.mimeren.main.coursefile.FileCantDisplayActivity;
import com.mimeren.main.coursefile.FileDisplayActivity;
import com.mimeren.main.coursefile.FileDownloadActivity;

import app.prefs.Md5Util;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import adapter.ItemViewAdapter;
import adapter.ViewHolder;
import browser.OnImageClickListener;
import browser.OnImageLongClickListener;
import browser.OnPageSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeworkFileAdapter extends ItemViewAdapter<CorrectWorkCommitBean.AnswerResourceVOSBean> {
    /**
     * When set, every row keeps its bottom divider, including the last.
     */
    private boolean selectable;
    private boolean showTime = true;

    public HomeworkFileAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<CorrectWorkCommitBean.AnswerResourceVOSBean> data) {
        // Entries are collected first and removed after the loop, because removing inside the
        // for-each would throw a ConcurrentModificationException; the caller's own list is
        // changed.
        List<CorrectWorkCommitBean.AnswerResourceVOSBean> removes = new ArrayList<>();
        for (CorrectWorkCommitBean.AnswerResourceVOSBean datum : data) {
            if (datum.getCourseResourceVO() == null) {
                removes.add(datum);
            }
        }
        if (removes.size() > 0) {
            data.removeAll(removes);
        }
        super.setData(data);
    }

    public boolean getSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    @Override
    protected void bindItem(final ViewHolder holder, final CorrectWorkCommitBean.AnswerResourceVOSBean bean, int position) {
        holder.setImageResource(R.id.file_icon, getFileIcon(bean.getCourseResourceVO().getUrl()));
        holder.setText(R.id.file_time, ToastUtils.formatTime(bean.getCourseResourceVO().getGmtCreated()));
        holder.setText(R.id.file_size, ToastUtils.formatFileSize(bean.getCourseResourceVO().getFileSize()));
        holder.setVisible(R.id.file_time, showTime);
        View line = holder.findView(R.id.line);
        holder.setText(R.id.file_name, bean.getCourseResourceVO().getResourceName());
        // The divider is hidden only on the last row and only when the list is not selectable,
        // e.g. with 3 items, position 2 hides it unless selectable is true.
        line.setVisibility((position == getItemCount() - 1 && !selectable) ? View.GONE : View.VISIBLE);
        holder.setOnClickListener(R.id.file_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.verbose("onClick ", bean.toString());
                // Taps are ignored while the row's lock overlay is on screen.
                if (!holder.findView(R.id.lock_view).isShown()) {
                    openResource(v, bean);
                }
            }
        });
    }

    private void openResource(View v, final CorrectWorkCommitBean.AnswerResourceVOSBean bean) {
        // Code 5 is the jpg/jpeg/png group, opened in the image browser instead of a file screen.
        if (getFileType(bean.getCourseResourceVO().getUrl()) == 5) {
            // Builds the browser list from every image row in list order and finds where the
            // tapped one sits: with rows [pdf, a.jpg, b.png] and b.png tapped, urls is [a.jpg,
            // b.png] and pos is 1. The index comes from the URL, so two rows sharing a URL both
            // open at the first one's position.
            ArrayList<String> urls = new ArrayList<>();
            int pos = 0;
            for (CorrectWorkCommitBean.AnswerResourceVOSBean item : items) {
                if (getFileType(item.getCourseResourceVO().getUrl()) == 5) {
                    urls.add(item.getCourseResourceVO().getUrl());
                    if (item == bean || item.equals(bean)) {
                        pos = urls.indexOf(item.getCourseResourceVO().getUrl());
                    }
                }
            }
            //查看大图
            ImageBrowser.with(context)
                    .setImageList(urls)
                    .setStartPosition(pos)
                    .setShowIndicator(true)
                    .setLoadingLayout(R.layout.kk_circle_progress_layout/*custom progress view*/)
                    .setImageLoader(new ImageBrowserLoader() {
                        @Override
                        public void load(Context context, final String url, ImageView imageView, final View loadingView, final LoadCallback callback) {
                            // Loads as a Bitmap so the decoded image can also be written to disk
                            // once shown.
                            Glide.with(context).asBitmap().load(url).listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // Hides the loading view and reports failure; returning false
                                    // leaves Glide's normal failure handling in place.
                                    if (loadingView != null) {
                                        loadingView.setVisibility(View.GONE);
                                    }
                                    if (callback != null) {
                                        callback.onFailed();
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    if (loadingView != null) {
                                        loadingView.setVisibility(View.GONE);
                                    }
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                    // Caches the shown image in courseDir as a JPEG at quality
                                    // 100, named by Md5Util.md5Lower16 of the URL plus .jpg; an
                                    // existing file is never overwritten.
                                    if (bitmap != null) {
                                        String img = AppConfig.courseDir + Md5Util.md5Lower16(url) + ".jpg";
                                        File file = new File(img);
                                        if (!file.exists()) {
                                            ToastUtils.saveBitmap(bitmap, AppConfig.courseDir + Md5Util.md5Lower16(url) + ".jpg", Bitmap.CompressFormat.JPEG, 100);
                                        }
                                    }
                                    // Returning false lets Glide still put the bitmap into
                                    // imageView.
                                    return false;
                                }
                            }).into(imageView);
                        }
                    })
                    .setOnLongClickListener(new OnImageLongClickListener() {
                        @Override
                        public void onLongClick(Activity activity, ImageView imageView, int position, String url) {
                        }
                    })
                    .setOnClickListener(new OnImageClickListener() {
                        @Override
                        public void onClick(Activity activity, ImageView imageView, int position, String url) {
                        }
                    })
                    .setOnPageSelectedListener(new OnPageSelectedListener() {
                        @Override
                        public void onPageSelected(int position) {
                        }
                    })
                    .setShowSave(false)
                    .show(v);
        } else {
            // For non-image files, a row with no URL has nothing to open, so the tap does nothing.
            if (TextUtils.isEmpty(bean.getCourseResourceVO().getUrl())) {
                return;
            }
            // The local copy is looked up in courseDir by the file name taken from the URL.
            String fileName = FileDownloadActivity.getFileNameFromUrl(bean.getCourseResourceVO().getUrl());
            File file = new File(AppConfig.courseDir, fileName);
            if (file.exists()) {
                // A local copy of types 0 to 4 opens in the viewer, any other local type goes to
                // the cannot-display screen, and a missing copy goes to the download screen.
                if (canDisplay(bean)) {
                    FileDisplayActivity.start(context, file.getPath(), bean.getCourseResourceVO().getResourceName());
                } else {
                    FileCantDisplayActivity.start(context, toCourseFile(bean), file.getPath());
                }
            } else {
                FileDownloadActivity.start(context, toCourseFile(bean));
            }
        }
    }

    /**
     * Copies size, name and URL into a CourseFile for the download and cannot-display screens;
     * other fields keep their defaults.
     */
    private CourseFile toCourseFile(CorrectWorkCommitBean.AnswerResourceVOSBean bean) {
        CourseFile courseFile = new CourseFile();
        courseFile.fileSize = bean.getCourseResourceVO().getFileSize();
        courseFile.fileName = bean.getCourseResourceVO().getResourceName();
        courseFile.fileUrl = bean.getCourseResourceVO().getUrl();
        return courseFile;
    }

    /**
     * True for codes 0 to 4 (spreadsheet, word, slides, text, pdf); images, video, audio, archives
     * and unknown types give false.
     */
    public static boolean canDisplay(CorrectWorkCommitBean.AnswerResourceVOSBean bean) {
        final int fileType = getFileType(bean.getCourseResourceVO().getUrl());
        return fileType == 3 || fileType == 4
                || fileType == 2 || fileType == 1 || fileType == 0;
    }

    /**
     * Maps the extension to a code: 0 xlsx/xls/xml, 1 docx/doc, 2 ppt/pptx, 3 txt, 4 pdf, 5
     * jpg/jpeg/png, 6 mp4, 7 mp3, 8 zip/rar, 9 anything else. For example, a path ending in
     * report.pdf gives 4.
     */
    public static int getFileType(String filePath) {
        String type = ToastUtils.getFileExtension(filePath);
        if (type.equals("xlsx") || type.equals("xls") || type.equals("xml")) {
            //设置为excel
            return 0;
        } else if (type.equals("docx") || type.equals("doc")) {
            //设置为word
            return 1;
        } else if (type.equals("ppt") || type.equals("pptx")) {
            //设置为ppt
            return 2;
        } else if (type.equals("txt")) {
            return 3;
        } else if (type.equals("pdf")) {
            //设置pdf
            return 4;
        } else if (type.equals("jpg") || type.equals("jpeg") || type.equals("png")) {
            return 5;
        } else if (type.equals("mp4")) {
            return 6;
        } else if (type.equals("mp3")) {
            return 7;
        } else if (type.equals("zip") || type.equals("rar")) {
            return 8;
        } else {
            return 9;
        }
    }

    /**
     * Uses the same extension groups as getFileType, so a change to one list needs the same change
     * in the other to keep the icon and the open behavior in step.
     */
    public static int getFileIcon(String filePath) {
        String type = ToastUtils.getFileExtension(filePath);
        if (type.equals("xlsx") || type.equals("xls") || type.equals("xml")) {
            return R.drawable.kk_excel;
        } else if (type.equals("docx") || type.equals("doc")) {
            return R.drawable.kk_word;
        } else if (type.equals("ppt") || type.equals("pptx")) {
            return R.drawable.kk_ppt;
        } else if (type.equals("txt")) {
            return R.drawable.kk_txt;
        } else if (type.equals("pdf")) {
            return R.drawable.kk_pdf;
        } else if (type.equals("jpg") || type.equals("jpeg") || type.equals("png")) {
            return R.drawable.kk_jpg;
        } else if (type.equals("mp4")) {
            return R.drawable.kk_video;
        } else if (type.equals("mp3")) {
            return R.drawable.kk_voice;
        } else if (type.equals("zip") || type.equals("rar")) {
            return R.drawable.kk_zip;
        } else {
            return R.drawable.kk_unknow;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_my_homework_detail_fileitem;
    }
}
