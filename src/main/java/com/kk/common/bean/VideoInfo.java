/*
 * One video resource as the server sends it: URL, size, poster, progress, watched flag and
 * MarkPoint list, with @SerializedName mapping resourceName, fileSize and facadePictureUrl onto
 * name, size and poster.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class VideoInfo {
    public long id;
    public String url;
    @SerializedName("resourceName")
    public String name;
    public long resourceProgress;
    @SerializedName("fileSize")
    public long size;
    @SerializedName("facadePictureUrl")
    public String poster;
    public String videoId;
    public boolean hasWatch;
    public String serialNumber;//系列编号
    public List<MarkPoint> keyBlackboard; //关键帧
}
