/*
 * Binds a homework's answer attachments into list rows and opens one when its row is tapped. Lock
 * state comes from two adapter-wide fields, unlocked and lockTime, so every row shows the same
 * lock overlay and unlock time. clickable lets taps through while the rows are still locked. A tap
 * is routed by the extension-based code from getFileType. Images open together in an in-app image
 * browser, which also writes each loaded bitmap into the course directory. Other files open from
 * that directory if already present; otherwise the download screen starts.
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
import com.kk.common.bean.CourseFile;
import com.kk.common.bean.HomeworkDetailBean;
import com.kk.common.widget.imagebrowser.ImageBrowser;
import com.kk.common.widget.imagebrowser.ImageBrowserLoader;
import com.mimeren.R;
import com.mimeren.main.coursefile.FileCantDisplayActivity;
import com.mimeren.main.coursefile.FileDisplayActivity;
import com.mimeren.main.coursefile.FileDownloadActivity;

import browser.OnImageClickListener;
import browser.OnImageLongClickListener;
import browser.OnPageSelectedListener;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.prefs.Md5Util;

import java.io.File;
import java.util.ArrayList;

/**
 * 作业答案资料列表
 */

public class AnswerResourceAdapter extends adapter.ItemViewAdapter<HomeworkDetailBean.AnswerResourceVOsBean> {

    /**
     * Applies to all rows at once. When false, bindItem shows lock_view, and taps are dropped
     * unless clickable is true. The setters only assign fields, so rows already bound keep their
     * old state until they are bound again.
     */
    private boolean unlocked;
    /**
     * The one unlock time shown on every row's lock_time label, after ToastUtils.formatTime. It is
     * written on unlocked rows too, where lock_view is hidden.
     */
    private long lockTime;
    /**
     * Lets taps open a resource while still locked; it makes no difference once unlocked is true.
     */
    private boolean clickable;

