/*
 * Each setter stores its value under one fixed key in the map, so a second call replaces the
 * first.
 */
package com.alibaba.sdk.android.vod.upload.model;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a video's VOD values (see VODUploadClientImpl). toString gives them as JSON.
 */
public class VodInfo {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setTitle(String title) {
        values.put("Title", title);
    }

    public void setDesc(String desc) {
        values.put("Description", desc);
    }

    public void setCateId(Integer cateId) {
        values.put("CateId", cateId);
    }

    public void setIsProcess(Boolean isProcess) {
        values.put("IsProcess", isProcess);
    }

    public void setCoverUrl(String coverUrl) {
        values.put("CoverUrl", coverUrl);
    }

    public void setTags(List<String> tags) {
        values.put("Tags", tags);
    }

    public void setIsShowWaterMark(Boolean isShowWaterMark) {
        values.put("IsShowWaterMark", isShowWaterMark);
    }

    public void setPriority(Integer priority) {
        values.put("Priority", priority);
    }

    @Override
    public String toString() {
        return new JSONObject(values).toString();
    }
}
