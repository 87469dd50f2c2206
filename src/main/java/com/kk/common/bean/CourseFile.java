package com.kk.common.bean;

import android.support.annotation.Keep;

import com.mimeren.main.homework.mine.HomeworkFileAdapter;

import java.io.Serializable;

/**
 * A course material file. showType and the key indexes mark a search hit for highlighting:
 * showType 1 in fileName, 2 in lessonName, 0 none. Serializable for the download and preview
 * screens' intent extras.
 */
@Keep
public class CourseFile implements Serializable {
    private static final long serialVersionUID = 1L;

    public String fileName;
    public String fileUrl;
    public long fileSize;
    public String lessonName;
    /**
     * Epoch milliseconds.
     */
    public long uploadDate;
    public int showType;
    public int keyStartIndex;
    public int keyLastIndex;

    /**
     * The file kind from the URL's extension: 0 excel, 1 word, 2 ppt, 3 txt, 4 pdf, 5 image,
     * 6 video, 7 audio, 8 archive, 9 other.
     */
    public int getType() {
        return HomeworkFileAdapter.getFileType(fileUrl);
    }

    /**
     * Documents (types 0 to 4) open in the in-app reader; other files are shared or opened
     * elsewhere.
     */
    public boolean supportPreview() {
        int type = getType();
        return type >= 0 && type <= 4;
    }
}
