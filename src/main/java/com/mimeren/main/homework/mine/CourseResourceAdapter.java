/*
 * Binds course resource entries into list rows and opens a resource when its row is tapped. Each
 * bean carries its own unlock flag and unlock time, and the tap handler checks whether lock_view
 * is on screen before acting. Three adapter-wide flags let callers choose whether the time shows,
 * whether dividers show, and whether the last row keeps its divider. Opening follows the extension
 * code from getFileType. Images go to an in-app browser that also caches loaded bitmaps in the
 * course directory; other files open from that directory, or a download starts.
 */
package com.mimeren.main.homework.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.kk.common.AppConfig;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.bean.CourseFile;
import com.kk.common.bean.CourseResourceBean;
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
 * 课程资料列表
 */

public class CourseResourceAdapter extends adapter.ItemViewAdapter<CourseResourceBean> {
    /**
     * When false, the last row loses its divider. It is only consulted while lineVisible is true,
     * and it defaults to false.
     */
    private boolean lastItemVisible;
    /**
     * Shows or hides file_time on every row. The setters do not refresh the list, so a change
     * appears on the next bind.
     */
    private boolean timeVisible = true;
    /**
     * When false, no row shows a divider, whatever lastItemVisible says.
     */
    private boolean lineVisible = true;

    public CourseResourceAdapter(Context context) {
        super(context);
    }

    public boolean isLastItemVisible() {
        return lastItemVisible;
    }

    public void setLastItemVisible(boolean lastItemVisible) {
        this.lastItemVisible = lastItemVisible;
    }

    public void setTimeVisible(boolean timeVisible) {
        this.timeVisible = timeVisible;
    }

    public boolean isLineVisible() {
        return lineVisible;
    }

    public void setLineVisible(boolean lineVisible) {
        this.lineVisible = lineVisible;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_my_homework_detail_fileitem;
    }

