package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

/**
 * Stand-in for the VOD upload client, which no registry here serves (see VODUploadClientImpl).
 */
public interface VODUploadClient {
    void init(VODUploadCallback callback);

    void addFile(String path, VodInfo vodInfo);

    void start();

    void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress);
}
