package com.kk.common.bean;

import android.support.annotation.Keep;

import com.kk.common.ToastUtils;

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
        String type = ToastUtils.getFileExtension(fileUrl);
        if (type.equals("xlsx") || type.equals("xls") || type.equals("xml")) {
            return 0;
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
     * Documents (types 0 to 4) open in the in-app reader; other files are shared or opened
     * elsewhere.
     */
    public boolean supportPreview() {
        int type = getType();
        return type >= 0 && type <= 4;
    }
}