    @Override
    protected void bindItem(final adapter.ViewHolder holder, final CourseResourceBean bean, int position) {
        holder.setImageResource(R.id.file_icon, getFileIcon(bean.getUrl()));
        holder.setText(R.id.file_time, ToastUtils.formatTime(bean.getGmtCreated()));
        holder.setText(R.id.file_size, ToastUtils.formatFileSize(bean.getFileSize()));
        // file_name_head is visible only on rows for answer resources.
        holder.setVisible(R.id.file_name_head, bean.isAnswerResource());
        holder.setVisible(R.id.file_time, timeVisible);

        // 锁的可见性的判断条件为：未解锁 && 解锁时间 > 0
        boolean showLock = !bean.isAnswerUnlock() && bean.getResourceUnlockTime() > 0L;
        // Example: a resource that is not unlocked but has unlock time 0 never shows the lock.
        holder.setVisible(R.id.lock_view, showLock);

        holder.setText(R.id.lock_time, ToastUtils.getString(R.string.kk_my_homework_detail_work_answer_lock,
                new Object[]{ToastUtils.formatTime(bean.getResourceUnlockTime())}));

        View lineView = holder.getView(R.id.line);

        // Answer resources get the string resource as a prefix before the name. The color resource
        // named transparent is spanned over the first seven characters of the formatted text, so
        // that text must be at least seven characters long or setSpan throws.
        if (bean.isAnswerResource()) {
            TextView tv = (TextView) holder.getView(R.id.file_name);
            SpannableString ss = new SpannableString(ToastUtils.formatText(context.getString(R.string.kk_my_homework_detail_work_answer) + bean.getResourceName()));
            ss.setSpan(new ForegroundColorSpan(ToastUtils.getColor(R.color.transparent)), 0, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(ss);
        } else {
            holder.setText(R.id.file_name, bean.getResourceName());
        }

        // && binds tighter than ||, so this reads !lineVisible || (last row && !lastItemVisible).
        // Example: with lineVisible true, lastItemVisible false and 5 items, position 4 gives GONE
        // and position 3 gives VISIBLE.
        lineView.setVisibility(!lineVisible || position == getItemCount() - 1 && !lastItemVisible ? View.GONE : View.VISIBLE);

        holder.setOnClickListener(R.id.file_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.verbose("onClick ", bean.toString());
                // Checks the rendered lock view rather than the bean. isShown is true only when
                // the view and all its ancestors are visible, so a tap on a row whose lock is
                // displayed does nothing.
                if (holder.getView(R.id.lock_view).isShown())
                    return;
                openResource(v, bean);
            }
        });
    }

    /**
     * Routes by extension code: 5 (jpg, jpeg, png) opens the image browser, and every other code
     * goes through the local-file check below.
     */
    private void openResource(View v, CourseResourceBean bean) {
        if (getFileType(bean.getUrl()) == 5) {
            // Builds the browser's page list from image items only, keeping list order; the tapped
            // item's page becomes the start position. Example: [notes.txt, a.png, b.jpg, c.png]
            // with c.png tapped give three pages and index 2. A URL listed twice resolves to its
            // first page through indexOf.
            ArrayList<String> list = new ArrayList<>();
            int index = 0;
            for (CourseResourceBean item : items) {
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
                        public void load(Context mContext, final String url, ImageView imageView, final View loadingView, final ImageBrowserLoader.LoadCallback callback) {
                            // Loaded as a Bitmap so the result can also be saved as a JPEG.
                            Glide.with(mContext).asBitmap().load(url).listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    if (loadingView != null) {
                                        loadingView.setVisibility(View.GONE);
                                    }
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                    // Saves to courseDir under md5Lower16 of the URL with a .jpg
                                    // suffix, at JPEG quality 100, only if that file is absent, so
                                    // each URL is written once.
                                    if (resource != null) {
                                        String filePath = AppConfig.courseDir + Md5Util.md5Lower16(url) + ".jpg";
                                        File file = new File(filePath);
                                        if (!file.exists()) {
                                            ToastUtils.saveBitmap(resource, AppConfig.courseDir + Md5Util.md5Lower16(url) + ".jpg", Bitmap.CompressFormat.JPEG, 100);
                                        }
                                    }
                                    // Returning false lets Glide go on to display the bitmap in
                                    // imageView. The listener itself only hides the loading view,
                                    // reports success to the browser and caches the image.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                    if (loadingView != null) {
                                        loadingView.setVisibility(View.GONE);
                                    }
                                    if (callback != null) {
                                        callback.onFailed();
                                    }
                                    return false;
                                }
                            }).into(imageView);
                        }
                    }).setOnClickListener(new OnImageClickListener() {
                @Override
                public void onClick(Activity activity, ImageView imageView, int position, String imgUrl) {

                }
            }).setOnLongClickListener(new OnImageLongClickListener() {
                @Override
                public void onLongClick(Activity activity, ImageView imageView, int position, String imgUrl) {

                }
            }).setOnPageSelectedListener(new OnPageSelectedListener() {
                @Override
                public void onPageSelected(int pos) {
                }
            })
                    .setFullScreen(false)
                    .show(v);
        } else {
            // Without a URL there is nothing to open and no file name to derive.
            if (TextUtils.isEmpty(bean.getUrl())) return;
            String fileName = FileDownloadActivity.getFileNameFromUrl(bean.getUrl());
            // A file already downloaded into courseDir opens locally; otherwise the download
            // screen receives the resource details from toCourseFile.
            File file = new File(AppConfig.courseDir, fileName);
            if (file.exists()) {
                // Example: extension txt gives type 3, which is previewable, so the in-app viewer
                // opens with the path and name. rar gives 8, so the cannot-display screen gets the
                // path instead.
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
     * Carries size, name and URL into the CourseFile that the download and cannot-display screens
     * accept.
     */
    private CourseFile toCourseFile(CourseResourceBean bean) {
        CourseFile courseFile = new CourseFile();
        courseFile.fileSize = bean.getFileSize();
        courseFile.fileName = bean.getResourceName();
        courseFile.fileUrl = bean.getUrl();
        return courseFile;
    }

    /**
     * Previewable means a code from 0 to 4, which covers xlsx, xls, xml, docx, doc, ppt, pptx, txt
     * and pdf.
     */
    public static boolean canPreview(CourseResourceBean resourceBean) {
        int fileType = CourseResourceAdapter.getFileType(resourceBean.getUrl());
        return (fileType == 3 ||
                fileType == 4 ||
                fileType == 2 ||
                fileType == 1 ||
                fileType == 0);
    }

    /**
     * Runs exact, first-match string tests on the extension from ToastUtils.getFileExtension; a
     * null extension would throw on equals. The codes are: 0 xlsx, xls or xml; 1 docx or doc; 2
     * ppt or pptx; 3 txt; 4 pdf; 5 jpg, jpeg or png; 6 mp4; 7 mp3; 8 zip or rar; 9 anything else.
     * openResource and canPreview rely on these numbers.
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
     * Mirrors getFileType's tests in the same order so that each code has one icon; unmatched
     * extensions get kk_unknow.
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
