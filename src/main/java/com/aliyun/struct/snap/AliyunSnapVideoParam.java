/*
 * Holds the recorder's settings in package-private fields, which only the nested Builder fills.
 * Each setter writes one field of a single shared instance and returns the builder for chaining.
 * build hands back that same instance, so a setter called after build still changes it. A field
 * that is never set keeps its Java default: 0, false or null.
 */
package com.aliyun.struct.snap;

import com.aliyun.struct.common.ScaleMode;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;

import java.io.Serializable;

/**
 * The recorder's parameters. Serializable, so it travels in the recorder's Intent.
 */
public class AliyunSnapVideoParam implements Serializable {

    int resulutionMode;
    int ratioMode;
    int recordMode;
    /**
     * The array reference is stored as given, so a later change to the caller's array also shows
     * here.
     */
    String[] filterList;
    int beautyLevel;
    boolean beautyStatus;
    /**
     * Enum fields serialize by constant name, so these survive the Intent as long as the constants
     * keep their names.
     */
    CameraType cameraType;
    FlashType flashType;
    boolean needClip;
    int maxDuration;
    int minDuration;
    VideoQuality videQuality;
    int gop;
    int minVideoDuration;
    int maxVideoDuration;
    int minCropDuration;
    int frameRate;
    ScaleMode cropMode;
    int sortMode;

    public static class Builder {

        /**
         * There is one instance for each builder, so two build calls return the same object, not
         * two separate params.
         */
        private final AliyunSnapVideoParam param = new AliyunSnapVideoParam();

        public Builder setResulutionMode(int resulutionMode) { param.resulutionMode = resulutionMode; return this; }
        public Builder setRatioMode(int ratioMode) { param.ratioMode = ratioMode; return this; }
        public Builder setRecordMode(int recordMode) { param.recordMode = recordMode; return this; }
        public Builder setFilterList(String[] filterList) { param.filterList = filterList; return this; }
        public Builder setBeautyLevel(int beautyLevel) { param.beautyLevel = beautyLevel; return this; }
        public Builder setBeautyStatus(boolean beautyStatus) { param.beautyStatus = beautyStatus; return this; }
        public Builder setCameraType(CameraType cameraType) { param.cameraType = cameraType; return this; }
        public Builder setFlashType(FlashType flashType) { param.flashType = flashType; return this; }
        public Builder setNeedClip(boolean needClip) { param.needClip = needClip; return this; }
        public Builder setMaxDuration(int maxDuration) { param.maxDuration = maxDuration; return this; }
        public Builder setMinDuration(int minDuration) { param.minDuration = minDuration; return this; }
        public Builder setVideQuality(VideoQuality videQuality) { param.videQuality = videQuality; return this; }
        public Builder setGop(int gop) { param.gop = gop; return this; }
        public Builder setMinVideoDuration(int minVideoDuration) { param.minVideoDuration = minVideoDuration; return this; }
        public Builder setMaxVideoDuration(int maxVideoDuration) { param.maxVideoDuration = maxVideoDuration; return this; }
        public Builder setMinCropDuration(int minCropDuration) { param.minCropDuration = minCropDuration; return this; }
        public Builder setFrameRate(int frameRate) { param.frameRate = frameRate; return this; }
        public Builder setCropMode(ScaleMode cropMode) { param.cropMode = cropMode; return this; }
        public Builder setSortMode(int sortMode) { param.sortMode = sortMode; return this; }

        /**
         * Nothing here checks values or required fields. Ranges such as minDuration against
         * maxDuration rest with the caller.
         */
        public AliyunSnapVideoParam build() {
            return param;
        }
    }
}