    public AnswerResourceAdapter(Context context) {
        super(context);
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setLockTime(long lockTime) {
        this.lockTime = lockTime;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_my_homework_detail_workanswer_item;
    }

    @Override
    protected void bindItem(adapter.ViewHolder holder, final HomeworkDetailBean.AnswerResourceVOsBean bean, int position) {
        holder.setImageResource(R.id.file_icon, getFileIcon(bean.getUrl()));
        holder.setText(R.id.file_name, bean.getResourceName());
        holder.setText(R.id.file_size, ToastUtils.formatFileSize(bean.getFileSize()));
        holder.setText(R.id.lock_time, ToastUtils.getString(R.string.kk_my_homework_detail_work_answer_lock,
                new Object[]{ToastUtils.formatTime(lockTime)}));
        holder.setVisible(R.id.lock_view, !unlocked);

        // Hides the divider only on the last row. With a single item, position 0 equals
        // getItemCount() - 1, so no divider shows.
        holder.getView(R.id.line).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

        holder.setOnClickListener(R.id.file_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.verbose("onClick ", bean.toString());
                // A tap is swallowed only when both flags are false; either unlocked or clickable
                // is enough to open the file.
                if (!unlocked && !clickable)
                    return;
                openResource(v, bean);
            }
        });
    }

    /**
     * Chooses how to open a resource from its extension code: type 5 (jpg, jpeg, png) goes to the
     * image browser, and any other code goes to the file screens.
     */
    private void openResource(View v, HomeworkDetailBean.AnswerResourceVOsBean bean) {
        if (getFileType(bean.getUrl()) == 5) {
            // Collects the URLs of image items only, in list order, so browser pages skip
            // non-image entries; index becomes the tapped item's page. Example: items [a.pdf,
            // b.png, c.jpg] with c.jpg tapped give list [b.png, c.jpg] and index 1. If two items
            // share a URL, indexOf returns the first match, so the browser starts on that earlier
            // page.
            ArrayList<String> list = new ArrayList<>();
            int index = 0;
            for (HomeworkDetailBean.AnswerResourceVOsBean item : items) {
                if (getFileType(item.getUrl()) == 5) {
                    list.add(item.getUrl());
                    if (item == bean || item.equals(bean)) {
                        index = list.indexOf(item.getUrl());
                    }
                }
            }
            ImageBrowser.with(context)
                    .setImageList(list)
                    .setStartPosition(index)
                    .setShowIndicator(true)
                    .setLoadingLayout(R.layout.kk_circle_progress_layout)
                    .setImageLoader(new ImageBrowserLoader() {
                        @Override
                        public void load(Context context, final String url, ImageView imageView, final View loadingView, final ImageBrowserLoader.LoadCallback callback) {
                            // Loads the page as a Bitmap so the same result can also be written to
                            // disk once ready.
                            Glide.with(context)
                                    .asBitmap()
                                    .load(url)
                                    .listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                            if (loadingView != null) {
                                                loadingView.setVisibility(View.GONE);
                                            }
                                            if (callback != null) {
                                                callback.onFailed();
                                            }
                                            // Returning false lets Glide pass the failure on to
                                            // the target as usual.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            if (loadingView != null) {
                                                loadingView.setVisibility(View.GONE);
                                            }
                                            if (callback != null) {
                                                callback.onSuccess();
                                            }
                                            // Caches the shown image in courseDir under md5Lower16
                                            // of the URL plus .jpg, as JPEG at quality 100. It
                                            // writes only when no file of that name exists, so
                                            // reopening the same URL does not rewrite it.
                                            if (resource != null) {
                                                String filePath = AppConfig.courseDir + Md5Util.md5Lower16(url) + ".jpg";
                                                File file = new File(filePath);
                                                if (!file.exists()) {
                                                    ToastUtils.saveBitmap(resource, AppConfig.courseDir + Md5Util.md5Lower16(url) + ".jpg", Bitmap.CompressFormat.JPEG, 100);
                                                }
                                            }
                                            // Returning false lets Glide still set the bitmap into
                                            // imageView.
                                            return false;
                                        }
                                    }).into(imageView);
                        }
                    })
                    .setOnClickListener(new OnImageClickListener() {
                        @Override
                        public void onClick(Activity activity, ImageView imageView, int position, String imgUrl) {

                        }
                    })
                    .setOnLongClickListener(new OnImageLongClickListener() {
                        @Override
                        public void onLongClick(Activity activity, ImageView imageView, int position, String imgUrl) {

                        }
                    })
                    .setOnPageSelectedListener(new OnPageSelectedListener() {
                        @Override
                        public void onPageSelected(int pos) {
                        }
                    })
                    .setFullScreen(false)
                    .show(v);
        } else {
            // An empty URL opens nothing, since the local file name below is derived from it.
            if (TextUtils.isEmpty(bean.getUrl())) return;
            // A file already in courseDir under the name taken from the URL is opened directly;
            // otherwise the download screen starts with the resource's details.
            String fileName = FileDownloadActivity.getFileNameFromUrl(bean.getUrl());
            File file = new File(AppConfig.courseDir, fileName);
            if (file.exists()) {
                // Example: a URL whose extension is pdf gives type 4, so canPreview is true and
                // FileDisplayActivity opens. One with mp4 gives type 6 and opens
                // FileCantDisplayActivity with the local path.
                if (canPreview(bean)) {
                    FileDisplayActivity.start(context, file.getPath(), bean.getResourceName());
                } else {
                    FileCantDisplayActivity.start(context, toCourseFile(bean), file.getPath());
                }
            } else {
                FileDownloadActivity.start(context, toCourseFile(bean));
            }
        }
    }

    /**
     * Copies size, display name and URL into the CourseFile that the download and cannot-display
     * screens take.
     */
    private CourseFile toCourseFile(HomeworkDetailBean.AnswerResourceVOsBean bean) {
        CourseFile courseFile = new CourseFile();
        courseFile.fileSize = bean.getFileSize();
        courseFile.fileName = bean.getResourceName();
        courseFile.fileUrl = bean.getUrl();
        return courseFile;
    }

    /**
     * True for codes 0 to 4, which cover xlsx, xls, xml, docx, doc, ppt, pptx, txt and pdf.
     * Images, mp4, mp3, archives and unknown extensions give false.
     */
    public static boolean canPreview(HomeworkDetailBean.AnswerResourceVOsBean resourceBean) {
        int fileType = AnswerResourceAdapter.getFileType(resourceBean.getUrl());
        return (fileType == 3 ||
                fileType == 4 ||
                fileType == 2 ||
                fileType == 1 ||
                fileType == 0);
    }

    /**
     * Maps the extension from ToastUtils.getFileExtension to a code using exact string tests,
     * where the first match wins. The codes are: 0 xlsx, xls or xml; 1 docx or doc; 2 ppt or pptx;
     * 3 txt; 4 pdf; 5 jpg, jpeg or png; 6 mp4; 7 mp3; 8 zip or rar; 9 anything else. A null
     * extension would throw on equals. openResource and canPreview depend on these numbers.
     */
    public static int getFileType(String url) {
        String type = ToastUtils.getFileExtension(url);
        if (type.equals("xlsx") || type.equals("xls") || type.equals("xml")) {
            return 0;  // execl
        } else if (type.equals("docx") || type.equals("doc")) {
            return 1;
        } else if (type.equals("ppt") || type.equals("pptx")) {
            return 2;
        } else if (type.equals("txt")) {
            return 3;
        } else if (type.equals("pdf")) {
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
     * Uses the same extension tests, in the same order, as getFileType, returning the matching
     * drawable, with kk_unknow as the fallback. Keep the two in step so a row's icon agrees with
     * how a tap opens it.
     */
    public static int getFileIcon(String url) {
        String type = ToastUtils.getFileExtension(url);
        if (type.equals("xlsx") || type.equals("xls") || type.equals("xml")) {
            return R.drawable.kk_excel;  // execl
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

}
