package com.kk.opencommon.bean;

import android.support.annotation.Keep;

/**
 * A temporary (STS) upload grant for the Aliyun OSS bucket: where to put the file (endpoint,
 * bucketName, objectKey), the credentials valid until expiration (epoch ms), and the URL the file
 * can be read from once uploaded.
 */
@Keep
public class OssBack {
    public String endpoint;
    public String bucketName;
    public String objectKey;
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public long expiration;
    public String url;
}
