/*
 * Declares CameraType with one constant, BACK, held by the recorder parameter.
 */
package com.aliyun.struct.recorder;

public enum CameraType {
    BACK
}
