/*
 * Feeds a paged RecyclerView of course files: the base adapter builds the footer, and every other
 * row is a FileHolder whose bind fills in icon, name, lesson, size and date and colours the search
 * hit through highlight. A tap on a row goes to openFile. Image files (type 5) go to openImages.
 * Other files open the display or can't-display screen when a copy named after the URL is in
 * AppConfig.courseDir, and the download screen when it is not. openImages reads the same items
 * list the rows are built from, so the browser's pages follow the list order.
 */
package com.mimeren.main.coursefile;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.kk.common.AppConfig;
import com.kk.common.ToastUtils;
import com.kk.common.bean.CourseFile;
import com.kk.common.widget.imagebrowser.ImageBrowser;
import com.mimeren.R;
import com.mimeren.main.homework.mine.CourseResourceAdapter;

import java.io.File;
import java.util.ArrayList;

import adapter.BaseListAdapter;
import app.prefs.Md5Util;

/**
 * Paged list of course files. A row shows the file icon, name, lesson, size and upload date; a
 * search hit (showType 1 in the name, 2 in the lesson) is coloured. A tap opens the file: images in
 * the image browser, other files from the course directory when already downloaded (the reader for
 * documents, the can't-display screen otherwise), or the download screen first.
 */
public class CourseFileAdapter extends BaseListAdapter<CourseFile> {

    /**
     * The two view types; getNormalType and getFooterViewType hand them to the base adapter, which
     * separates the footer from file rows by them.
     */
    private static final int TYPE_FILE = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * False for one lesson's files, where every row has the same lesson and the lesson line is
     * left out.
     */
    private final boolean showLesson;

    /**
     * Lesson lines are shown on every row that has a lesson name.
     */
    public CourseFileAdapter(Context context) {
        this(context, true);
    }

    /**
     * The flag is kept as showLesson; false hides the lesson line on every row.
     */
    public CourseFileAdapter(Context context, boolean showSearch) {
        super(context);
        this.showLesson = showSearch;
    }

    @Override
    public int getFooterViewType() {
        return TYPE_FOOTER;
    }

    @Override
    public int getNormalType() {
        return TYPE_FILE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A non-null holder from the base adapter (the footer) is used as is; otherwise a file row
        // is inflated.
        RecyclerView.ViewHolder footer = super.onCreateViewHolder(parent, viewType);
        if (footer != null) {
            return footer;
        }
        return new FileHolder(inflater.inflate(R.layout.kk_course_file_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type check keeps the footer holder from being bound to an element of items.
        super.onBindViewHolder(holder, position);
        if (holder instanceof FileHolder) {
            ((FileHolder) holder).bind(items.get(position));
        }
    }

    private class FileHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView lessonView;
        private final TextView sizeView;
        private final TextView timeView;

        FileHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.file_icon);
            nameView = itemView.findViewById(R.id.file_name);
            lessonView = itemView.findViewById(R.id.lesson_name);
            sizeView = itemView.findViewById(R.id.file_size);
            timeView = itemView.findViewById(R.id.file_time);
        }

        void bind(final CourseFile file) {
            // The icon is chosen from the file URL by CourseResourceAdapter.getFileIcon.
            iconView.setImageResource(CourseResourceAdapter.getFileIcon(file.fileUrl));
            // showType picks which text carries the hit: 1 colours the name, 2 the lesson, and any
            // other value leaves both plain.
            nameView.setText(highlight(file.fileName, file.showType == 1, file));
            // The lesson line is hidden when showLesson is false or the lesson name is empty.
            lessonView.setVisibility(showLesson && !TextUtils.isEmpty(file.lessonName) ? View.VISIBLE : View.GONE);
            lessonView.setText(highlight(file.lessonName, file.showType == 2, file));
            sizeView.setText(ToastUtils.formatFileSize(file.fileSize));
            // An uploadDate of 0 or less counts as unknown and shows blank.
            timeView.setText(file.uploadDate > 0 ? ToastUtils.formatTime(file.uploadDate) : "");
            // The listener is set again on every bind because holders are recycled, so each tap
            // opens the file bound last.
            itemView.setOnClickListener(v -> openFile(v, file));
        }
    }

    /**
     * Colours [keyStartIndex, keyLastIndex) of the text when the hit is in it.
     */
    private CharSequence highlight(String text, boolean hit, CourseFile file) {
        // A null name or lesson shows as empty text.
        if (text == null) {
            return "";
        }
        // Example: for "Algebra" with indices 2 and 5, "geb" is coloured. A start of -1, an end of
        // 8, or a start equal to the end returns the plain text, which also keeps setSpan from
        // being given a range outside the string.
        if (!hit || file.keyStartIndex < 0 || file.keyLastIndex > text.length() || file.keyStartIndex >= file.keyLastIndex) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(ToastUtils.getColor(R.color.kk_2FABFF)),
                file.keyStartIndex, file.keyLastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void openFile(View v, CourseFile file) {
        // A row without a URL does nothing when tapped.
        if (TextUtils.isEmpty(file.fileUrl)) {
            return;
        }
        if (file.getType() == 5) {
            openImages(v, file);
            return;
        }
        // The local copy is looked up under the name FileDownloadActivity.getFileNameFromUrl
        // derives from the URL.
        File local = new File(AppConfig.courseDir, FileDownloadActivity.getFileNameFromUrl(file.fileUrl));
        if (local.exists()) {
            // supportPreview chooses between the in-app reader and the can't-display screen, which
            // gets the local path.
            if (file.supportPreview()) {
                FileDisplayActivity.start(context, local.getPath(), file.fileName);
            } else {
                FileCantDisplayActivity.start(context, file, local.getPath());
            }
        } else {
            FileDownloadActivity.start(context, file);
        }
    }

    /**
     * The browser pages through every image row of the list and starts at the tapped one.
     */
    private void openImages(View v, CourseFile tapped) {
        // Example: rows [image A, document, image B, image C] with B tapped give urls [A, B, C]
        // and start 1; image rows without a URL get no page.
        ArrayList<String> urls = new ArrayList<>();
        int start = 0;
        for (CourseFile item : items) {
            if (item.getType() == 5 && !TextUtils.isEmpty(item.fileUrl)) {
                // Compared by reference, so the start page is the tapped row even when two rows
                // share a URL.
                if (item == tapped) {
                    start = urls.size();
                }
                urls.add(item.fileUrl);
            }
        }
        ImageBrowser.with(context)
                .setImageList(urls)
                .setStartPosition(start)
                .setShowIndicator(true)
                .setLoadingLayout(R.layout.kk_circle_progress_layout)
                .setImageLoader((ctx, url, imageView, loadingView, callback) ->
                        Glide.with(ctx).asBitmap().load(url).listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // Returning false lets Glide go on with its own failure handling
                                // for the target.
                                callback.onFailed();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                callback.onSuccess();
                                // Kept in the course directory like the other file lists do.
                                File cached = new File(AppConfig.courseDir + Md5Util.md5Lower16(url) + ".jpg");
                                if (!cached.exists()) {
                                    ToastUtils.saveBitmap(resource, cached.getPath(), Bitmap.CompressFormat.JPEG, 100);
                                }
                                // Returning false lets Glide still put the bitmap into imageView.
                                return false;
                            }
                        }).into(imageView))
                .show(v);
    }
}
